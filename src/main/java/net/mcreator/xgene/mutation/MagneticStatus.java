/*
 * Tracks the status effects, jump blocks and attack-speed penalties that a magnetism user places
 * on other living entities, and undoes them when they lapse. effect, snare and tug record each
 * change in weak-keyed maps, together with the owning player and the game tick at which it ends.
 * Every server tick, entries are dropped once the owner dies, disconnects, changes level or loses
 * the MAGNETISM mutation, or once their time runs out. When an effect entry is dropped, the effect
 * it overwrote comes back. The jump handler reads JUMP directly, and clear, clearTarget and server
 * stopping undo state immediately rather than waiting for the tick.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticStatus {
	/**
	 * effect is the exact instance this class put on the target, compared by identity to detect
	 * later replacement. previous and previousEnds keep the overwritten effect and the absolute
	 * tick it would have expired: Long.MAX_VALUE if infinite, 0 if there was none.
	 */
	private record Applied(ServerPlayer owner, MobEffectInstance effect,
			MobEffectInstance previous, long previousEnds, long ends) {}
	private record Timed(ServerPlayer owner, long ends) {}
	/**
	 * Weak keys let an entity drop out once nothing else references it; each inner map holds at
	 * most one Applied per effect type.
	 */
	private static final Map<LivingEntity, Map<Holder<MobEffect>, Applied>> EFFECTS = new WeakHashMap<>();
	private static final Map<LivingEntity, Timed> JUMP = new WeakHashMap<>();
	private static final Map<LivingEntity, Timed> TUG = new WeakHashMap<>();
	/**
	 * A fixed modifier id means a repeated tug replaces the penalty instead of stacking it, and
	 * every cleanup path can remove it by id.
	 */
	private static final ResourceLocation TUG_ID = ResourceLocation.fromNamespaceAndPath("xgene", "369c0f63-6d11-49bb-83b4-dd02b58577f1");

	private MagneticStatus() {}

	/**
	 * Overwrites the target's effect with a hidden one lasting ticks, unless the target is
	 * ineligible or already has that effect at a higher amplifier. An existing effect of equal or
	 * lower amplifier is replaced and remembered for restoration.
	 */
	static void effect(ServerPlayer player, LivingEntity target,
			Holder<MobEffect> holder, int ticks, int amplifier) {
		if (!MutationEffects.eligible(player, target)) return;
		MobEffectInstance existing = target.getEffect(holder);
		// The inner map is created before the amplifier check, so an early return can leave an
		// empty map; the tick handler removes it.
		var effects = EFFECTS.computeIfAbsent(target, ignored -> new HashMap<>());
		Applied previous = effects.get(holder);
		if (existing != null && existing.getAmplifier() > amplifier) return;
		long now = target.level().getGameTime();
		// If the current effect is still the one this class applied last time, the true original
		// is the one remembered then. Example: slowness II runs until tick 500, IV is applied at
		// tick 100 and again at 110; the second call still records slowness II ending at 500.
		MobEffectInstance original = previous != null && previous.effect == existing ? previous.previous
				: existing == null ? null : new MobEffectInstance(existing);
		long endsAt = previous != null && previous.effect == existing ? previous.previousEnds
				: existing == null ? 0 : existing.isInfiniteDuration() ? Long.MAX_VALUE : now + existing.getDuration();
		target.addEffect(new MobEffectInstance(holder, ticks, amplifier, false, false, true));
		// The effect is re-read after addEffect so the stored instance is the one the target holds
		// now, which restore and tick compare by identity.
		effects.put(holder, new Applied(player, target.getEffect(holder), original, endsAt, now + ticks));
	}

	static void snare(ServerPlayer player, LivingEntity target, int ticks) {
		effect(player, target, MobEffects.MOVEMENT_SLOWDOWN, ticks, 3);
		// The jump block is recorded whether or not effect applied anything.
		JUMP.put(target, new Timed(player, target.level().getGameTime() + ticks));
	}

	/**
	 * Starts or extends an attack-speed penalty that multiplies the total by (1 - reduction), so a
	 * reduction of 0.3 leaves 70%. The old modifier is removed first because adding a transient
	 * modifier with an id already present is rejected.
	 */
	static void tug(ServerPlayer player, LivingEntity target, int ticks) {
		TUG.put(target, new Timed(player, target.level().getGameTime() + ticks));
		AttributeInstance attack = target.getAttribute(Attributes.ATTACK_SPEED);
		if (attack != null) {
			attack.removeModifier(TUG_ID);
			attack.addTransientModifier(new AttributeModifier(TUG_ID,
					-CharacterConfig.d("magnetism.weaponTug.attackRecoveryReduction"),
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/**
	 * Returns how much attack recovery time stretches, the inverse of the speed factor, with the
	 * divisor floored at 0.2 so the result never exceeds 5. Reduction 0.3 gives about 1.43 and 0.9
	 * gives 5; with no tug, or once its end tick passes, the result is 1.0.
	 */
	public static double attackRecoveryMultiplier(LivingEntity target) {
		Timed tug = TUG.get(target);
		return tug == null || tug.ends <= target.level().getGameTime() ? 1.0
				: 1.0 / Math.max(0.2, 1.0 - CharacterConfig.d("magnetism.weaponTug.attackRecoveryReduction"));
	}

	/**
	 * A timed control is valid only while both entities are alive, the owner is connected, in the
	 * same level and owns MAGNETISM, and the end tick is not yet reached.
	 */
	private static boolean valid(Timed timed, LivingEntity target) {
		return target.isAlive() && timed.owner.isAlive()
				&& !timed.owner.hasDisconnected()
				&& timed.owner.level() == target.level()
				&& MutationData.of(timed.owner).owns(Mutation.MAGNETISM)
				&& target.level().getGameTime() < timed.ends;
	}

	@SubscribeEvent
	public static void jump(LivingEvent.LivingJumpEvent event) {
		Timed timed = JUMP.get(event.getEntity());
		if (timed == null || !valid(timed, event.getEntity())) return;
		Vec3 motion = event.getEntity().getDeltaMovement();
		event.getEntity().setDeltaMovement(motion.x, Math.min(0, motion.y), motion.z);
		event.getEntity().hurtMarked = true;
	}

	/**
	 * Removes the effect only if the target still carries the exact recorded instance. The earlier
	 * effect returns only if it had time left, for the remainder: an original ending at tick 500,
	 * restored at 300, comes back for 200 ticks, and an infinite one comes back with duration -1.
	 */
	private static void restore(LivingEntity target,
			Holder<MobEffect> holder, Applied applied, long now) {
		if (target.getEffect(holder) != applied.effect) return;
		target.removeEffect(holder);
		if (applied.previous == null || applied.previousEnds <= now) return;
		MobEffectInstance old = applied.previous;
		int duration = old.isInfiniteDuration() ? -1 : (int) Math.min(
				Integer.MAX_VALUE, applied.previousEnds - now);
		target.addEffect(new MobEffectInstance(holder, duration, old.getAmplifier(),
				old.isAmbient(), old.isVisible(), old.showIcon()));
	}

	/**
	 * Each server tick prunes all three maps. Jump blocks also end once the target's magnetic
	 * resistance reaches the configured threshold, and invalid tugs have their modifier stripped
	 * before removal.
	 */
	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		JUMP.entrySet().removeIf(e -> !valid(e.getValue(), e.getKey()) || MagneticMaterials.resistance(
				e.getValue().owner, e.getKey()) >= CharacterConfig.d("magnetism.control.resistThreshold"));
		for (var iterator = TUG.entrySet().iterator(); iterator.hasNext(); ) {
			var entry = iterator.next();
			if (valid(entry.getValue(), entry.getKey())) continue;
			AttributeInstance attack = entry.getKey().getAttribute(Attributes.ATTACK_SPEED);
			if (attack != null) attack.removeModifier(TUG_ID);
			iterator.remove();
		}
		for (var targets = EFFECTS.entrySet().iterator(); targets.hasNext(); ) {
			var entry = targets.next();
			LivingEntity target = entry.getKey();
			long now = target.level().getGameTime();
			for (var segment = entry.getValue().entrySet().iterator(); segment.hasNext(); ) {
				var applied = segment.next();
				Applied record = applied.getValue();
				if (!target.isAlive() || !record.owner.isAlive()
						|| record.owner.hasDisconnected() || record.owner.level() != target.level()
						|| !MutationData.of(record.owner).owns(Mutation.MAGNETISM) || now >= record.ends) {
					restore(target, applied.getKey(), record, now);
					segment.remove();
				} else if (target.getEffect(applied.getKey()) != record.effect) {
					segment.remove();
				}
			}
			// Drops emptied inner maps, including those left by early returns in effect.
			if (entry.getValue().isEmpty()) targets.remove();
		}
	}

	/**
	 * Undoes only this player's effects and jump block on one target; the tug penalty is left for
	 * the tick handler to expire.
	 */
	static void clearTarget(ServerPlayer player, LivingEntity target) {
		var effects = EFFECTS.get(target);
		if (effects != null) {
			// Iterates over a copy because entries are removed inside the loop.
			for (var applied : new ArrayList<>(effects.entrySet())) {
				if (applied.getValue().owner == player) {
					restore(target, applied.getKey(), applied.getValue(), target.level().getGameTime());
					effects.remove(applied.getKey());
				}
			}
		}
		Timed timed = JUMP.get(target);
		if (timed != null && timed.owner == player) JUMP.remove(target);
	}

	/**
	 * Undoes everything this player applied on every target and strips tug modifiers at once;
	 * emptied inner maps wait for the next tick to be removed.
	 */
	static void clear(ServerPlayer player) {
		for (var target : EFFECTS.entrySet()) {
			for (var applied : new ArrayList<>(target.getValue().entrySet())) {
				if (applied.getValue().owner == player) {
					restore(target.getKey(), applied.getKey(), applied.getValue(), target.getKey().level().getGameTime());
					target.getValue().remove(applied.getKey());
				}
			}
		}
		JUMP.entrySet().removeIf(e -> e.getValue().owner == player);
		TUG.entrySet().removeIf(e -> { if (e.getValue().owner != player) return false; AttributeInstance attack = e.getKey().getAttribute(Attributes.ATTACK_SPEED); if (attack != null) attack.removeModifier(TUG_ID); return true; });
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		for (var target : EFFECTS.entrySet())
			for (var applied : target.getValue().entrySet())
				restore(target.getKey(), applied.getKey(), applied.getValue(),
						target.getKey().level().getGameTime());
		for (LivingEntity target : TUG.keySet()) { AttributeInstance attack = target.getAttribute(Attributes.ATTACK_SPEED); if (attack != null) attack.removeModifier(TUG_ID); }
		EFFECTS.clear();
		TUG.clear();
		JUMP.clear();
	}
}
