// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.LevelEvent. Holds only the members this mod calls.
package net.minecraft.world.level.block;

public class LevelEvent {
	public static final int SOUND_DISPENSER_FAIL = 1001;
	public static final int PARTICLES_DESTROY_BLOCK = 2001;
}
