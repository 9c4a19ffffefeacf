// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.ChestBlock. Holds only the members the host calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A single chest (no double chests, no facing): using it opens its 27 slots. */
public class ChestBlock extends BaseEntityBlock {
	public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);

	public ChestBlock(BlockBehaviour.Properties properties) {super(properties);}

	@Override protected MapCodec<? extends ChestBlock> codec() {return CODEC;}
	@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {return new ChestBlockEntity(pos, state);}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The game's chest will not open when something blocks it from above, and on opening it
		// awards a stat and angers nearby piglins; this stub only opens the menu.
		if (!level.isClientSide && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) player.openMenu(chest);
		return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
	}
}
