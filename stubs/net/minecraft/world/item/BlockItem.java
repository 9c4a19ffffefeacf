// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BlockItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		// The real game links block and item when the item registers; the stand-in does it here.
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() { return block; }

	@Override
	public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

	/** Puts the block where the context says, in the state the block picks; one item is used up (not in creative mode). */
	public InteractionResult place(BlockPlaceContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = block.getStateForPlacement(context);
		if (state == null || !level.getBlockState(pos).canBeReplaced() || !state.canSurvive(level, pos) || !level.setBlock(pos, state, Block.UPDATE_ALL))
			return InteractionResult.FAIL;
		if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	// A block's item is named as its block.
	@Override public String getDescriptionId() {
		net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
		return "block." + key.getNamespace() + "." + key.getPath();
	}
}
