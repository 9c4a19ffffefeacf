/*
 * Runs biological magnetic abilities on the server: an instant strike on the aimed target, and
 * channeled holds that pull living targets in front of the caster and damage them in pulses. cast
 * checks the aim, then gathers and claims targets and stores one Channel per player. The per-tick
 * handler re-checks every break condition, moves each survivor toward its hold point, applies
 * statuses and pulse damage, then stores a fresh Channel with the survivors and next pulse time.
 * clear releases all targets and the hold when the channel ends, breaks, is released or the server
 * stops.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticBiology {
	/**
	 * Entity types in this tag are refused by eligible, in addition to undead types and golems.
	 */
	private static final TagKey<EntityType<?>> IMMUNE = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "magnetism/biological_immune"));
	/**
	 * Maps each caster to the client effect id assigned to each target entity id; insertion order
	 * lets effect drop the oldest entry, and weak keys let a dropped player's entries be
	 * collected.
	 */
	private static final Map<ServerPlayer, Map<Integer, Integer>> IDS = new WeakHashMap<>();
	private static final Map<ServerPlayer, Channel> CHANNELS = new WeakHashMap<>();
	/**
	 * Shared by all casters and counted downward, so the first effect id handed out is -5000001.
	 */
	private static int nextFx = -5000000;

	/**
	 * remaining is the damage still owed to this target; offset is the sideways shift of its hold
	 * point, used only by MAG_CRIMSON_DOMINION.
	 */
	private final static class Victim {
		final LivingEntity target;
		double remaining;
		final double offset;

		Victim(LivingEntity target, double remaining, double offset) {
			this.target = target;
			this.remaining = remaining;
			this.offset = offset;
		}
	}

	/**
	 * Immutable, so tick replaces the record each tick instead of editing it; origin anchors the
	 * movement limit for MAG_CRIMSON_DOMINION and budget is the full damage per target.
	 */
	private record Channel(Ability ability, List<Victim> targets, long ends, long nextPulse, Vec3 origin, double budget, ResourceKey<Level> dimension) {
	}

	private MagneticBiology() {
	}

	/**
	 * True from a successful cast until clear removes the channel.
	 */
	static boolean sustained(ServerPlayer p) {
		return CHANNELS.containsKey(p);
	}

	static boolean eligible(ServerPlayer p, LivingEntity e) {
		return MagneticMaterials.eligible(p, e, false) && !e.getType().is(EntityTypeTags.UNDEAD) && !(e instanceof AbstractGolem) && !e.getType().is(IMMUNE);
	}

	/**
	 * Returns false without hurting when the target is ineligible or the amount is not positive;
	 * otherwise returns hurt's result, so callers count only damage that landed. The caster is
	 * both direct and causing entity.
	 */
	static boolean damage(ServerPlayer p, LivingEntity e, float amount) {
		if (!eligible(p, e) || amount <= 0F)
			return false;
		var key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_biological"));
		return e.hurt(new DamageSource(p.serverLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), p, p), amount);
	}

	static boolean cast(ServerPlayer p, Ability a, int slot) {
		int level = MutationData.of(p).level(Mutation.MAGNETISM);
		double range = MagneticSettings.range(a), power = MagneticSettings.damage(a, level);
		var aim = MutationEffects.aim(p, range, 0.3F);
		LivingEntity exact = aim.target();
		if (a == Ability.MAG_HEMIC_INTERFERENCE) {
			// Needs an exact aimed target whose resistance is below the control threshold.
			if (exact == null || !eligible(p, exact) || MagneticMaterials.resistance(p, exact) >= CharacterConfig.d("magnetism.control.resistThreshold")) {
				MutationManager.hint(p, "Aim at a visible biological enemy; undead and mechanical entities are immune.");
				return false;
			}
			// The debuffs and visual are applied only if the hit actually landed.
			if (!damage(p, exact, (float) power))
				return false;
			MagneticStatus.effect(p, exact, MobEffects.WEAKNESS, MagneticSettings.ticks(a), 1);
			MagneticStatus.effect(p, exact, MobEffects.MOVEMENT_SLOWDOWN, MagneticSettings.ticks(a), 1);
			effect(p, exact, 20, 0);
			return true;
		}
		// MAG_VASCULAR_GRASP uses only the aimed target; other abilities scan a box of the range,
		// keep those within the range sphere and in sight, and take the nearest 16.
		List<LivingEntity> found = a == Ability.MAG_VASCULAR_GRASP ? exact == null ? List.of() : List.of(exact)
				: p.serverLevel().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(range), e ->
						eligible(p, e) && p.distanceToSqr(e) <= range * range && p.hasLineOfSight(e)).stream()
						.sorted(Comparator.comparingDouble(p::distanceToSqr)).limit(16).toList();
		// MAG_CRIMSON_DOMINION accepts up to three targets, the others one, after dropping targets
		// whose resistance reaches the threshold.
		List<LivingEntity> accepted = found.stream().filter(e -> eligible(p, e) && MagneticMaterials.resistance(p, e) < CharacterConfig.d("magnetism.control.resistThreshold"))
				.limit(a == Ability.MAG_CRIMSON_DOMINION ? 3 : 1).toList();
		if (accepted.isEmpty()) {
			MutationManager.hint(p, "No controllable biological targets are visible.");
			return false;
		}
		// Any hold already running ends before the new channel takes over.
		MutationRuntime.of(p).stopHolding();
		List<Victim> targets = new ArrayList<>();
		for (LivingEntity e : accepted)
			if (MagneticPowers.claimBiological(p, e)) {
				// targets.size() counts earlier claims, so the first three claimed get offsets
				// -1.2, 0 and 1.2.
				targets.add(new Victim(e, power, (targets.size() - 1) * 1.2D));
				MagneticLift.acquire(e, "bio:" + p.getUUID());
			}
		// Claims can fail for every accepted target, leaving nothing to channel.
		if (targets.isEmpty()) {
			MutationManager.hint(p, "Stronger control protects those targets.");
			return false;
		}
		long now = MutationManager.now(p);
		// The first damage pulse comes 20 ticks after the cast.
		CHANNELS.put(p, new Channel(a, targets, now + MagneticSettings.ticks(a), now + 20L, p.position(), power, p.level().dimension()));
		MutationRuntime r = MutationRuntime.of(p);
		r.held = a;
		r.heldSlot = slot;
		r.heldSince = now;
		r.refreshHold(now);
		for (Victim v : targets)
			effect(p, v.target, 16, 1);
		return true;
	}

	// Keeps one client effect id per target entity, evicting the oldest once 32 are tracked.
	private static void effect(ServerPlayer p, LivingEntity e, int duration, int state) {
		Map<Integer, Integer> ids = IDS.computeIfAbsent(p, ignored -> new LinkedHashMap<>());
		// Eviction happens only when a new entity would be added; a tracked entity keeps its id
		// and its place in the order.
		if (ids.size() >= 32 && !ids.containsKey(e.getId())) {
			var iterator = ids.keySet().iterator();
			iterator.next();
			iterator.remove();
		}
		// Reusing the stored id gives one entity the same effect id on every call; state 1 with a
		// duration marks an active hold, and releaseTarget sends duration 0.
		MagneticNetwork.effect(p, ids.computeIfAbsent(e.getId(), id -> --nextFx), MagneticNetwork.Kind.BIOLOGICAL, p.getEyePosition(), e.getBoundingBox().getCenter(), 0.6D, duration, 0, e.getId(), state);
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		Channel channel = CHANNELS.get(p);
		if (channel == null)
			return;
		long now = MutationManager.now(p);
		MutationRuntime runtime = MutationRuntime.of(p);
		MutationData data = MutationData.of(p);
		// Any failed condition ends the whole channel; MAG_CRIMSON_DOMINION also breaks once the
		// caster is more than 2 blocks from origin or moving horizontally faster than the squared
		// limit 0.12.
		if (!p.isAlive() || p.isSpectator() || p.level().dimension() != channel.dimension || !data.owns(Mutation.MAGNETISM) || !data.mutant() || data.energy() == 0 || !channel.ability.available(data, Mutation.MAGNETISM)
				|| runtime.held != channel.ability || now >= runtime.heldUntil || now > channel.ends || channel.ability == Ability.MAG_CRIMSON_DOMINION
				&& (p.position().distanceToSqr(channel.origin) > 4D || p.getDeltaMovement().horizontalDistanceSqr() > 0.12D)) {
			runtime.stopHolding();
			clear(p);
			return;
		}
		// Survivors are copied so failed targets can be removed while the original list is
		// iterated.
		List<Victim> alive = new ArrayList<>(channel.targets);
		boolean pulse = now >= channel.nextPulse;
		double range = MagneticSettings.range(channel.ability);
		for (Victim v : channel.targets) {
			LivingEntity e = v.target;
			// A target is dropped and released once it is ineligible, out of sight or range, too
			// resistant, or cannot be claimed this tick.
			if (!eligible(p, e) || !p.hasLineOfSight(e) || p.distanceToSqr(e) > range * range || MagneticMaterials.resistance(p, e) >= CharacterConfig.d("magnetism.control.resistThreshold") || !MagneticPowers.claimArea(p, e)) {
				releaseTarget(p, e);
				alive.remove(v);
				continue;
			}
			Vec3 side = p.getLookAngle().cross(new Vec3(0, 1, 0)).normalize();
			// Hold distance is clamped to 3..6 blocks, so a target 10 blocks away is pulled toward
			// a point 6 blocks ahead.
			double dist = Math.max(3F, Math.min(6F, p.distanceTo(e)));
			Vec3 hold = p.getEyePosition().add(p.getLookAngle().scale(dist)).add(side.scale(channel.ability == Ability.MAG_CRIMSON_DOMINION ? v.offset : 0));
			// When a block lies between eye and hold point, the point is pulled back from the hit
			// by the target's width plus 0.5.
			var hit = p.level().clip(new ClipContext(p.getEyePosition(), hold, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
			if (hit.getType() == HitResult.Type.BLOCK)
				hold = hit.getLocation().subtract(p.getLookAngle().scale(e.getBbWidth() + 0.5D));
			// The push is 10% of the gap each tick, so a target 4 blocks from its hold point gets
			// a 0.4 block push.
			MagneticMaterials.forceBiological(p, e, hold.subtract(e.getBoundingBox().getCenter()).scale(0.10D));
			e.resetFallDistance();
			// Reapplied every 5 ticks with durations of 10 and 8 ticks, so the snare and
			// levitation never lapse between refreshes.
			if (now % 5L == 0L) {
				MagneticStatus.snare(p, e, 10);
				MagneticStatus.effect(p, e, MobEffects.LEVITATION, 8, 0);
			}
			if (now % 8L == 0L)
				effect(p, e, 16, 1);
			if (pulse) {
				// The budget is split across the channel's whole seconds: 100 ticks and budget 10
				// give slices of 2, capped by remaining so a target never takes more than the
				// budget, and only landed hits are deducted.
				double slice = Math.min(v.remaining, channel.budget / Math.max(1.0D, Math.ceil(MagneticSettings.ticks(channel.ability) / 20.0D)));
				if (damage(p, e, (float) slice))
					v.remaining -= slice;
			}
		}
		if (alive.isEmpty() || now >= channel.ends) {
			runtime.stopHolding();
			clear(p);
			return;
		}
		// After a pulse the next one is scheduled 20 ticks later.
		CHANNELS.put(p, new Channel(channel.ability, alive, channel.ends, pulse ? now + 20L : channel.nextPulse, channel.origin, channel.budget, channel.dimension));
		if (channel.ability == Ability.MAG_CRIMSON_DOMINION && now % 5L == 0L) {
			Vec3 m = p.getDeltaMovement();
			// Every 5 ticks the caster's horizontal speed is cut to 40% and vertical speed
			// replaced by a small lift; hurtMarked sends the new velocity to the client.
			p.setDeltaMovement(m.multiply(0.4D, 0D, 0.4D).add(0D, 0.025D, 0D));
			p.hurtMarked = true;
			p.resetFallDistance();
		}
	}

	private static void releaseTarget(ServerPlayer p, LivingEntity e) {
		MagneticLift.release(e, "bio:" + p.getUUID());
		MagneticPowers.releaseControlled(p, e);
		MagneticStatus.clearTarget(p, e);
		effect(p, e, 0, 0);
	}

	/**
	 * Clears only when the released ability is the one being channeled.
	 */
	static void released(ServerPlayer p, Ability a) {
		Channel c = CHANNELS.get(p);
		if (c != null && c.ability == a)
			clear(p);
	}

	static void clear(ServerPlayer p) {
		// Removing first makes repeated clear calls do nothing to targets; the effect id map is
		// dropped even when no channel existed.
		Channel c = CHANNELS.remove(p);
		if (c != null) {
			for (Victim v : c.targets)
				releaseTarget(p, v.target);
			if (MutationRuntime.of(p).held == c.ability)
				MutationRuntime.of(p).stopHolding();
		}
		IDS.remove(p);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void interrupted(LivingDamageEvent.Post event) {
		// Lowest priority sees the final damage; only positive damage to a channeling caster stops
		// the hold, and the channel itself is left for tick to end.
		if (event.getNewDamage() > 0F && event.getEntity() instanceof ServerPlayer p && CHANNELS.containsKey(p)) {
			MutationRuntime.of(p).stopHolding();
			MutationManager.hint(p, "Biological magnetic concentration interrupted.");
		}
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		// Keys are copied because clear removes entries from the map being walked.
		for (ServerPlayer p : new ArrayList<>(CHANNELS.keySet()))
			clear(p);
	}
}
