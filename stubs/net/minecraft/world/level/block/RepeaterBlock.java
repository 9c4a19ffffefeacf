// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.RepeaterBlock (the block behind Blocks.REPEATER).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Using the game's repeater cycles DELAY, and its side inputs set LOCKED; neither happens in this
 * stub.
 */
public class RepeaterBlock extends DiodeBlock {
	public static final MapCodec<RepeaterBlock> CODEC = simpleCodec(properties -> new RepeaterBlock(properties));
	public static final BooleanProperty LOCKED = BooleanProperty.create("locked");
	public static final IntegerProperty DELAY = IntegerProperty.create("delay", 1, 4);

	protected RepeaterBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(DELAY, 1).setValue(LOCKED, false).setValue(POWERED, false));
	}

	@Override protected MapCodec<RepeaterBlock> codec() {return CODEC;}
	@Override protected int getDelay(BlockState state) {return state.getValue(DELAY) * 2;}
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {builder.add(FACING, DELAY, LOCKED, POWERED);}
}
