// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.ThrownTrident. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
	public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
	/**
	 * Unlike the game, this stub doesn't record the stack's loyalty and glint here.
	 */
	public ThrownTrident(Level level, LivingEntity owner, ItemStack pickupItemStack) {
		super(EntityType.TRIDENT, owner, level, pickupItemStack, null);
	}
	@Override protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.TRIDENT); }
	@Override protected double getDefaultGravity() { return 0.05; }
}
