// Stand-in for Minecraft 1.21.1: net.minecraft.world.damagesource.CombatRules (armor-piercing enchantments left out). Holds only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
	public static final float MAX_ARMOR = 20.0F;
	public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;

	public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
		float divider = 2.0F + toughness / 4.0F;
		float effective = Math.max(armor * 0.2F, Math.min(MAX_ARMOR, armor - damage / divider));
		float fraction = Math.max(0.0F, Math.min(1.0F, effective / ARMOR_PROTECTION_DIVIDER));
		return damage * (1.0F - fraction);
	}
}
