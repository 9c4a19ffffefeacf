// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.PoisonMobEffect (package-private in the game). Holds only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

class PoisonMobEffect extends MobEffect {
	protected PoisonMobEffect(MobEffectCategory category, int color) { super(category, color); }

	// One point of magic damage every 25 >> amplifier ticks, never below one health.
	@Override public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity.getHealth() > 1.0F) entity.hurt(entity.damageSources().magic(), 1.0F);
		return true;
	}
	@Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		int interval = 25 >> amplifier;
		return interval > 0 ? duration % interval == 0 : true;
	}
}
