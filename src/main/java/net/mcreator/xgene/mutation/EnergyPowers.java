/*
 * Runs the server side of the energy mutation powers. A key press enters through input, which
 * checks unlock level, the combined-unlock rule, cooldown, mutation energy and stored absorbed
 * energy, and then toggles a sustained form, starts a held channel, or fires a one-shot effect.
 * The per-player tick charges upkeep for sustained forms, advances held channels, decays absorbed
 * energy, shows nearby energy use and moves queued bolts. Toggled forms live in a per-player
 * Session, bolts in one shared Shot list, and a thread-local budget caps what damage events may
 * bank during an area attack. Damage events apply barrier reduction, the blade bonus and
 * absorption, and logout, death and server stop clear the state.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "xgene")
public final class EnergyPowers {
	/**
	 * energyDamage builds every source from this damage type. Types in the ENERGY tag below count
	 * as absorbable in compatible.
	 */
	private static final ResourceKey<DamageType> DAMAGE = ResourceKey
			.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "energy"));
	private static final TagKey<DamageType> ENERGY = TagKey
			.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "absorbable_energy"));
	/**
	 * Weak keys let an entry go once nothing else holds the player, and clear removes entries
	 * explicitly. Only session() creates entries; the query methods use get, so asking about a
	 * player never creates a Session.
	 */
	private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
	/**
	 * One list is shared by all players, but each player's tick advances only the shots that
	 * player owns. launch caps the list at 512 entries.
	 */
	private static final List<Shot> SHOTS = new ArrayList<>();
	/**
	 * A one-element array lets nested code and the absorb handler lower the remaining amount in
	 * place. When no array is set, absorb banks with no budget cap.
	 */
	private static final ThreadLocal<double[]> CAPTURE_BUDGET = new ThreadLocal<>();

	/**
	 * Installs a fresh budget, with negatives clamped to 0, while the runnable runs, then restores
	 * the outer budget even if the runnable throws. Unlike captureBudgetRemaining, the outer
	 * budget neither caps this one nor is charged for what is used inside it.
	 */
	static void captureBudget(double budget, Runnable runnable) {
		double[] previous = CAPTURE_BUDGET.get();
		CAPTURE_BUDGET.set(new double[] {Math.max(0.0, budget)});
		try {
			runnable.run();
		} finally {
			if (previous == null) {
				CAPTURE_BUDGET.remove();
			} else {
				CAPTURE_BUDGET.set(previous);
			}
		}
	}

	/** Runs the action with an absorption budget capped by any enclosing budget,
	 * which is charged for what was used. The returned value is the unused amount. */
	static double captureBudgetRemaining(double budget, Runnable runnable) {
		double[] previous = CAPTURE_BUDGET.get();
		// Example: the outer budget has 4 left and this call asks for 10, so the limit is 4. If
		// the runnable uses 3, remaining ends at 1, the outer budget drops to 4 - 3 = 1, and 1 is
		// returned.
		double limit = Math.max(0.0, previous == null ? budget : Math.min(budget, previous[0]));
		double[] remaining = new double[] {limit};
		CAPTURE_BUDGET.set(remaining);
		try {
			runnable.run();
		} finally {
			if (previous != null) {
				previous[0] = Math.max(0.0, previous[0] - (limit - remaining[0]));
				CAPTURE_BUDGET.set(previous);
			} else {
				CAPTURE_BUDGET.remove();
			}
		}
		return remaining[0];
	}

	/**
	 * Holds the targets currently being hit inside legacyEnergy. compatible treats any damage to a
	 * marked target as energy damage. Keys are compared by reference.
	 */
	private static final Map<LivingEntity, Boolean> LEGACY_ENERGY = new IdentityHashMap<>();

	/**
	 * active holds the flag strings blade, barrier, flight, empower and overload. buffs keeps the
	 * exact effect instance this code applied for each key, so that only those instances are
	 * removed later. drain is the Energy Drain target, and nextPayment is the tick of the next
	 * upkeep charge.
	 */
	private static final class Session {
		final Set<String> active = new HashSet<>();
		final Map<String, MobEffectInstance> buffs = new HashMap<>();
		boolean previousMayFly;
		boolean previousFlying;
		float previousFlySpeed;
		net.minecraft.world.entity.LivingEntity drain;
		long nextPayment;
	}

	/**
	 * A straight-line bolt. Its current position is never stored; advanceShots derives it each
	 * time from the born tick, the origin and the direction.
	 */
	private record Shot(ServerPlayer owner, ResourceKey<Level> dimension, Vec3 origin, Vec3 direction, double range,
			float damage, Mutation gene, long born) {
	}

	/**
	 * Creates the Session on first use. Only the input path calls this.
	 */
	private static Session session(ServerPlayer player) {
		return SESSIONS.computeIfAbsent(player, ignored -> new Session());
	}

	/**
	 * Relies on enum declaration order: every Ability declared from ENERGY_BOLT through
	 * AMPLIFIED_ENERGY_BLAST is handled here. Reordering the enum changes which abilities are
	 * routed to this class.
	 */
	public static boolean handles(Ability ability) {
		return ability != null && ability.ordinal() >= Ability.ENERGY_BOLT.ordinal()
				&& ability.ordinal() <= Ability.AMPLIFIED_ENERGY_BLAST.ordinal();
	}

	public static boolean active(ServerPlayer player, String ability) {
		var session = SESSIONS.get(player);
		return session != null && session.active.contains(ability);
	}

	/**
	 * True while at least one toggled form is on. Held channels are not counted.
	 */
	public static boolean sustained(ServerPlayer player) {
		var session = SESSIONS.get(player);
		return session != null && !session.active.isEmpty();
	}

	/**
	 * Reads the tag value clamped to the range 0 to capacity, and a missing key reads as 0. If
	 * capacity falls, the reading is clamped even though the tag keeps the old number until the
	 * next write.
	 */
	public static double stored(ServerPlayer player) {
		MutationData data = MutationData.of(player);
		return Math.max(0, Math.min(capacity(player), data.tag.getDouble("absorbedEnergy")));
	}

	/**
	 * Level 0 means no reserve. Levels 1 to 5 read a per-level config key, and higher levels reuse
	 * the level-5 value scaled up. Example: level 7 with capacityLevel5 = 100 and a scaling of 0.1
	 * gives 100 * (1 + 2 * 0.1) = 120.
	 */
	public static double capacity(ServerPlayer player) {
		int level = MutationData.of(player).level(Mutation.ENERGY_ABSORPTION);
		if (level == 0) {
			return 0.0;
		}
		return CharacterConfig.i("absorption.capacityLevel" + Math.min(5, level))
				* (1.0 + Math.max(0, level - 5) * CharacterConfig.d("progression.mutationScalingAboveFive"));
	}

	/**
	 * Every write is clamped to the range 0 to capacity, so overshooting gains are simply lost.
	 */
	public static void stored(ServerPlayer player, double value) {
		MutationData.of(player).tag.putDouble("absorbedEnergy", Math.max(0.0, Math.min(capacity(player), value)));
	}

	/**
	 * The 1e-5 tolerance keeps a spend from failing when floating-point rounding leaves stored a
	 * hair below amount. The later write clamps at 0. An amount of 0 always succeeds. On failure
	 * nothing is taken.
	 */
	private static boolean spendStored(ServerPlayer player, double amount) {
		if (stored(player) + 1.0E-5 < amount) {
			return false;
		}
		stored(player, stored(player) - amount);
		return true;
	}

	private static boolean spend(ServerPlayer player, int amount) {
		return MutationManager.spend(MutationData.of(player), MutationManager.now(player), amount, true);
	}

	/**
	 * The config key is built from the lowercased enum name. The result is rounded up after the
	 * multiplier is applied: a base of 3 with a multiplier of 1.5 gives 4.5, so the cost is 5.
	 */
	public static int cost(Ability ability) {
		double base = CharacterConfig.d("energyAbilityCosts." + ability.name().toLowerCase(java.util.Locale.ROOT));
		return (int) Math.ceil(base * CharacterConfig.d("energyPowers.costMultiplier"));
	}

	/**
	 * Levels up to 5 get only the global multiplier. Example: multiplier 1.0, level 8 and a
	 * scaling of 0.1 give 1 + 3 * 0.1 = 1.3.
	 */
	private static double scaling(int level) {
		return CharacterConfig.d("energyPowers.damageMultiplier")
				* (1.0 + Math.max(0, level - 5) * CharacterConfig.d("progression.mutationScalingAboveFive"));
	}

	/**
	 * Returns false without hurting the target when it is not eligible. Otherwise it returns what
	 * hurt reports, and callers use that to decide knockback and progression awards.
	 */
	public static boolean energyDamage(ServerPlayer attacker, LivingEntity target, float amount) {
		if (!MutationEffects.eligible(attacker, target))
			return false;
		DamageSource source = new DamageSource(attacker.serverLevel().registryAccess()
				.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE), attacker);
		return target.hurt(source, amount);
	}

	/**
	 * Marks the target only while the action runs and unmarks it in finally, so an exception
	 * cannot leave the mark in place.
	 */
	static boolean legacyEnergy(LivingEntity target, BooleanSupplier action) {
		LEGACY_ENERGY.put(target, Boolean.TRUE);
		try {
			return action.getAsBoolean();
		} finally {
			LEGACY_ENERGY.remove(target);
		}
	}

	/**
	 * A hit counts as energy in three ways: its type is in the ENERGY tag, its target is marked by
	 * legacyEnergy, or its type id is in the configured extra list. A type with no key becomes an
	 * empty string before the list is checked.
	 */
	static boolean compatible(DamageSource source, LivingEntity target) {
		if (source.is(ENERGY) || LEGACY_ENERGY.containsKey(target))
			return true;
		String id = source.typeHolder().unwrapKey().map(k -> k.location().toString()).orElse("");
		return CharacterConfig.strings("absorption.extraEnergyDamageTypes").contains(id);
	}

	/**
	 * Returns true when the press was handled. Every check runs before any cost is paid, so a
	 * rejected press leaves both energy pools untouched.
	 */
	public static boolean input(ServerPlayer player, Ability ability, int slot) {
		MutationData data = MutationData.of(player);
		MutationRuntime runtime = MutationRuntime.of(player);
		Mutation gene = data.selected();
		if (gene == null || !data.owns(gene) || !gene.abilities.contains(ability) || ability.passive()) {
			return false;
		}
		if (data.level(gene) < ability.unlock) {
			return reject(player, ability.title + " requires level " + ability.unlock + ".");
		}
		long now = MutationManager.now(player);
		Session session = session(player);
		// Input for the ability already held in the same slot only pushes back the hold's expiry,
		// which keeps a channel going while the key stays down.
		if (runtime.held == ability && runtime.heldSlot == slot) {
			runtime.refreshHold(now);
			return true;
		}
		// The flag names the Session entry for each toggled ability. An empty flag means the
		// ability is not a toggle.
		String flag = switch (ability) {
		case ENERGY_BLADE -> "blade";
		case ENERGY_BARRIER -> "barrier";
		case ENERGY_FLIGHT -> "flight";
		case ENERGY_EMPOWERMENT -> "empower";
		case ENERGY_OVERLOAD -> "overload";
		default -> "";
		};
		// Pressing a toggle that is already on switches it off through stop, which starts its
		// cooldown, and nothing is charged.
		if (!flag.isEmpty() && session.active.contains(flag)) {
			stop(player, flag, ability);
			return true;
		}
		// Recycling and the amplified blast always need both energy mutations at the configured
		// level. Redirection needs them only while the barrier is up.
		if (ability == Ability.ENERGY_RECYCLING || ability == Ability.AMPLIFIED_ENERGY_BLAST
				|| (ability == Ability.ENERGY_REDIRECTION && active(player, "barrier"))) {
			int requiredLevel = CharacterConfig.i("absorption.combinedUnlock");
			if (data.level(Mutation.ENERGY_MANIPULATION) < requiredLevel
					|| data.level(Mutation.ENERGY_ABSORPTION) < requiredLevel) {
				return reject(player,
						ability.title + " requires both energy mutations at level " + requiredLevel + ".");
			}
		}
		// The remaining ticks are rounded up to whole seconds. For example, 21 ticks left gives
		// (21 + 19) / 20 = 2s.
		if (now < data.readyAt(ability))
			return reject(player, ability.title + ": " + ((data.readyAt(ability) - now) + 19) / 20 + "s cooldown.");
		if (ability == Ability.ENERGY_EMPOWERMENT && active(player, "overload")) {
			return reject(player, "Overload already empowers your body. Switch it off to use Energy Empowerment.");
		}
		// The absorbed-energy price for each ability comes from config. Abilities not listed cost
		// none.
		double absorbedCost = switch (ability) {
		case ENERGY_EMPOWERMENT -> CharacterConfig.d("absorbedAbilityCosts.empower");
		case ENERGY_OVERLOAD -> CharacterConfig.d("absorbedAbilityCosts.overload");
		case ENERGY_REDIRECTION -> CharacterConfig.d("absorbedAbilityCosts.redirection");
		case OVERLOAD_DISCHARGE -> CharacterConfig.d("absorbedAbilityCosts.discharge");
		case AMPLIFIED_ENERGY_BLAST -> CharacterConfig.d("absorbedAbilityCosts.amplified");
		case ENERGY_RECYCLING -> CharacterConfig.d("absorption.recycleCost");
		default -> 0.0;
		};
		if (data.energy() < cost(ability)) {
			return reject(player,
					ability.title + " needs " + cost(ability) + " mutation energy (" + data.energy() + " available).");
		}
		if (stored(player) < absorbedCost) {
			return reject(player,
					ability.title + " needs " + (int) Math.ceil(absorbedCost) + " absorbed energy (" + (int) stored(player)
							+ " stored). Use Absorb Energy or Energy Drain first.");
		}
		if (ability == Ability.OVERLOAD_DISCHARGE && !active(player, "overload")) {
			return reject(player, "Activate Energy Overload before discharging it.");
		}
		if (ability == Ability.ENERGY_RECYCLING && data.energy() >= data.maxEnergy()) {
			return reject(player, "Mutation energy is already full. No absorbed energy spent.");
		}
		// The target must be a mutant player other than the caster, within 10 blocks along the
		// aim, with energy left, and the caster's reserve must not be full.
		if (ability == Ability.ENERGY_DRAIN) {
			if (!(MutationEffects.aim(player, 10.0, 0.2f).target() instanceof ServerPlayer target)
					|| target == player || !MutationEffects.eligible(player, target)
					|| !MutationData.of(target).mutant()) {
				return reject(player, "Energy Drain needs a mutant player in sight within 10 blocks.");
			}
			if (MutationData.of(target).energy() == 0) {
				return reject(player, "That mutant has no mutation energy left to drain.");
			}
			if (stored(player) >= capacity(player)) {
				return reject(player, "Your absorbed-energy reserve is full.");
			}
			// The current hold is ended before the new target is stored. released() clears
			// session.drain, so this order keeps the new target if ending the old hold reaches it.
			runtime.stopHolding();
			session.drain = target;
		}
		// The platform is raised before anything is paid, so a failed raise costs nothing.
		if (ability == Ability.ENERGY_PLATFORM && !EnergyPlatform.raise(player)) {
			return reject(player, "Energy Ram cannot activate right now.");
		}
		// Toggle branch. It pays both costs up front; after that, tick charges upkeep each second.
		if (!flag.isEmpty()) {
			spend(player, cost(ability));
			spendStored(player, absorbedCost);
			if (ability == Ability.ENERGY_FLIGHT) {
				// Flight speed gets a 15% bonus from gene level 5.
				MutationFlight.grant(player, MutationFlight.Source.ENERGY,
						(float) (CharacterConfig.d("energyPowers.flightSpeed")
								* (data.level(gene) >= 5 ? 1.15 : 1.0)),
						true);
			}
			// Overload replaces empower, so the two never stack. Input also rejects empower while
			// overload is on.
			if (ability == Ability.ENERGY_OVERLOAD)
				session.active.remove("empower");
			// The upkeep clock starts only when the first form turns on. A second form therefore
			// shares the existing schedule instead of pushing the next charge back.
			if (session.active.isEmpty())
				session.nextPayment = now + 20;
			session.active.add(flag);
			updateBuffs(player, session);
			castFeedback(player, ability, ability.title + " active. Press its key again to switch off.");
			return true;
		}
		// Held abilities start a channel that tickChannel drives. Explosion pays and starts its
		// cooldown at once. Absorb and beam pay per interval inside tickChannel. Setting nextBeam
		// to now makes the first interval run on the next tick.
		if (ability.held()) {
			if (ability != Ability.ENERGY_DRAIN)
				runtime.stopHolding();
			if (ability == Ability.ENERGY_EXPLOSION) {
				spend(player, cost(ability));
				data.cooldown(ability, now + 20L * ability.cooldown(data.level(gene)));
			}
			runtime.held = ability;
			runtime.heldSlot = slot;
			runtime.heldSince = now;
			runtime.nextBeam = now;
			runtime.refreshHold(now);
			String message = switch (ability) {
			case ENERGY_EXPLOSION -> "Charging Energy Explosion: hold for 2 seconds.";
			case ABSORB_ENERGY -> "Absorbing: hold while taking energy hits. Level 4+ also captures melee hits.";
			case ENERGY_DRAIN -> "Draining mutation energy into your absorbed-energy reserve. Keep holding.";
			default -> ability.title + " active: keep holding its key.";
			};
			castFeedback(player, ability, message);
			return true;
		}
		// One-shot branch. Both costs are paid before dispatch.
		spend(player, cost(ability));
		spendStored(player, absorbedCost);
		int level = data.level(gene);
		boolean fired = switch (ability) {
		case ENERGY_BOLT -> {
			// Base damage is 4 at level 1, 5 at levels 2 to 4 and 7 from level 5, times scaling.
			// For example, level 3 with scaling 1.0 gives 5.
			launch(player, gene, (float) ((level >= 5 ? 7 : level >= 2 ? 5 : 4) * scaling(level)), 20);
			yield true;
		}
		case ENERGY_BURST -> {
			radial(player, gene, (float) (5 * scaling(level)), level >= 5 ? 6 : 4, normalBudget(ability));
			yield true;
		}
		case ENERGY_PLATFORM -> true;
		case OVERLOAD_DISCHARGE -> {
			// The budget equals the absorbed cost, so targets that absorb the blast can bank at
			// most what the discharge consumed.
			radial(player, gene, (float) (8 * scaling(level)), 7, absorbedCost);
			yield true;
		}
		case ENERGY_REDIRECTION -> {
			launch(player, gene, (float) ((active(player, "overload") ? 9 : 6) * scaling(level)), 20);
			yield true;
		}
		case AMPLIFIED_ENERGY_BLAST -> {
			launch(player, gene, (float) (12 * scaling(level)), 25);
			yield true;
		}
		case ENERGY_RECYCLING -> {
			data.energy(Math.min(data.maxEnergy(),
					CharacterRules.add(data.energy(), (int) CharacterConfig.d("absorption.recycleGain"))));
			yield true;
		}
		default -> false;
		};
		if (fired) {
			// Cooldown config is in seconds and is converted to ticks at 20 per second.
			data.cooldown(ability, now + 20L * ability.cooldown(level));
			castFeedback(player, ability,
					ability == Ability.ENERGY_RECYCLING ? "Recycled absorbed energy into mutation energy."
							: ability.title);
			return true;
		}
		return false;
	}

	/**
	 * Resyncs after a refusal so client state matches the server. It always returns false, so
	 * callers can return it directly.
	 */
	private static boolean reject(ServerPlayer player, String message) {
		notice(player, message);
		sync(player);
		return false;
	}

	/**
	 * Fake players get no chat hints, and pose skips them the same way.
	 */
	private static void notice(ServerPlayer player, String message) {
		if (!(player instanceof FakePlayer)) {
			MutationManager.hint(player, message);
		}
	}

	private static void sync(ServerPlayer player) {
		MutationNetwork.sync(player);
		CharacterNetwork.sync(player, 0);
		CharacterNetwork.aura(player);
	}

	private static void pose(ServerPlayer player, int kind, int ticks) {
		if (!(player instanceof FakePlayer)) {
			PsychicNetwork.pose(player, kind, ticks);
		}
	}

	/**
	 * Picks the swing, pose, visual and sound for each ability. It always ends with a full sync.
	 */
	private static void castFeedback(ServerPlayer player, Ability ability, String message) {
		notice(player, message);
		switch (ability) {
		case ENERGY_BOLT, ENERGY_REDIRECTION, AMPLIFIED_ENERGY_BLAST -> {
			player.swing(InteractionHand.MAIN_HAND, true);
			pose(player, 0, 12);
			MutationEffects.sound(player, SoundEvents.BLAZE_SHOOT, ability == Ability.AMPLIFIED_ENERGY_BLAST ? 0.7f : 1.5f);
		}
		case ENERGY_BARRIER -> {
			MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_SHIELD, 1.25, 9);
			MutationEffects.sound(player, SoundEvents.BEACON_ACTIVATE, 1.5f);
		}
		case ENERGY_EXPLOSION, ABSORB_ENERGY -> {
			pose(player, 3, 15);
			MutationEffects.sound(player, SoundEvents.BEACON_ACTIVATE, 1.4f);
		}
		case ENERGY_DRAIN, ENERGY_BEAM -> {
			pose(player, 0, 15);
			MutationEffects.sound(player, SoundEvents.BEACON_POWER_SELECT, 1.5f);
		}
		case OVERLOAD_DISCHARGE, ENERGY_BURST -> MutationEffects.sound(player, SoundEvents.GENERIC_EXPLODE.value(), 1.4f);
		default -> {
			MutationVisuals.follow(player,
					ability == Ability.ENERGY_RECYCLING ? MutationVisuals.Kind.ENERGY_INTAKE
							: MutationVisuals.Kind.ENERGY_PULSE,
					0.7, 12);
			MutationEffects.sound(player, SoundEvents.BEACON_ACTIVATE, 1.5f);
		}
		}
		sync(player);
	}

	/**
	 * Runs when a hold ends. For Energy Drain it forgets the target, so the next tick cannot keep
	 * draining.
	 */
	static void released(ServerPlayer player, Ability ability) {
		Session session = SESSIONS.get(player);
		if (ability == Ability.ENERGY_DRAIN && session != null)
			session.drain = null;
		pose(player, 0, 0);
		notice(player, ability == Ability.ENERGY_EXPLOSION ? "Energy Explosion charge ended."
				: ability.title + " stopped.");
		sync(player);
	}

	/**
	 * Combines channelled psychic abilities and toggled energy forms into one sorted,
	 * de-duplicated list wrapped in commas, such as ",ENERGY_BARRIER,ENERGY_FLIGHT,". A reader can
	 * then match ",NAME," without partial hits. An empty set gives ",,".
	 */
	static void snapshot(ServerPlayer player, CompoundTag tag) {
		TreeSet<String> sustained = new TreeSet<>();
		for (Ability ability : MutationRuntime.of(player).psychicSustained.keySet()) {
			sustained.add(ability.name());
		}
		Session session = SESSIONS.get(player);
		if (session != null) {
			for (String active : session.active) {
				sustained.add(abilityFor(active).name());
			}
		}
		tag.putString("sustainedAbilities", "," + String.join(",", sustained) + ",");
		MutationRuntime runtime = MutationRuntime.of(player);
		tag.putString("heldAbility", runtime.held == null ? "" : runtime.held.name());
		tag.putLong("heldSince", runtime.heldSince);
	}

	/**
	 * Overload outranks empower for strength. Speed follows strength except under overload, which
	 * has its own rank. Resistance comes only from overload. Knockback resistance of 0.35 applies
	 * whenever any strength rank is set, and rank 0 withdraws each buff.
	 */
	private static void updateBuffs(ServerPlayer player, Session session) {
		int strength = session.active.contains("overload")
				? CharacterConfig.i("absorption.overloadStrengthRank")
				: session.active.contains("empower") ? CharacterConfig.i("absorption.empowerStrengthRank") : 0;
		buff(player, session, "strength", MobEffects.DAMAGE_BOOST, strength);
		buff(player, session, "speed", MobEffects.MOVEMENT_SPEED, session.active.contains("overload")
				? CharacterConfig.i("absorption.overloadSpeedRank")
				: strength);
		buff(player, session, "resist", MobEffects.DAMAGE_RESISTANCE,
				session.active.contains("overload") ? CharacterConfig.i("absorption.overloadResistanceRank") : 0);
		CharacterProgression.modifier(player, Attributes.KNOCKBACK_RESISTANCE, "energy_form", strength > 0 ? 0.35 : 0.0,
				AttributeModifier.Operation.ADD_VALUE);
	}

	/**
	 * Bolts beyond 512 queued across all players are silently dropped, and the costs paid in input
	 * are not returned. Range is scaled by config.
	 */
	private static void launch(ServerPlayer player, Mutation gene, float damage, double range) {
		if (SHOTS.size() >= 512)
			return;
		SHOTS.add(new Shot(player, player.level().dimension(), player.getEyePosition(), player.getLookAngle(),
				range * CharacterConfig.d("energyPowers.rangeMultiplier"), damage, gene, MutationManager.now(player)));
		CharacterNetwork.feedback(player, 4, player.getId(), player.getEyePosition().add(player.getLookAngle().scale(0.5)), MutationData.of(player).energyRgb());
	}

	/**
	 * Converts an ability's mutation-energy cost into absorbed energy at the recycling exchange
	 * rate. Example: cost 10, recycleCost 20 and recycleGain 40 give 10 * 20 / 40 = 5. Gains below
	 * 1 are treated as 1, so the division never uses zero.
	 */
	private static double normalBudget(Ability ability) {
		return cost(ability) * CharacterConfig.d("absorption.recycleCost")
				/ Math.max(1.0, CharacterConfig.d("absorption.recycleGain"));
	}

	/**
	 * The budget limits what struck targets can bank from this one blast. hits counts only hurts
	 * that succeeded, and the award is given once no matter how many targets were hit.
	 */
	private static void radial(ServerPlayer player, Mutation gene, float damage, double radius, double budget) {
		int[] hits = {0};
		captureBudget(budget, () -> {
			for (LivingEntity target : MutationEffects.nearbyVisible(player, radius)) {
				if (energyDamage(player, target, damage)) {
					MutationEffects.push(target, target.position().subtract(player.position()), 0.9, 0.15);
					hits[0]++;
				}
			}
		});
		MutationVisuals.emit(player, MutationVisuals.Kind.ENERGY_PULSE, player.position().add(0.0, 0.8, 0.0),
				Vec3.ZERO, radius, 20, -1);
		if (hits[0] > 0)
			MutationManager.award(player, gene, "energy_hit", 5);
	}

	/**
	 * A player who is not a mutant, is spectating or is dead loses all forms and buffs at once.
	 */
	public static void tick(ServerPlayer player, long now) {
		MutationData data = MutationData.of(player);
		MutationRuntime runtime = MutationRuntime.of(player);
		Session session = SESSIONS.get(player);
		if (!data.mutant() || player.isSpectator() || !player.isAlive()) {
			clear(player);
			return;
		}
		int manipulation = data.level(Mutation.ENERGY_MANIPULATION);
		int absorption = data.level(Mutation.ENERGY_ABSORPTION);
		if (session != null) {
			// Iterates over a copy because stop removes from the set. A form whose mutation level
			// has dropped below its unlock is switched off; the default case covers overload,
			// which needs absorption level 5.
			for (String flag : new ArrayList<>(session.active)) {
				boolean unlocked = switch (flag) {
				case "blade" -> manipulation >= 3;
				case "barrier", "flight" -> manipulation >= 4;
				case "empower" -> absorption >= 2;
				default -> absorption >= 5;
				};
				if (!unlocked) {
					stop(player, flag, abilityFor(flag));
				}
			}
			// Upkeep is charged once per second. The blade, barrier and flight costs add into one
			// mutation-energy bill, and if it cannot be paid all three stop together. Only one
			// absorbed bill applies, because overload and empower are never on together. A bill of
			// 0 always succeeds.
			if (now >= session.nextPayment) {
				session.nextPayment = now + 20;
				int manipulationCost = (session.active.contains("blade")
						? CharacterConfig.i("energySustainCosts.blade")
						: 0)
						+ (session.active.contains("barrier")
								? CharacterConfig.i("energySustainCosts.barrier")
								: 0)
						+ (session.active.contains("flight")
								? CharacterConfig.i("energySustainCosts.flight")
								: 0);
				if (data.energy() < manipulationCost) {
					for (String flag : List.of("blade", "barrier", "flight")) {
						if (session.active.contains(flag))
							stop(player, flag, abilityFor(flag));
					}
					notice(player, "Energy forms stopped: mutation energy depleted.");
				} else if (manipulationCost > 0) {
					MutationManager.spend(data, now, manipulationCost, false);
				}
				double absorbedCost = session.active.contains("overload")
						? CharacterConfig.d("energySustainCosts.overload")
						: session.active.contains("empower") ? CharacterConfig.d("energySustainCosts.empower") : 0.0;
				if (!spendStored(player, absorbedCost)) {
					for (String flag : List.of("empower", "overload")) {
						if (session.active.contains(flag))
							stop(player, flag, abilityFor(flag));
					}
					notice(player, "Energy form stopped: absorbed energy depleted.");
				}
			}
			// Effects last 25 ticks and are refreshed every 10, so they stay on without gaps.
			if (now % 10 == 0)
				updateBuffs(player, session);
			if (session.active.contains("flight")) {
				// Reset every tick so that landing after energy flight deals no fall damage.
				player.fallDistance = 0.0F;
				if (now % 5 == 0 && player.getAbilities().flying && !player.onGround()) {
					MutationVisuals.follow(player, MutationVisuals.Kind.GENERATED_FLIGHT, 0.6, 16);
				}
				if (now % 20 == 0 && player.getDeltaMovement().lengthSqr() > 0.005) {
					MutationManager.award(player, Mutation.ENERGY_MANIPULATION, "flight", 1);
				}
			}
			if ((session.active.contains("empower") || session.active.contains("overload")) && now % 10 == 0)
				MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_INTAKE, 0.65, 9);
			if (session.active.contains("barrier") && now % 8 == 0)
				MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_SHIELD, 1.25, 9);
		}
		tickChannel(player, data, runtime, session, now);
		// Moving across a platform block once per second awards construct progress.
		if (manipulation >= 3 && now % 20 == 0
				&& player.level().getBlockState(player.blockPosition().below()).is(EnergyPlatform.BLOCK.get())
				&& player.getDeltaMovement().horizontalDistance() > 0.01) {
			MutationManager.award(player, Mutation.ENERGY_MANIPULATION, "construct", 1);
		}
		// Writes the current capacity into the tag each tick so other readers of the tag see it.
		data.tag.putDouble("absorptionCapacity", capacity(player));
		if (absorption > 0) {
			// Decay starts a delay after the last absorption and then repeats at a fixed interval,
			// catching up on missed steps. Example: lastAbsorb 1000 with a 10 s delay gives start
			// 1200. With a 40-tick interval at now 1330 and absorbDecayAt 1240, steps = 90 / 40 +
			// 1 = 3, and the next step is at 1360. A new absorption moves the start later.
			long decayAt = data.tag.getLong("lastAbsorb") + 20L * CharacterConfig.i("absorption.decayDelaySeconds");
			long start = Math.max(decayAt, data.tag.getLong("absorbDecayAt"));
			if (now >= start) {
				long interval = 20L * CharacterConfig.i("absorption.decayIntervalSeconds");
				long steps = (now - start) / interval + 1;
				stored(player, stored(player) - steps * CharacterConfig.d("absorption.decayAmount"));
				data.tag.putLong("absorbDecayAt", start + steps * interval);
			}
		}
		// Once per second, within 12, 16 or 32 blocks depending on manipulation level, this player
		// alone is shown other players who are holding, sustaining or toggled into SUNSPOT, and
		// hurting projectiles in line of sight.
		if (now % 20 == 0 && (manipulation > 0 || absorption > 0)) {
			int detection = manipulation >= 5 ? 32 : manipulation >= 2 ? 16 : 12;
			for (ServerPlayer other : player.serverLevel().players()) {
				if (other != player && player.distanceToSqr(other) <= detection * detection
						&& player.hasLineOfSight(other) && !other.isInvisible()
						&& (MutationRuntime.of(other).held != null || sustained(other)
								|| MutationRuntime.of(other).toggled.contains(Mutation.SUNSPOT))) {
					CharacterNetwork.privateFeedback(player, 5, other.getId(), other.getEyePosition(),
							data.energyRgb());
				}
			}
			for (Projectile projectile : player.serverLevel().getEntitiesOfClass(Projectile.class,
					player.getBoundingBox().inflate(detection))) {
				if (player.hasLineOfSight(projectile) && projectile instanceof AbstractHurtingProjectile) {
					CharacterNetwork.privateFeedback(player, 5, projectile.getId(), projectile.position(),
							data.energyRgb());
				}
			}
		}
		// Bolts move every other tick, and their travel is computed from elapsed ticks, so the
		// skipped tick loses no distance.
		if (now % 2 == 0)
			advanceShots(player, now);
		if (now % 20 == 0) {
			MutationNetwork.sync(player);
			CharacterNetwork.sync(player, 0);
		}
	}

	private static void stopChannel(ServerPlayer player, String message) {
		MutationRuntime.of(player).stopHolding();
		notice(player, message);
	}

	/**
	 * Each channel is checked against its own gene. A hold ends once heldUntil passes without
	 * fresh input, or once the gene is lost or below the ability's unlock.
	 */
	private static void tickChannel(ServerPlayer player, MutationData data, MutationRuntime runtime,
			Session session, long now) {
		Ability ability = runtime.held;
		if (!handles(ability))
			return;
		Mutation gene = ability == Ability.ABSORB_ENERGY || ability == Ability.ENERGY_DRAIN
				? Mutation.ENERGY_ABSORPTION : Mutation.ENERGY_MANIPULATION;
		int level = data.level(gene);
		if (now >= runtime.heldUntil || !data.owns(gene) || level < ability.unlock) {
			runtime.stopHolding();
			return;
		}
		if (now % 10 == 0) {
			pose(player, ability == Ability.ABSORB_ENERGY || ability == Ability.ENERGY_EXPLOSION ? 3 : 0, 15);
		}
		switch (ability) {
		case ENERGY_EXPLOSION -> {
			// 40 ticks is the 2-second charge. The explosion then fires with its own budget; its
			// cost was paid when the charge began.
			if (now - runtime.heldSince >= 40) {
				runtime.stopHolding();
				radial(player, gene, (float) (10 * scaling(level)), 8, normalBudget(ability));
				MutationEffects.sound(player, SoundEvents.GENERIC_EXPLODE.value(), 0.8f);
				notice(player, "Energy Explosion released!");
			} else if (now % 5 == 0) {
				MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_INTAKE, 0.9, 7);
			}
		}
		case ABSORB_ENERGY -> {
			// Absorb charges its cost once per second. nextBeam advances before the spend, so a
			// failed spend is not retried on the next tick.
			if (now >= runtime.nextBeam) {
				runtime.nextBeam = now + 20;
				if (!MutationManager.spend(data, now, cost(ability), false)) {
					stopChannel(player, "Absorption stopped: mutation energy depleted.");
					return;
				}
			}
			if (now % 6 == 0) {
				MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_INTAKE, 0.65, 7);
			}
		}
		case ENERGY_DRAIN -> {
			// A drain lasts at most 100 ticks. The target check below requires the same level, 10
			// blocks (100 squared distance), line of sight and eligibility.
			if (now - runtime.heldSince >= 100) {
				stopChannel(player, "Energy Drain complete.");
				return;
			}
			if (session == null || !(session.drain instanceof ServerPlayer target) || !target.isAlive()
					|| target.level() != player.level() || player.distanceToSqr(target) > 100
					|| !player.hasLineOfSight(target) || !MutationEffects.eligible(player, target)) {
				stopChannel(player, "Energy Drain stopped: target lost or out of range.");
				return;
			}
			if (now < runtime.nextBeam)
				return;
			runtime.nextBeam = now + 20;
			MutationData targetData = MutationData.of(target);
			double drainCapacity = capacity(player) - stored(player);
			// Each second moves the smallest of the drain rate, the target's energy and the
			// caster's free capacity, floored. Example: rate 8, target 5 and free 20.5 move 5. If
			// the result is 0, the channel stops with a reason.
			int drained = (int) Math.floor(Math.min(
					Math.min(CharacterConfig.d("absorption.drainRate"), targetData.energy()), drainCapacity));
			if (drained <= 0) {
				stopChannel(player,
						stored(player) >= capacity(player) ? "Absorbed-energy reserve full."
								: "Target has no energy left to drain.");
				return;
			}
			targetData.energy(targetData.energy() - drained);
			stored(player, stored(player) + drained);
			// Draining counts as absorbing, so it delays decay as well.
			data.tag.putLong("lastAbsorb", now);
			MutationEffects.effect(target, MobEffects.MOVEMENT_SLOWDOWN, 25, 0);
			MutationVisuals.emit(player, MutationVisuals.Kind.ENERGY_STREAM, target.getEyePosition(),
					player.getEyePosition().subtract(target.getEyePosition()), 0.2, 20, -1);
			notice(player, "Drained " + drained + " energy (" + (int) stored(player) + "/"
					+ (int) capacity(player) + " stored).");
			MutationManager.award(player, gene, "drain", 2);
			MutationNetwork.sync(target);
			CharacterNetwork.sync(target, 0);
			sync(player);
		}
		case ENERGY_BEAM -> {
			if (now < runtime.nextBeam)
				return;
			int cost = cost(ability);
			// Odd costs alternate the extra point between ticks
			int part = cost / 2 + (((now - runtime.heldSince) / 10) % 2 == 0 ? cost % 2 : 0);
			if (!MutationManager.spend(data, now, part, false)) {
				stopChannel(player, "Energy Beam stopped: mutation energy depleted.");
				return;
			}
			runtime.nextBeam = now + 10;
			// Beam range is 24 blocks, or 32 from level 5, scaled by config. Blocks and entities
			// on the clipped path each take 2 * scaling damage.
			double range = (level >= 5 ? 32 : 24) * CharacterConfig.d("energyPowers.rangeMultiplier");
			var trace = ShieldCombat.clipBeam(player.serverLevel(), player, player.getEyePosition(),
					MutationEffects.aim(player, range, 0.2f), 0.2f);
			MutationVisuals.emit(player, MutationVisuals.Kind.GENERATED_BEAM, player.getEyePosition(),
					trace.end().subtract(player.getEyePosition()), 0.15, 11, -1);
			if (trace.block() != null)
				MagneticConstructs.hit(player, player.serverLevel(), trace.block().getBlockPos(), (float) (2 * scaling(level)));
			if (trace.target() != null && energyDamage(player, trace.target(), (float) (2 * scaling(level))))
				MutationManager.award(player, gene, "beam", 2);
			if (((now - runtime.heldSince) / 10) % 2 == 0)
				MutationEffects.sound(player, SoundEvents.BEACON_AMBIENT, 1.8f);
		}
		default -> {
		}
		}
	}

	/**
	 * Any key that is not listed maps to overload.
	 */
	private static Ability abilityFor(String key) {
		return switch (key) {
		case "blade" -> Ability.ENERGY_BLADE;
		case "barrier" -> Ability.ENERGY_BARRIER;
		case "flight" -> Ability.ENERGY_FLIGHT;
		case "empower" -> Ability.ENERGY_EMPOWERMENT;
		default -> Ability.ENERGY_OVERLOAD;
		};
	}

	/**
	 * Removes or refreshes an effect only when the player's current instance is the one this code
	 * applied, compared by reference, so effects from other sources stay. It also reapplies when
	 * the player has a weaker effect. A stronger foreign effect is left alone. Rank n becomes
	 * amplifier n - 1, and the instance actually stored on the player is recorded.
	 */
	private static void buff(ServerPlayer player, Session session, String key, Holder<MobEffect> effect, int rank) {
		var previous = session.buffs.get(key);
		var current = player.getEffect(effect);
		if (rank == 0) {
			if (previous != null && previous == current)
				player.removeEffect(effect);
			session.buffs.remove(key);
			return;
		}
		if (current == null || current == previous || current.getAmplifier() < rank - 1) {
			player.addEffect(new MobEffectInstance(effect, 25, rank - 1, false, false, true));
			session.buffs.put(key, player.getEffect(effect));
		}
	}

	/**
	 * Does nothing unless the flag was on. The cooldown starts from the moment of stopping and
	 * uses the absorption level for overload and empower and the manipulation level for the other
	 * forms.
	 */
	private static void stop(ServerPlayer player, String flag, Ability ability) {
		Session session = SESSIONS.get(player);
		if (session == null || !session.active.remove(flag))
			return;
		MutationData data = MutationData.of(player);
		data.cooldown(ability, MutationManager.now(player)
				+ 20L * ability.cooldown(data.level(
						ability == Ability.ENERGY_OVERLOAD || ability == Ability.ENERGY_EMPOWERMENT
								? Mutation.ENERGY_ABSORPTION : Mutation.ENERGY_MANIPULATION)));
		if (flag.equals("flight")) {
			MutationFlight.release(player, MutationFlight.Source.ENERGY);
		}
		if (ability == Ability.ENERGY_BARRIER) {
			// A shield visual with duration 0 is sent when the barrier ends.
			MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_SHIELD, 1.25, 0);
		}
		updateBuffs(player, session);
		notice(player, ability.title + " off.");
		MutationEffects.sound(player, SoundEvents.BEACON_DEACTIVATE, 1.6f);
		sync(player);
	}

	/**
	 * Restores flight settings saved in a compound tag. Creative and spectator
	 * players keep their own flight permissions, but flying speed is always restored. The saved
	 * tag is removed, so this runs once per save.
	 */
	public static void restoreFlight(ServerPlayer player) {
		MutationData data = MutationData.of(player);
		if (!data.tag.contains("energyFlightRestore", Tag.TAG_COMPOUND))
			return;
		var old = data.tag.getCompound("energyFlightRestore");
		if (!player.isCreative() && !player.isSpectator()) {
			player.getAbilities().mayfly = old.getBoolean("mayfly");
			player.getAbilities().flying = player.getAbilities().mayfly && old.getBoolean("flying");
		}
		player.getAbilities().setFlyingSpeed(old.getFloat("speed"));
		data.tag.remove("energyFlightRestore");
		player.onUpdateAbilities();
	}

	/**
	 * EnergyMobility is cleared even when no Session exists. Stopping each form starts its
	 * cooldown. Leftover buffs are removed only if they are still this code's instances, and the
	 * session is dropped last so stop can still find it.
	 */
	public static void clear(ServerPlayer player) {
		EnergyMobility.clear(player);
		Session session = SESSIONS.get(player);
		if (session == null)
			return;
		for (String flag : new ArrayList<>(session.active)) {
			stop(player, flag, abilityFor(flag));
		}
		for (var entry : session.buffs.entrySet()) {
			var holder = entry.getKey().equals("strength") ? MobEffects.DAMAGE_BOOST
					: entry.getKey().equals("speed") ? MobEffects.MOVEMENT_SPEED : MobEffects.DAMAGE_RESISTANCE;
			if (player.getEffect(holder) == entry.getValue())
				player.removeEffect(holder);
		}
		CharacterProgression.modifier(player, Attributes.KNOCKBACK_RESISTANCE, "energy_form", 0.0,
				AttributeModifier.Operation.ADD_VALUE);
		SESSIONS.remove(player);
	}

	/**
	 * Iterates over a copy so shots can be removed in the loop. A bolt moves 1.5 blocks per tick
	 * since born, and each pass traces from 3 blocks behind the tip to the tip. Example: born 100,
	 * now 104, range 30 gives tip 6 and trace 3 to 6. At now 100 the tip is 0, so that shot is
	 * skipped.
	 */
	private static void advanceShots(ServerPlayer player, long now) {
		for (Shot shot : new ArrayList<>(SHOTS)) {
			if (shot.owner != player)
				continue;
			if (player.level().dimension() != shot.dimension || !player.isAlive() || player.hasDisconnected()
					|| !MutationData.of(player).owns(shot.gene)) {
				SHOTS.remove(shot);
				continue;
			}
			double traveled = Math.min(shot.range, (now - shot.born) * 1.5);
			if (traveled <= 0)
				continue;
			Vec3 tail = shot.origin.add(shot.direction.scale(Math.max(0, (now - shot.born - 2) * 1.5)));
			var trace = MutationEffects.trace(player, tail,
					shot.origin.add(shot.direction.scale(traveled)), target -> MutationEffects.eligible(player, target),
					0.18f);
			// A shield on the path absorbs the bolt before any entity or block is damaged.
			var shield = ShieldCombat.intercept(player.serverLevel(), player, tail, trace.end(), 0.18f, false);
			if (shield != null) {
				ShieldCombat.impact(shield);
				SHOTS.remove(shot);
				MutationVisuals.emit(player, MutationVisuals.Kind.GENERATED_BOLT, tail,
						shield.point().subtract(tail), 0.18, 3, -1);
				continue;
			}
			MutationVisuals.emit(player, MutationVisuals.Kind.GENERATED_BOLT, tail,
					trace.end().subtract(tail), 0.18, 3, -1);
			// A bolt that reaches its range is removed, but its final segment can still hit.
			if (traveled >= shot.range)
				SHOTS.remove(shot);
			if (trace.impacted()) {
				SHOTS.remove(shot);
				if (trace.block() != null)
					MagneticConstructs.hit(player, player.serverLevel(), trace.block().getBlockPos(), shot.damage);
				MutationVisuals.emit(player, MutationVisuals.Kind.ENERGY_PULSE, trace.end(), Vec3.ZERO, 0.4, 9, -1);
				if (trace.target() != null && energyDamage(player, trace.target(), shot.damage)) {
					MutationEffects.push(trace.target(), shot.direction, 0.2, 0.03);
					MutationManager.award(player, shot.gene, "projectile", 3);
				}
			}
		}
	}

	/**
	 * While the barrier is up, damage that does not bypass invulnerability is cut to 40%, or to
	 * 30% from level 5. High priority makes this run before normal-priority handlers.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void shield(LivingIncomingDamageEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (active(player, "barrier") && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
				int level = MutationData.of(player).level(Mutation.ENERGY_MANIPULATION);
				event.setAmount(event.getAmount() * (level >= 5 ? 0.30F : 0.40F));
				ShieldCombat.resistedHit(player, ShieldCombat.Kind.ENERGY, event.getSource());
				MutationManager.award(player, Mutation.ENERGY_MANIPULATION, "shield", 2);
			}
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void absorb(LivingDamageEvent.Pre event) {
		// Self-inflicted hits, non-mutants, zero damage and invulnerability-bypassing sources are
		// ignored. Hits from other players are ignored unless PvP absorption is allowed.
		if (!(event.getEntity() instanceof ServerPlayer player) || event.getNewDamage() <= 0.0f
				|| event.getSource().getEntity() == player || !MutationData.of(player).mutant()
				|| event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return;
		}
		if (event.getSource().getEntity() instanceof ServerPlayer
				&& !CharacterConfig.b("energyPowers.allowPvPAbsorption")) {
			return;
		}
		int level = MutationData.of(player).level(Mutation.ENERGY_ABSORPTION);
		if (level == 0)
			return;
		boolean explicit = compatible(event.getSource(), player);
		boolean channel = MutationRuntime.of(player).held == Ability.ABSORB_ENERGY;
		boolean directMelee = event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.LivingEntity
				&& event.getSource().is(DamageTypes.PLAYER_ATTACK)
				|| event.getSource().is(DamageTypes.MOB_ATTACK);
		// Energy hits use the efficiency fraction for the level, melee uses the kinetic fraction,
		// and other damage gives 0. Levels above 5 use the level-5 values.
		double fraction = explicit ? CharacterConfig.d("absorption.efficiencyLevel" + Math.min(5, level))
				: directMelee ? CharacterConfig.d("absorption.kineticLevel" + Math.min(5, level)) : 0.0;
		// Only while the Absorb Energy channel is held is damage captured and converted. The gain
		// is capped by free capacity and by any active area budget. lastAbsorb is updated even
		// when nothing was gained.
		if (channel && fraction > 0) {
			double intakeLimit = CharacterConfig.d("absorption.intakeHpLevel" + Math.min(5, level));
			double captured = CharacterRules.prevent(event.getNewDamage(), fraction, intakeLimit);
			event.setNewDamage((float) (event.getNewDamage() - captured));
			double gained = Math.min(capacity(player) - stored(player),
					captured * CharacterConfig.d("absorption.conversionRate"));
			double[] budget = CAPTURE_BUDGET.get();
			if (budget != null) {
				gained = Math.min(gained, budget[0]);
				budget[0] -= gained;
			}
			stored(player, stored(player) + gained);
			MutationData.of(player).tag.putLong("lastAbsorb", MutationManager.now(player));
			MutationVisuals.follow(player, MutationVisuals.Kind.ENERGY_INTAKE, 0.7, 10);
			if (gained > 0) {
				MutationManager.award(player, Mutation.ENERGY_ABSORPTION, "capture", 3);
				notice(player, "Absorbed +" + (int) Math.ceil(gained) + " energy (" + (int) stored(player)
						+ "/" + (int) capacity(player) + " stored).");
				MutationEffects.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f);
			}
			sync(player);
		} else if (explicit && level >= 3 && !channel) {
			event.setNewDamage(event.getNewDamage() * 0.85f);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void blade(LivingIncomingDamageEvent event) {
		if (event.getSource().getEntity() instanceof ServerPlayer player
				&& event.getSource().is(DamageTypes.PLAYER_ATTACK) && active(player, "blade")) {
			// Blade adds up to 4 damage to player attacks, scaled by the attack charge.
			event.setAmount(event.getAmount() + 4.0F * CombatTraining.attackCharge(player));
			MutationVisuals.at(player, MutationVisuals.Kind.ENERGY_PULSE, event.getEntity().getBoundingBox().getCenter(),
					0.3, 6);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			clear(player);
			// Queued bolts would otherwise wait for a tick that never comes, so they are dropped
			// here.
			SHOTS.removeIf(shot -> shot.owner == player);
		}
	}

	@SubscribeEvent
	public static void died(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			clear(player);
			SHOTS.removeIf(shot -> shot.owner == player);
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Static state outlives a server stop within the same process, so all three collections
		// are emptied.
		SESSIONS.clear();
		SHOTS.clear();
		LEGACY_ENERGY.clear();
	}
}
