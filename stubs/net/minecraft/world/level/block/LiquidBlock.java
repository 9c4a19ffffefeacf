// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.LiquidBlock. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
	public static final MapCodec<LiquidBlock> CODEC = simpleCodec(properties -> new LiquidBlock(Fluids.WATER, properties));
	protected final FlowingFluid fluid;

	protected LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
		super(properties);
		this.fluid = fluid;
	}

	@Override protected MapCodec<LiquidBlock> codec() {return CODEC;}
	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return Shapes.empty();}
	/** Liquids have no collision (the real game makes an exception only for fluid-walking mobs). */
	@Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return Shapes.empty();}
	@Override protected RenderShape getRenderShape(BlockState state) {return RenderShape.INVISIBLE;}
	/**
	 * With no LEVEL property, every liquid block here reports a still source, while the game's
	 * block maps its LEVEL to flowing fluid states.
	 */
	@Override protected FluidState getFluidState(BlockState state) {return fluid.getSource(false);}
}
