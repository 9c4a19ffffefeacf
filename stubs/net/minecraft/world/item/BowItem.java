// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BowItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
	public BowItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

	/** Draws the bow when the player has an arrow (or builds freely, in creative). */
	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack bow = player.getItemInHand(hand);
		if (!player.getAbilities().instabuild && ammo(player).isEmpty()) return new InteractionResultHolder<>(InteractionResult.FAIL, bow);
		player.startUsingItem(hand);
		return new InteractionResultHolder<>(InteractionResult.CONSUME, bow);
	}

	/** Letting go shoots one arrow: speed up to 3 blocks a tick after a second's draw, a critical arrow at full draw; it uses up an arrow outside creative. */
	@Override
	public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		if (!(entity instanceof Player player) || level.isClientSide) return;
		float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
		ItemStack ammo = ammo(player);
		if (power < 0.1F || ammo.isEmpty() && !player.getAbilities().instabuild) return;
		Arrow arrow = new Arrow(level, player, ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.copyWithCount(1), stack);
		arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
		if (power == 1.0F) arrow.setCritArrow(true);
		level.addFreshEntity(arrow);
		if (!player.getAbilities().instabuild) ammo.shrink(1);
	}

	/** The draw's strength after the given ticks of use: rises to 1 at 20 ticks. */
	public static float getPowerForTime(int charge) {
		float seconds = charge / 20.0F;
		return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
	}

	private static ItemStack ammo(Player player) {
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
			if (player.getInventory().getItem(slot).is(Items.ARROW)) return player.getInventory().getItem(slot);
		return ItemStack.EMPTY;
	}
}
