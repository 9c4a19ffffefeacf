// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.DyeColor. Holds only the members this mod calls.
package net.minecraft.world.item;

public enum DyeColor {
	WHITE(0, "white", 0xF0F0F0),
	ORANGE(1, "orange", 0xEB8844),
	MAGENTA(2, "magenta", 0xC354CD),
	LIGHT_BLUE(3, "light_blue", 0x6689D3),
	YELLOW(4, "yellow", 0xDECF2A),
	LIME(5, "lime", 0x41CD34),
	PINK(6, "pink", 0xD88198),
	GRAY(7, "gray", 0x434343),
	LIGHT_GRAY(8, "light_gray", 0xABABAB),
	CYAN(9, "cyan", 0x287697),
	PURPLE(10, "purple", 0x7B2FBE),
	BLUE(11, "blue", 0x253192),
	BROWN(12, "brown", 0x51301A),
	GREEN(13, "green", 0x3B511A),
	RED(14, "red", 0xB3312C),
	BLACK(15, "black", 0x1E1B1B);

	private final int id;
	private final String name;
	private final int fireworkColor;

	DyeColor(int id, String name, int fireworkColor) {
		this.id = id;
		this.name = name;
		this.fireworkColor = fireworkColor;
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public int getFireworkColor() { return fireworkColor; }
}
