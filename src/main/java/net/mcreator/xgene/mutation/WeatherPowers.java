/*
 * Runs the Weather Manipulation mutation on the server. It checks each ability press, runs the
 * chosen effect, and charges energy and cooldown only when the effect fires. Each player has a
 * Session in a weak map that holds the Wind Flight upkeep time, the Cyclone Shield and Jetstream
 * expiry times, and the dimension the session began in. The per-tick handler pays flight upkeep,
 * refreshes flight speed and drops the session once nothing is running. Logout, dimension change,
 * death and server stop all go through clear, which removes the toggle, the flight grant, the
 * session and the player's weather zones.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class WeatherPowers {
	/**
	 * Keys are held weakly, so an entry can vanish once a player object is otherwise unreachable;
	 * clear and stopped still remove entries explicitly rather than relying on that.
	 */
	private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();

	private static final class Session {
		/**
		 * Tick timestamps on the MutationManager.now clock: the next upkeep charge, and the points
		 * when the shield and the jet boost expire.
		 */
		long nextPayment, shieldUntil, jetUntil;
		/**
		 * Recorded only when the session is created; tick tears everything down if the player is
		 * later found in a different dimension.
		 */
		ResourceKey<Level> dimension;
	}

	private WeatherPowers() {
	}

	/**
	 * Creates a session lazily, so read-only checks elsewhere use SESSIONS.get to avoid creating
	 * empty sessions.
	 */
	private static Session session(ServerPlayer player) {
		return SESSIONS.computeIfAbsent(player, ignored -> {
			Session session = new Session();
			session.dimension = player.level().dimension();
			return session;
		});
	}

	public static boolean sustained(ServerPlayer player) {
		return MutationRuntime.of(player).toggled.contains(Mutation.WEATHER_MANIPULATION) || WeatherZones.maintained(player);
	}

	/**
	 * Being toggled is not enough: if the mutant flag or the ability's availability is lost, this
	 * turns false and the next tick clears the toggle.
	 */
	static boolean windFlight(ServerPlayer player) {
		MutationData data = MutationData.of(player);
		return player.isAlive() && !player.isSpectator() && data.mutant() && Ability.WEATHER_WIND_FLIGHT_TOGGLE.available(data, Mutation.WEATHER_MANIPULATION) && MutationRuntime.of(player).toggled.contains(Mutation.WEATHER_MANIPULATION);
	}

	static boolean flightBoosted(ServerPlayer player) {
		Session session = SESSIONS.get(player);
		return session != null && session.jetUntil > MutationManager.now(player) && windFlight(player);
	}

	/**
	 * The checks run in a fixed order so the player gets the first relevant message: turning off
	 * the toggle, Omega requirement, unlock level, cooldown, then energy. Turning off an active
	 * toggle skips every later check.
	 */
	static void input(ServerPlayer player, Ability ability) {
		MutationData data = MutationData.of(player);
		int level = data.level(Mutation.WEATHER_MANIPULATION);
		long now = MutationManager.now(player);
		// Ineligible presses return silently, with no message and no charge.
		if (!WeatherSettings.handles(ability) || !data.mutant() || data.selected() != Mutation.WEATHER_MANIPULATION || !player.isAlive() || player.isSpectator() || !data.owns(Mutation.WEATHER_MANIPULATION))
			return;

		// Wind Flight is a toggle: pressing it while active turns it off.
		if (ability == Ability.WEATHER_WIND_FLIGHT_TOGGLE && MutationRuntime.of(player).toggled.remove(Mutation.WEATHER_MANIPULATION)) {
			MutationFlight.release(player, MutationFlight.Source.WEATHER);
			Session closing = SESSIONS.get(player);
			if (closing != null)
				closing.jetUntil = 0L;
			notice(player, "Wind Flight off.");
			MutationNetwork.sync(player);
			return;
		}
		if (WeatherSettings.omegaOnly(ability) && data.classification(Mutation.WEATHER_MANIPULATION) != MutationClassification.OMEGA) {
			notice(player, "Omega Tempest requires Omega Weather Manipulation.");
			return;
		}
		if (!ability.available(data, Mutation.WEATHER_MANIPULATION)) {
			notice(player, ability.title + " unlocks at mastery " + ability.unlockLevel() + ".");
			return;
		}
		if (now < data.readyAt(ability)) {
			notice(player, ability.title + " is on cooldown.");
			return;
		}
		int cost = WeatherSettings.integer(ability, "energy");
		if (data.energy() < cost) {
			notice(player, ability.title + " needs " + cost + " mutation energy.");
			return;
		}
		if (ability == Ability.WEATHER_WIND_FLIGHT_TOGGLE) {
			// The upfront cost and one second of upkeep are checked separately, not added
			// together: with cost 10 and 2.5 per second, the player needs at least 10 and at least
			// 3 energy, not 13.
			if (data.energy() < Math.ceil(CharacterConfig.d("weather.windFlightEnergyPerSecond"))) {
				notice(player, "Wind Flight needs energy for its upkeep.");
				return;
			}
			// Unlike other abilities, the toggle is charged at once. The first upkeep charge comes
			// 20 ticks later, so the player is not billed twice on the same tick.
			MutationManager.spend(data, now, cost, true);
			data.cooldown(ability, now + 20L * ability.cooldown(level));
			MutationRuntime.of(player).toggled.add(Mutation.WEATHER_MANIPULATION);
			session(player).nextPayment = now + 20L;
			// Grants flight right away instead of waiting for the next tick handler.
			updateFlight(player, now);
			castFeedback(player, ability, "Wind Flight active. Double-tap Jump to take off.");
			return;
		}
		// Energy and cooldown are charged only once the effect actually fires; a blocked cast
		// costs nothing and awards no training progress.
		boolean[] succeeded = {false};
		// perform runs inside the energy budget capture for this cost; a one-element array carries
		// its result out of the lambda.
		EnergyPowers.captureBudgetRemaining(cost, () -> succeeded[0] = perform(player, ability, level, now));
		if (!succeeded[0])
			return;
		MutationManager.spend(data, now, cost, true);
		data.cooldown(ability, now + 20L * ability.cooldown(level));
		MutationManager.award(player, Mutation.WEATHER_MANIPULATION, ability.name(), 2);
		// perform has already flipped the weatherHeating flag, so the message names the mode that
		// was just cast.
		castFeedback(player, ability, ability == Ability.WEATHER_THERMAL_FRONT ? "Thermal Front: " + (data.tag.getBoolean("weatherHeating") ? "heating" : "cooling") : ability.title + " cast.");
	}

	/**
	 * Runs the ability effect. @return whether it actually happened. A blocked cast returns false so
	 * the caller charges nothing.
	 */
	private static boolean perform(ServerPlayer player, Ability ability, int level, long now) {
		// Aim range is at least 1. Razor Gale uses its own radius as the beam width, with a
		// minimum of 0.05; every other ability uses a width of 0.3.
		MutationEffects.Trace trace = MutationEffects.aim(player, Math.max(1D, WeatherSettings.range(ability)), ability == Ability.WEATHER_RAZOR_GALE ? (float) Math.max(0.05D, WeatherSettings.radius(ability)) : 0.3F);
		Vec3 point = trace.target() != null ? trace.target().position() : trace.end();
		// When nothing was hit, the end point is lowered to the caster's height so area effects
		// are not placed in mid-air.
		if (trace.target() == null && trace.block() == null)
			point = new Vec3(point.x, player.getY(), point.z);
		double radius = WeatherSettings.radius(ability);
		float damage = (float) WeatherSettings.damage(ability, level);
		Vec3 look = new Vec3(player.getLookAngle().x, 0D, player.getLookAngle().z).normalize();
		switch (ability) {
			case WEATHER_WIND_PULSE, WEATHER_SNOW_FLURRY -> {
				// Only cone targets up to the zone target cap are considered, and each still has
				// to pass the beam-width test below.
				for (LivingEntity victim : MutationEffects.cone(player, WeatherSettings.range(ability)).stream().limit(CharacterConfig.i("weather.maxTargetsPerZone")).toList()) {
					Vec3 offset = victim.getBoundingBox().getCenter().subtract(player.getEyePosition());
					// Perpendicular distance from the look line, using the unit-length look
					// vector. With look (0,0,1) and offset (0,3,4) the projection is 4, the
					// remainder is (0,3,0) with squared length 9, so a radius of 2 excludes it.
					// Wind Pulse pushes each hit victim away at 0.55 with a 0.1 lift.
					if (offset.subtract(player.getLookAngle().scale(offset.dot(player.getLookAngle()))).lengthSqr() <= radius * radius) {
						damage(player, victim, ability == Ability.WEATHER_SNOW_FLURRY ? "cold" : "wind", damage);
						if (ability == Ability.WEATHER_SNOW_FLURRY)
							cold(victim, Math.max(20, WeatherSettings.ticks(ability)), 0);
						else
							motion(victim, victim.position().subtract(player.position()).normalize().scale(0.55D).add(0D, 0.1D, 0D));
					}
				}
				WeatherNetwork.effect(player, ability == Ability.WEATHER_SNOW_FLURRY ? WeatherNetwork.FxKind.COLD : WeatherNetwork.FxKind.WIND, player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(WeatherSettings.range(ability))), 15);
				// Succeeds and is charged even when no victim was in the beam.
				return true;
			}
			case WEATHER_RAZOR_GALE -> {
				MutationEffects.Trace beam = ShieldCombat.clipBeam(player.serverLevel(), player, player.getEyePosition(), trace, (float) Math.max(0.05D, radius));
				if (beam.target() != null)
					damage(player, beam.target(), "wind", damage);
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.BLADE, player.getEyePosition(), beam.end(), 12);
				return true;
			}
			// Needs an aimed target. Thunderbolt strikes only that target; Skybreaker strikes
			// everyone within radius of the point, which here is the target's position.
			case WEATHER_THUNDERBOLT, WEATHER_SKYBREAKER -> {
				if (trace.target() == null) {
					notice(player, "Aim at an enemy for " + ability.title + ".");
					return false;
				}
				if (ability == Ability.WEATHER_THUNDERBOLT)
					lightning(player, trace.target(), damage);
				else
					for (LivingEntity victim : targets(player, point, radius))
						lightning(player, victim, damage);
			}
			// Chain Lightning jumps at most chainTargets times. Damage falls by 0.8 per hop, so 10
			// becomes 10, 8, then 6.4. The hit list keeps the chain from striking the same entity
			// twice.
			case WEATHER_CHAIN_LIGHTNING -> {
				if (trace.target() == null) {
					notice(player, "No chain-lightning target in range.");
					return false;
				}
				List<LivingEntity> hit = new ArrayList<>();
				LivingEntity current = trace.target();
				Vec3 from = player.getEyePosition();
				for (int index = 0; index < CharacterConfig.i("weather.chainTargets") && current != null; index++) {
					ShieldCombat.Contact blocked = ShieldCombat.intercept(player.serverLevel(), player, from, current.getBoundingBox().getCenter(), 0.2F, true);
					// A shield between hops ends the chain at the contact point; the cast still
					// counts as successful.
					if (blocked != null) {
						ShieldCombat.impact(blocked);
						WeatherNetwork.effect(player, WeatherNetwork.FxKind.LIGHTNING, from, blocked.point(), 10);
						break;
					}
					hit.add(current);
					damage(player, current, "lightning", damage * (float) Math.pow(0.8D, index));
					WeatherNetwork.effect(player, WeatherNetwork.FxKind.LIGHTNING, from, current.getBoundingBox().getCenter(), 10);
					from = current.getBoundingBox().getCenter();
					// A null result ends the loop early; the search radius is at least 1.
					current = MutationEffects.nearestChainTarget(player, current, hit, Math.max(1D, radius));
				}
			}
			case WEATHER_TAILWIND -> {
				MutationEffects.effect(player, MobEffects.MOVEMENT_SPEED, WeatherSettings.ticks(ability), 1);
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.WIND, player.position(), player.position().add(0D, 2D, 0D), 20);
			}
			case WEATHER_UPDRAFT -> {
				for (LivingEntity victim : targets(player, point, radius))
					motion(victim, new Vec3(0D, 0.65D, 0D));
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.WIND, point, point.add(0D, 7D, 0D), 20);
			}
			case WEATHER_DOWNBURST -> {
				// Only victims that are off the ground and out of water count. If none qualify,
				// the cast fails and nothing is charged.
				boolean hit = false;
				for (LivingEntity victim : targets(player, point, radius))
					if (!victim.onGround() && !victim.isInWaterOrBubble()) {
						hit = true;
						damage(player, victim, "pressure", damage);
						motion(victim, new Vec3(0D, -0.8D, 0D));
					}
				if (!hit) {
					notice(player, "Downburst needs an airborne enemy.");
					return false;
				}
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.WIND, point.add(0D, 7D, 0D), point, 15);
			}
			case WEATHER_CYCLONE_SHIELD -> {
				session(player).shieldUntil = now + WeatherSettings.ticks(ability);
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.SHIELD, player.position(), player.position().add(0D, 2D, 0D), 20);
			}
			case WEATHER_JETSTREAM -> {
				// Jetstream needs Wind Flight already active; the speed is refreshed at once so
				// the multiplier applies this tick.
				if (!windFlight(player)) {
					notice(player, "Activate Wind Flight with Sneak + G first.");
					return false;
				}
				session(player).jetUntil = now + WeatherSettings.ticks(ability);
				updateFlight(player, now);
			}
			case WEATHER_CLEAR_SKIES -> {
				// Fails without charge when there is no weaker zone to clear.
				int cleared = WeatherZones.clearWeaker(player, player.position(), radius, level);
				if (cleared == 0) {
					notice(player, "No weaker local weather to clear.");
					return false;
				}
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.CLEAR, player.position(), player.position().add(0D, 8D, 0D), 20);
				notice(player, "Cleared " + cleared + " local weather zone(s).");
			}
			// Every remaining ability creates a local weather zone, subject to the player's zone
			// limit.
			default -> {
				if (!WeatherZones.canCreate(player)) {
					notice(player, "Your local weather-zone limit has been reached.");
					return false;
				}
				WeatherZones.Kind kind = switch (ability) {
					case WEATHER_RAINMAKER -> WeatherZones.Kind.RAIN;
					case WEATHER_FOG_SHROUD -> WeatherZones.Kind.FOG;
					case WEATHER_HAILSTORM -> WeatherZones.Kind.HAIL;
					case WEATHER_TORNADO -> WeatherZones.Kind.TORNADO;
					case WEATHER_THUNDERHEAD -> WeatherZones.Kind.THUNDERHEAD;
					case WEATHER_BLIZZARD -> WeatherZones.Kind.BLIZZARD;
					case WEATHER_HURRICANE_RING -> WeatherZones.Kind.HURRICANE;
					case WEATHER_OMEGA_TEMPEST -> WeatherZones.Kind.TEMPEST;
					case WEATHER_PRESSURE_BIND -> WeatherZones.Kind.PRESSURE;
					case WEATHER_FLASH_FLOOD -> WeatherZones.Kind.FLOOD;
					case WEATHER_STORM_DASH -> WeatherZones.Kind.DASH;
					// Thermal Front alternates. The flag starts false, so the first cast makes a
					// HEAT zone and stores true; the next cast makes a COLD zone and stores false.
					case WEATHER_THERMAL_FRONT -> MutationData.of(player).tag.getBoolean("weatherHeating") ? WeatherZones.Kind.THERMAL_COLD : WeatherZones.Kind.THERMAL_HEAT;
					default -> null;
				};
				// Abilities with no zone kind fail without charge.
				if (kind == null)
					return false;
				if (kind == WeatherZones.Kind.PRESSURE && trace.target() == null) {
					notice(player, "Pressure Bind needs a target in sight.");
					return false;
				}
				// Hurricane Ring and Storm Dash are centred on the caster rather than the aimed
				// point.
				if (kind == WeatherZones.Kind.HURRICANE || kind == WeatherZones.Kind.DASH)
					point = player.position();
				if (WeatherZones.create(player, kind, ability, point, look, kind == WeatherZones.Kind.PRESSURE ? trace.target().getUUID() : null) == null)
					return false;
				// The heating flag is written only after the zone exists, so a failed cast does
				// not flip the mode.
				if (ability == Ability.WEATHER_THERMAL_FRONT)
					MutationData.of(player).tag.putBoolean("weatherHeating", kind == WeatherZones.Kind.THERMAL_HEAT);
				// Storm Dash launches the caster forward and sets movementExcludedUntil 25 ticks
				// ahead.
				if (kind == WeatherZones.Kind.DASH) {
					motion(player, player.getLookAngle().scale(0.95D).add(0D, 0.12D, 0D));
					MutationRuntime.of(player).movementExcludedUntil = now + 25L;
				}
			}
		}
		return true;
	}

	/**
	 * Collects entities in a cube around the point, then keeps those inside the sphere that are
	 * eligible and in line of sight. They are sorted nearest first and capped at
	 * maxTargetsPerZone.
	 */
	static List<LivingEntity> targets(ServerPlayer player, Vec3 point, double radius) {
		return player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(radius), victim -> MutationEffects.eligible(player, victim) && victim.distanceToSqr(point) <= radius * radius && player.hasLineOfSight(victim)).stream().sorted(Comparator.comparingDouble(entity -> entity.distanceToSqr(point))).limit(CharacterConfig.i("weather.maxTargetsPerZone")).toList();
	}

	/**
	 * Returns false without hurting when the amount is zero or less or the target is not eligible.
	 * The damage type is xgene:weather_<type>, and the registry lookups throw if that type is not
	 * registered.
	 */
	static boolean damage(ServerPlayer player, LivingEntity entity, String type, float amount) {
		if (amount <= 0F || !MutationEffects.eligible(player, entity))
			return false;
		ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "weather_" + type));
		return entity.hurt(new DamageSource(player.serverLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), player), amount);
	}

	/**
	 * The bolt runs from 12 blocks above the victim to its centre. If a shield crosses that line,
	 * the shield takes the impact, the victim takes no damage, and the visual stops at the contact
	 * point.
	 */
	static void lightning(ServerPlayer player, LivingEntity victim, float amount) {
		Vec3 from = victim.position().add(0D, 12D, 0D);
		Vec3 to = victim.getBoundingBox().getCenter();
		ShieldCombat.Contact blocked = ShieldCombat.intercept(player.serverLevel(), player, from, to, 0.2F, true);
		if (blocked != null) {
			ShieldCombat.impact(blocked);
			to = blocked.point();
		} else
			damage(player, victim, "lightning", amount);
		WeatherNetwork.effect(player, WeatherNetwork.FxKind.LIGHTNING, from, to, 12);
	}

	/**
	 * Players frozen by ElementalPowers are skipped. Freeze ticks grow by 25 but stop one below
	 * the freeze threshold: with a threshold of 140 and 130 current ticks, the result is min(139,
	 * 155) = 139.
	 */
	static void cold(LivingEntity entity, int duration, int amplifier) {
		if (entity instanceof ServerPlayer victim && ElementalPowers.frozen(victim))
			return;
		MutationEffects.effect(entity, MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier);
		if (entity.canFreeze())
			entity.setTicksFrozen(Math.min(entity.getTicksRequiredToFreeze() - 1, entity.getTicksFrozen() + 25));
	}

	/**
	 * The push is clamped to maximumForce, then the combined velocity is clamped to 1.5. For
	 * example, a current velocity of (1,0,0) plus a push of (1,0,0) gives (2,0,0), which is cut to
	 * 1.5. hurtMarked and the motion packet make the client apply the change.
	 */
	static void motion(Entity entity, Vec3 delta) {
		double limit = CharacterConfig.d("weather.maximumForce");
		if (delta.length() > limit)
			delta = delta.normalize().scale(limit);
		Vec3 next = entity.getDeltaMovement().add(delta);
		if (next.length() > 1.5D)
			next = next.normalize().scale(1.5D);
		entity.setDeltaMovement(next);
		entity.hurtMarked = true;
		if (entity instanceof ServerPlayer player)
			player.connection.send(new ClientboundSetEntityMotionPacket(player));
	}

	/**
	 * Speed is the base wind speed, times the Jetstream multiplier while the boost lasts, never
	 * above maxFlightSpeed.
	 */
	private static void updateFlight(ServerPlayer player, long now) {
		if (!windFlight(player)) {
			MutationFlight.release(player, MutationFlight.Source.WEATHER);
			return;
		}
		Session session = session(player);
		float speed = (float) Math.min(CharacterConfig.d("weather.maxFlightSpeed"), CharacterConfig.d("weather.windFlightSpeed") * (now < session.jetUntil ? CharacterConfig.d("weather.jetstreamMultiplier") : 1D));
		MutationFlight.grant(player, MutationFlight.Source.WEATHER, speed, false);
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		long now = MutationManager.now(player);
		MutationData data = MutationData.of(player);
		Session session = SESSIONS.get(player);
		// A dead, spectating or energy-less player, or one who no longer owns the mutation or has
		// changed dimension since the session began, loses all weather state.
		if (!player.isAlive() || player.isSpectator() || !data.mutant() || data.energy() == 0 || !data.owns(Mutation.WEATHER_MANIPULATION) || (session != null && !session.dimension.equals(player.level().dimension()))) {
			clear(player);
			return;
		}
		if (MutationRuntime.of(player).toggled.contains(Mutation.WEATHER_MANIPULATION)) {
			if (!windFlight(player)) {
				clear(player);
				return;
			}
			session = session(player);
			// Once Jetstream is no longer available, any running boost is cancelled.
			if (!Ability.WEATHER_JETSTREAM.available(data, Mutation.WEATHER_MANIPULATION))
				session.jetUntil = 0L;
			// Upkeep is paid once every 20 ticks, rounded up to whole energy. A failed payment
			// ends flight and tells the player why.
			if (now >= session.nextPayment) {
				session.nextPayment = now + 20L;
				if (!MutationManager.spend(data, now, (int) Math.ceil(CharacterConfig.d("weather.windFlightEnergyPerSecond")), false)) {
					clear(player);
					notice(player, "Wind Flight stopped: mutation energy depleted.");
					return;
				}
				MutationManager.award(player, Mutation.WEATHER_MANIPULATION, "wind_flight", 1);
				MutationNetwork.sync(player);
			}
			// Upkeep can drain energy to zero; flight stops instead of continuing free.
			if (data.energy() == 0) {
				clear(player);
				return;
			}
			updateFlight(player, now);
			// Flight particles appear every 8 ticks, only while actually flying off the ground.
			if (now % 8L == 0L && player.getAbilities().flying && !player.onGround())
				WeatherNetwork.effect(player, WeatherNetwork.FxKind.FLIGHT, player.position(), player.position().add(0D, 2D, 0D), 20);
		} else
			MutationFlight.release(player, MutationFlight.Source.WEATHER);
		if (session != null && now < session.shieldUntil && now % 10L == 0L)
			WeatherNetwork.effect(player, WeatherNetwork.FxKind.SHIELD, player.position(), player.position().add(0D, 2D, 0D), 15);
		if (data.energy() == 0)
			WeatherZones.clear(player);
		// The session is dropped once the shield, the jet boost and the flight have all ended, so
		// SESSIONS holds only active players.
		if (session != null && now >= session.shieldUntil && now >= session.jetUntil && !windFlight(player))
			SESSIONS.remove(player);
	}

	/**
	 * Runs at high priority so the reduction applies before normal-priority listeners. With a
	 * reduction of 0.4, a 10-damage projectile deals 6.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void shield(LivingIncomingDamageEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && shielded(player) && event.getSource().is(DamageTypeTags.IS_PROJECTILE))
			event.setAmount((float) (event.getAmount() * (1D - CharacterConfig.d("weather.cycloneRangedReduction"))));
	}

	/** Appends the active Wind Flight, Cyclone Shield and Jetstream to the sustained-ability list. */
	static void snapshot(ServerPlayer player, CompoundTag root) {
		// The list is delimited by commas on both sides; an empty value starts as ",", so adding
		// Wind Flight gives ",WEATHER_WIND_FLIGHT_TOGGLE,".
		String sustained = root.getString("sustainedAbilities");
		if (sustained.isEmpty())
			sustained = ",";
		if (windFlight(player))
			sustained += Ability.WEATHER_WIND_FLIGHT_TOGGLE.name() + ",";
		if (shielded(player))
			sustained += Ability.WEATHER_CYCLONE_SHIELD.name() + ",";
		Session session = SESSIONS.get(player);
		if (session != null && windFlight(player) && MutationManager.now(player) < session.jetUntil)
			sustained += Ability.WEATHER_JETSTREAM.name() + ",";
		root.putString("sustainedAbilities", sustained);
	}

	/**
	 * Uses get rather than session, so checking never creates a session. An active shield also
	 * needs energy above zero and the ability still available.
	 */
	static boolean shielded(ServerPlayer player) {
		Session session = SESSIONS.get(player);
		MutationData data = MutationData.of(player);
		return session != null && player.isAlive() && !player.isSpectator() && data.mutant() && data.energy() > 0 && Ability.WEATHER_CYCLONE_SHIELD.available(data, Mutation.WEATHER_MANIPULATION) && MutationManager.now(player) < session.shieldUntil;
	}

	/**
	 * ShieldCombat.deflect is reached only while the Cyclone Shield is up.
	 */
	static boolean deflect(ServerPlayer player, Projectile projectile, Vec3 path) {
		return shielded(player) && ShieldCombat.deflect(player, projectile, path);
	}

	static void clear(ServerPlayer player) {
		MutationRuntime.of(player).toggled.remove(Mutation.WEATHER_MANIPULATION);
		SESSIONS.remove(player);
		MutationFlight.release(player, MutationFlight.Source.WEATHER);
		WeatherZones.clear(player);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// On server stop, every session is dropped at once, without per-player teardown.
		SESSIONS.clear();
	}

	private static void notice(ServerPlayer player, String message) {
		MutationManager.hint(player, message);
	}

	private static void castFeedback(ServerPlayer player, Ability ability, String message) {
		// Skybreaker and Omega Tempest send pose 3; every other ability sends pose 0, both for 18
		// ticks.
		PsychicNetwork.pose(player, ability == Ability.WEATHER_SKYBREAKER || ability == Ability.WEATHER_OMEGA_TEMPEST ? 3 : 0, 18);
		WeatherNetwork.effect(player, WeatherNetwork.FxKind.WIND, player.getEyePosition(), player.getEyePosition().add(player.getLookAngle()), 18);
		// Thunderbolt and Skybreaker play thunder; every other cast plays the elytra sound.
		player.serverLevel().playSound(null, player.blockPosition(), ability == Ability.WEATHER_THUNDERBOLT || ability == Ability.WEATHER_SKYBREAKER ? SoundEvents.LIGHTNING_BOLT_THUNDER : SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.45F, 1.1F);
		notice(player, message);
		MutationNetwork.sync(player);
	}
}
