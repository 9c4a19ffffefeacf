// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.SoundType. Holds only the members this mod calls.
package net.minecraft.world.level.block;

/** Stand-in: sounds are not played, so a sound type only keeps its name and pitch. */
public class SoundType {
	public static final SoundType WOOD = new SoundType("wood", 1.0F);
	public static final SoundType GRAVEL = new SoundType("gravel", 1.0F);
	public static final SoundType GRASS = new SoundType("grass", 1.0F);
	public static final SoundType STONE = new SoundType("stone", 1.0F);
	public static final SoundType METAL = new SoundType("metal", 1.5F);
	public static final SoundType GLASS = new SoundType("glass", 1.0F);
	public static final SoundType SAND = new SoundType("sand", 1.0F);
	public static final SoundType SNOW = new SoundType("snow", 1.0F);
	public static final SoundType WOOL = new SoundType("wool", 1.0F);
	public static final SoundType BAMBOO = new SoundType("bamboo", 1.0F);
	public static final SoundType BAMBOO_SAPLING = new SoundType("bamboo_sapling", 1.0F);
	public static final SoundType DEEPSLATE = new SoundType("deepslate", 1.0F);
	public static final SoundType AMETHYST = new SoundType("amethyst", 1.0F);

	public final float pitch;
	private final String name;

	SoundType(String name, float pitch) {this.name = name; this.pitch = pitch;}

	public float getPitch() {return pitch;}
	@Override public String toString() {return "SoundType{" + name + "}";}
}
