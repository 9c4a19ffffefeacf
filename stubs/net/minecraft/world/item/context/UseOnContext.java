// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.context.UseOnContext. Holds only the members this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
	private final Player player;
	private final InteractionHand hand;
	private final BlockHitResult hitResult;
	private final Level level;
	private final ItemStack itemStack;

	public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
		this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
	}

	protected UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
		this.player = player;
		this.hand = hand;
		this.hitResult = hitResult;
		this.itemStack = itemStack;
		this.level = level;
	}

	public Player getPlayer() { return player; }

	public InteractionHand getHand() { return hand; }

	public Level getLevel() { return level; }

	public ItemStack getItemInHand() { return itemStack; }

	protected BlockHitResult getHitResult() { return hitResult; }

	public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

	public Direction getClickedFace() { return hitResult.getDirection(); }

	/** The horizontal direction the player faces (north without a player). */
	public Direction getHorizontalDirection() {
		if (player == null) return Direction.NORTH;
		int quarter = (int) Math.floor(player.getYRot() / 90.0 + 0.5) & 3;
		return switch (quarter) {
			case 0 -> Direction.SOUTH;
			case 1 -> Direction.WEST;
			case 2 -> Direction.NORTH;
			default -> Direction.EAST;
		};
	}
}
