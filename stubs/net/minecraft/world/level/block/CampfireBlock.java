// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.CampfireBlock. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class CampfireBlock extends Block {
	public static final MapCodec<CampfireBlock> CODEC = simpleCodec(properties -> new CampfireBlock(true, 1, properties));
	public static final BooleanProperty LIT = BlockStateProperties.LIT;
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	private final boolean spawnParticles;
	private final int fireDamage;

	public CampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties properties) {
		super(properties);
		this.spawnParticles = spawnParticles;
		this.fireDamage = fireDamage;
		registerDefaultState(stateDefinition.any().setValue(LIT, true).setValue(FACING, Direction.NORTH));
	}

	public static boolean isLitCampfire(BlockState state) {
		// The game's class tests the campfires block tag here, not the block's class.
		return state.getBlock() instanceof CampfireBlock && state.hasProperty(LIT) && state.getValue(LIT);
	}

	@Override protected MapCodec<CampfireBlock> codec() {return CODEC;}
	/**
	 * The game's campfire also has SIGNAL_FIRE and WATERLOGGED properties.
	 */
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {builder.add(LIT, FACING);}
}
