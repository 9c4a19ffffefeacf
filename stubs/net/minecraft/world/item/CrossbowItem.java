// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.CrossbowItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends ProjectileWeaponItem {
	public CrossbowItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) { return 25 + 3; } // charge time plus a short hold
}
