// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BowItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class BowItem extends ProjectileWeaponItem {
	public BowItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
