// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.SoundType. Holds only the members this mod calls.
package net.minecraft.world.level.block;

/** Stand-in: sounds are not played, so a sound type only keeps its name. */
public class SoundType {
	public static final SoundType WOOD = new SoundType("wood");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType GRASS = new SoundType("grass");
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType METAL = new SoundType("metal");
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType SAND = new SoundType("sand");
	public static final SoundType SNOW = new SoundType("snow");
	public static final SoundType WOOL = new SoundType("wool");
	public static final SoundType BAMBOO = new SoundType("bamboo");
	public static final SoundType BAMBOO_SAPLING = new SoundType("bamboo_sapling");
	public static final SoundType DEEPSLATE = new SoundType("deepslate");
	public static final SoundType AMETHYST = new SoundType("amethyst");

	private final String name;

	SoundType(String name) {this.name = name;}

	@Override public String toString() {return "SoundType{" + name + "}";}
}
