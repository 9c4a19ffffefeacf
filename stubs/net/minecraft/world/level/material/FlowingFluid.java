// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.FlowingFluid. Holds only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: one class for water and lava, source or flowing, with the block it stands for. */
public class FlowingFluid extends Fluid {
	private final boolean source;
	private final Supplier<Block> block;
	private final Supplier<FlowingFluid> sourceFluid;

	FlowingFluid(boolean source, Supplier<Block> block, Supplier<FlowingFluid> sourceFluid) {
		this.source = source; this.block = block; this.sourceFluid = sourceFluid;
	}

	public FlowingFluid getSource() {return sourceFluid.get();}
	public FluidState getSource(boolean falling) {return getSource().defaultFluidState();}
	@Override protected BlockState createLegacyBlock(FluidState state) {return block.get().defaultBlockState();}
	@Override protected boolean isSourceFluid() {return source;}
}
