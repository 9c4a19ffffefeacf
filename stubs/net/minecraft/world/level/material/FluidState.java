// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.FluidState. Holds only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState {
	private final Fluid type;
	private final boolean source;

	FluidState(Fluid type, boolean source) {this.type = type; this.source = source;}

	public Fluid getType() {return type;}
	public boolean isSource() {return source;}
	public boolean isEmpty() {return type == Fluids.EMPTY;}
	public boolean is(TagKey<Fluid> tag) {return type.is(tag);}
	/** A source fills 8/9 of its block, or all of it under the same fluid. */
	public float getOwnHeight() {return isEmpty() ? 0.0F : source ? 8.0F / 9.0F : 7.0F / 9.0F;}
	/**
	 * The fluid above must be the very same type, so flowing water over a water source doesn't
	 * count, unlike the game, which treats both forms as one fluid.
	 */
	public float getHeight(BlockGetter level, BlockPos pos) {return !isEmpty() && level.getFluidState(pos.above()).getType() == type ? 1.0F : getOwnHeight();}
	public VoxelShape getShape(BlockGetter level, BlockPos pos) {return isEmpty() ? Shapes.empty() : Shapes.box(0.0, 0.0, 0.0, 1.0, getHeight(level, pos), 1.0);}
	public BlockState createLegacyBlock() {return type.createLegacyBlock(this);}
	@Override public String toString() {return "FluidState{" + type + (source ? ", source" : "") + "}";}
}
