/*
 * Registers a harmful healing-suppression effect and turns a player's active instance into a
 * healing multiplier. register must be given the mod event bus for EFFECT to exist.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class HealingSuppression {
	private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "xgene");
	public static final DeferredHolder<MobEffect, MobEffect> EFFECT = EFFECTS.register("healing_suppression", Suppression::new);
	private HealingSuppression() {}
	public static void register(IEventBus bus) {EFFECTS.register(bus);}
	private static final class Suppression extends MobEffect {
		private Suppression() {super(MobEffectCategory.HARMFUL, 0xA62F48);}
	}
	/**
	 * Without the effect the multiplier is 1.0. Otherwise the configured value, the cap and an
	 * effect level of amplifier plus one are passed on, so amplifier 0 counts as level 1.
	 */
	static double multiplier(ServerPlayer player, int cap) {
		MobEffectInstance effect = player.getEffect(EFFECT);
		return effect == null ? 1.0D : RegenerationRules.suppressionMultiplier(MutationConfig.HEALING_SUPPRESSION.get(), effect.getAmplifier() + 1, cap);
	}
}
