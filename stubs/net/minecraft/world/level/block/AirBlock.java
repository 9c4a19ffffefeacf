// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.AirBlock (the block behind Blocks.AIR).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AirBlock extends Block {
	/**
	 * Decoding here calls air() on the properties, so every decoded block is flagged as air; the
	 * game's codec passes the properties to the constructor unchanged.
	 */
	public static final MapCodec<AirBlock> CODEC = simpleCodec(properties -> new AirBlock(properties.air()));

	protected AirBlock(BlockBehaviour.Properties properties) {super(properties);}

	@Override protected MapCodec<AirBlock> codec() {return CODEC;}
	@Override protected RenderShape getRenderShape(BlockState state) {return RenderShape.INVISIBLE;}
	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return Shapes.empty();}
}
