/*
 * Decides whether a psychic caster may affect a living target, and makes the status effects it
 * applies reversible. target refuses when either side wears a dense helmet or when a target
 * player's active magnetic field outmatches the caster's gene level, with at most one notice per
 * second. apply records each effect it overrides together with that effect's absolute end time.
 * tickEffects removes the psychic effect and restores the earlier one once the caster dies or can
 * no longer target. The damage handler cancels psychic damage under the same targeting rules, and
 * all state sits in weak maps emptied by clear.
 */
package net.mcreator.xgene.mutation;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "xgene")
public final class PsychicProtection {
	private record Applied(ServerPlayer caster, Mutation gene,
			MobEffectInstance effect, MobEffectInstance previous,
			long previousEnds, boolean confusion) {}

	/**
	 * Keyed by entity and then by effect; at most one Applied per entity and effect.
	 */
	private static final Map<LivingEntity, Map<Holder<MobEffect>, Applied>>
			EFFECTS = new WeakHashMap<>();
	private static final TagKey<DamageType> PSYCHIC
			= TagKey.create(Registries.DAMAGE_TYPE,
					ResourceLocation.fromNamespaceAndPath("xgene", "psychic"));
	private static final ResourceKey<DamageType> PHYSICAL
			= ResourceKey.create(Registries.DAMAGE_TYPE,
					ResourceLocation.fromNamespaceAndPath("xgene",
							"telekinetic"));
	/**
	 * Holds the earliest time at which each caster may get the next disruption notice.
	 */
	private static final Map<ServerPlayer, Long> NOTICES = new WeakHashMap<>();

	static boolean canCast(ServerPlayer player) {
		return !DenseHelmet.equipped(player);
	}

	/**
	 * Any selection other than telekinesis counts as telepathy.
	 */
	private static Mutation selectedPsychic(ServerPlayer player) {
		return MutationData.of(player).selected() == Mutation.TELEKINESIS
				? Mutation.TELEKINESIS : Mutation.TELEPATHY;
	}

	static boolean psychic(DamageSource source) {
		return source.is(PSYCHIC);
	}

	static boolean telekinetic(DamageSource source) {
		return source.is(PHYSICAL);
	}

	/**
	 * Only other players in the same level can disrupt. For example, magnetism 5 against psychic
	 * level 2 with a ratio of 2.0 gives 5 > 4, so the caster is disrupted.
	 */
	static boolean disrupted(ServerPlayer player, LivingEntity entity,
			Mutation psychicGene) {
		return entity instanceof ServerPlayer other && other != player
				&& other.level() == player.level()
				&& CharacterConfig.b("magnetism.disruptWeakerPsychics")
				&& MagneticField.active(other)
				&& MutationData.of(other).level(Mutation.MAGNETISM)
						> MutationData.of(player).level(psychicGene)
								* CharacterConfig.d("magnetism.psychicMasteryRatio");
	}

	static boolean target(ServerPlayer player, LivingEntity entity) {
		return target(player, entity, selectedPsychic(player));
	}

	static boolean target(ServerPlayer player, LivingEntity entity,
			Mutation psychicGene) {
		// Helmet refusals return false without any notice or shield impact.
		if (!canCast(player) || DenseHelmet.equipped(entity)) return false;
		if (!disrupted(player, entity, psychicGene)) return true;
		// Notify the caster at most once per second.
		long now = MutationManager.now(player);
		// Long.MIN_VALUE as the default makes the first notice always fire.
		if (now >= NOTICES.getOrDefault(player, Long.MIN_VALUE)) {
			NOTICES.put(player, now + 20);
			MutationManager.hint(player,
					"Magnetic Field disrupted your weaker "
							+ psychicGene.title + ".");
			if (entity instanceof ServerPlayer other) {
				var shield = ShieldCombat.shield(other);
				if (shield != null)
					ShieldCombat.impact(new ShieldCombat.Contact(
							shield, other.getEyePosition(), 0));
			}
		}
		return false;
	}

	static void effect(ServerPlayer player, LivingEntity entity,
			Holder<MobEffect> effect, int duration, int amplifier) {
		effect(player, entity, selectedPsychic(player), effect, duration,
				amplifier);
	}

	static void effect(ServerPlayer player, LivingEntity entity,
			Mutation psychicGene, Holder<MobEffect> effect, int duration,
			int amplifier) {
		apply(player, entity, psychicGene, effect, duration, amplifier, false);
	}

	static void confusion(ServerPlayer player, LivingEntity entity,
			Holder<MobEffect> effect, int duration, int amplifier) {
		apply(player, entity, Mutation.TELEPATHY, effect, duration, amplifier,
				true);
	}

	/**
	 * A weaker or shorter effect never replaces a stronger one. For example, an existing amplifier
	 * 1 with 200 left blocks a new amplifier 1 for 100, but a new amplifier 2 for 20 is applied.
	 */
	private static void apply(ServerPlayer player, LivingEntity entity,
			Mutation psychicGene, Holder<MobEffect> effect, int duration,
			int amplifier, boolean confusion) {
		if (!target(player, entity, psychicGene)) return;
		if (confusion && PhasingPowers.blocksMind(entity)) return;
		if (psychicGene == Mutation.TELEPATHY)
			duration = PhasingPowers.mindDuration(entity, duration);
		MobEffectInstance current = entity.getEffect(effect);
		if (current != null
				&& (current.getAmplifier() > amplifier
				|| current.getAmplifier() == amplifier
						&& (current.isInfiniteDuration()
								|| current.getDuration() >= duration))) {
			return;
		}
		Map<Holder<MobEffect>, Applied> entityEffects
				= EFFECTS.computeIfAbsent(entity, k -> new HashMap<>());
		Applied tracked = entityEffects.get(effect);
		// Remember the effect being overridden so it can be restored later.
		MobEffectInstance previous = tracked != null
				&& tracked.effect == current ? tracked.previous
				: current == null ? null : new MobEffectInstance(current);
		// No prior effect gives 0, so nothing is restored; an infinite prior effect gives
		// Long.MAX_VALUE.
		long previousEnds = tracked != null && tracked.effect == current
				? tracked.previousEnds : current == null ? 0
				: current.isInfiniteDuration() ? Long.MAX_VALUE
				: MutationManager.now(player) + current.getDuration();
			entity.addEffect(new MobEffectInstance(effect, duration,
					amplifier, false, false, true));
		// Stores the live instance read back after addEffect, which tickEffects compares by
		// identity to detect replacement or expiry.
		entityEffects.put(effect, new Applied(player, psychicGene,
				entity.getEffect(effect), previous, previousEnds, confusion));
	}

	static void tickEffects(long now) {
		var entities = EFFECTS.entrySet().iterator();
		while (entities.hasNext()) {
			var entityEntry = entities.next();
			LivingEntity entity = entityEntry.getKey();
			var effects = entityEntry.getValue().entrySet().iterator();
			while (effects.hasNext()) {
				var entry = effects.next();
				Applied tracked = entry.getValue();
				// A dead entity or a replaced or expired instance only drops the tracking and
				// restores nothing.
				if (!entity.isAlive() || entity.getEffect(entry.getKey())
						!= tracked.effect) {
					effects.remove();
					continue;
				}
				if (!tracked.caster.isAlive()
						|| !target(tracked.caster, entity, tracked.gene)
						|| tracked.confusion
								&& PhasingPowers.blocksMind(entity)) {
					entity.removeEffect(entry.getKey());
					effects.remove();
					if (tracked.previous != null
							&& tracked.previousEnds > now) {
						var old = tracked.previous;
						// Restores only the time that remains, e.g. previousEnds 1000 at now 900
						// gives 100, clamped to Integer.MAX_VALUE; an infinite effect is re-added
						// with -1.
						entity.addEffect(new MobEffectInstance(old.getEffect(),
								old.isInfiniteDuration() ? -1
										: (int) Math.min(Integer.MAX_VALUE,
												tracked.previousEnds - now),
								old.getAmplifier(), old.isAmbient(),
								old.isVisible(), old.showIcon()));
					}
				}
			}
			if (entityEntry.getValue().isEmpty()) entities.remove();
		}
	}

	/**
	 * Forgets tracked effects without removing them or restoring earlier ones.
	 */
	static void clear() {
		EFFECTS.clear();
		NOTICES.clear();
	}

	/**
	 * Applies damage only when the telekinesis targeting and MutationEffects eligibility both
	 * pass, using the telekinetic damage type with the player as the source.
	 */
	static boolean physicalDamage(ServerPlayer player, LivingEntity target,
			float amount) {
		if (!target(player, target, Mutation.TELEKINESIS)
				|| !MutationEffects.eligible(player, target))
			return false;
		return target.hurt(new DamageSource(player.serverLevel()
				.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
				.getHolderOrThrow(PHYSICAL), player), amount);
	}

	/**
	 * Runs at highest priority and only for damage tagged psychic; the gene checked depends on
	 * whether the type is the telekinetic key, and a dense helmet cancels the damage whatever its
	 * source.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void incoming(LivingIncomingDamageEvent event) {
		if (!psychic(event.getSource())) return;
		if (DenseHelmet.equipped(event.getEntity())
				|| event.getSource().getEntity() instanceof ServerPlayer owner
						&& !target(owner, event.getEntity(),
								event.getSource().is(PHYSICAL)
										? Mutation.TELEKINESIS
										: Mutation.TELEPATHY))
			event.setCanceled(true);
	}
}
