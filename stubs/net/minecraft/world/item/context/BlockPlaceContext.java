// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.context.BlockPlaceContext. Holds only the members this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
	/** Whether the clicked block itself gives way to the new one (else the block goes against the clicked face). */
	private final boolean replaceClicked;

	public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
		super(player.level(), player, hand, itemStack, hitResult);
		replaceClicked = getLevel().getBlockState(hitResult.getBlockPos()).canBeReplaced();
	}

	public BlockPlaceContext(UseOnContext context) {
		this(context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
	}

	@Override
	public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace()); }
}
