// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.DiodeBlock. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class DiodeBlock extends HorizontalDirectionalBlock {
	protected static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);
	/**
	 * There is no neighbour or tick handling in this stub, so POWERED changes only when other code
	 * sets it. The game's diode schedules a tick of getDelay ticks and then toggles POWERED
	 * itself.
	 */
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	protected DiodeBlock(BlockBehaviour.Properties properties) {super(properties);}

	@Override protected abstract MapCodec<? extends DiodeBlock> codec();
	protected abstract int getDelay(BlockState state);

	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return SHAPE;}
	@Override protected boolean isSignalSource(BlockState state) {return true;}
	@Override protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {return state.getSignal(level, pos, direction);}
	/** A powered diode outputs on its facing side only. */
	@Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		if (!state.getValue(POWERED)) return 0;
		return state.getValue(FACING) == direction ? getOutputSignal(level, pos, state) : 0;
	}
	protected int getOutputSignal(BlockGetter level, BlockPos pos, BlockState state) {return 15;}
}
