// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.levelgen.Heightmap. Holds only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public static final Predicate<BlockState> NOT_AIR = state -> !state.isAir();
	public static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::blocksMotion;

	public enum Types {
		WORLD_SURFACE_WG(NOT_AIR),
		WORLD_SURFACE(NOT_AIR),
		OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING),
		OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
		MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
		MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

		private final Predicate<BlockState> isOpaque;

		Types(Predicate<BlockState> isOpaque) {this.isOpaque = isOpaque;}

		/** Which blocks count as the surface for this heightmap. */
		public Predicate<BlockState> isOpaque() {return isOpaque;}
	}
}
