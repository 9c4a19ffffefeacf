/*
 * Grants flight to players from several mutation sources at once and hands back their own flight
 * abilities when the last source lets go. grant and release keep a per-player State holding the
 * pre-flight abilities and one speed per source, and the flight speed is always the highest of
 * those speeds. The pre-flight values are also saved in the mutation tag, so restoreOnLogin can
 * undo flight after the in-memory maps are lost. Each tick, touchdown tracks an airborne session,
 * and tickLanding turns a landing into a visual. Death and server stop drop the tracked state.
 */
package net.mcreator.xgene.mutation;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MutationFlight {
	/**
	 * Tag key for the pre-flight mayfly, flying and speed; it is written on the first grant and
	 * removed when flight is handed back.
	 */
	private static final String RESTORE = "mutationFlightRestore";

	enum Source {
		MAGNETIC,
		PSYCHIC,
		SOLAR,
		ENERGY,
		WEATHER
	}
	private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
	private static final Map<ServerPlayer, Airborne> AIRBORNE = new WeakHashMap<>();

	/**
	 * One session from leaving the ground to touchdown. last is the previous tick's position, and
	 * descent is a decaying measure of recent drop that sets the landing radius.
	 */
	private static final class Airborne {
		final ResourceKey<Level> dimension;
		Source source;
		Vec3 last;
		double descent;
		Airborne(ServerPlayer player, Source source) {
			this.source = source;
			this.dimension = player.level().dimension();
			this.last = player.position();
		}
	}
	record Landing(Source source, Vec3 point, Vec3 drift, double radius) {}
	private static final class State {
		final EnumMap<Source, Float> sources = new EnumMap<>(Source.class);
		final boolean mayfly;
		final boolean flying;
		final float speed;
		State(ServerPlayer player) {
			Abilities abilities = player.getAbilities();
			this.mayfly = abilities.mayfly;
			this.flying = abilities.flying;
			this.speed = abilities.getFlyingSpeed();
		}
	}

	/**
	 * Repeated grants for a source only update its speed, and assistLift lifts the player only
	 * when the source is new. Example: MAGNETIC at 0.05 and SOLAR at 0.08 give a flight speed of
	 * 0.08.
	 */
	static void grant(ServerPlayer player, Source source, float speed, boolean assistLift) {
		State state = STATES.get(player);
		if (state == null) {
			state = new State(player);
			STATES.put(player, state);
			CompoundTag restore = new CompoundTag();
			restore.putBoolean("mayfly", state.mayfly);
			restore.putBoolean("flying", state.flying);
			restore.putFloat("speed", state.speed);
			MutationData.of(player).tag.put(RESTORE, restore);
		}
		boolean first = state.sources.put(source, speed) == null;
		Abilities abilities = player.getAbilities();
		float target = Collections.max(state.sources.values());
		// The client is updated only when mayfly, speed or lift changes, so repeated identical
		// calls send nothing.
		boolean changed = !abilities.mayfly || abilities.getFlyingSpeed() != target || first && assistLift && !abilities.flying;
		abilities.mayfly = true;
		abilities.setFlyingSpeed(target);
		if (first && assistLift) abilities.flying = true;
		if (changed) player.onUpdateAbilities();
		if (abilities.flying) player.resetFallDistance();
	}

	static void release(ServerPlayer player, Source source) {
		State state = STATES.get(player);
		// Releasing a source that was never granted does nothing. Releasing SOLAR from the example
		// leaves speed 0.05. Releasing the last source restores the saved abilities and drops both
		// the State and the saved tag.
		if (state != null && state.sources.remove(source) != null) if (!state.sources.isEmpty()) {
			float target = Collections.max(state.sources.values());
			player.getAbilities().mayfly = true;
			player.getAbilities().setFlyingSpeed(target);
			player.onUpdateAbilities();
		} else {
			restore(player, state.mayfly, state.flying, state.speed);
			STATES.remove(player);
			MutationData.of(player).tag.remove(RESTORE);
		}
	}

	static void clear(ServerPlayer player) {
		AIRBORNE.remove(player);
		State state = STATES.remove(player);
		if (state != null) {
			restore(player, state.mayfly, state.flying, state.speed);
			MutationData.of(player).tag.remove(RESTORE);
		}
	}

	/**
	 * Relies on the persisted copy, because the in-memory State may be gone after a restart.
	 */
	static void restoreOnLogin(ServerPlayer player) {
		AIRBORNE.remove(player);
		MutationData data = MutationData.of(player);
		if (!data.tag.contains(RESTORE, Tag.TAG_COMPOUND)) return;
		CompoundTag restore = data.tag.getCompound(RESTORE);
		restore(player, restore.getBoolean("mayfly"), restore.getBoolean("flying"), restore.getFloat("speed"));
		data.tag.remove(RESTORE);
		STATES.remove(player);
	}

	/**
	 * Creative and spectator players keep their own mayfly and flying, and only their speed is
	 * restored. flying is never left true without mayfly.
	 */
	private static void restore(ServerPlayer player, boolean mayfly, boolean flying, float speed) {
		Abilities abilities = player.getAbilities();
		if (!player.isCreative() && !player.isSpectator()) {
			abilities.mayfly = mayfly;
			abilities.flying = mayfly && flying;
		}
		abilities.setFlyingSpeed(speed);
		player.resetFallDistance();
		player.onUpdateAbilities();
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) clear(player);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		STATES.clear();
		AIRBORNE.clear();
	}

	static boolean awaitingTouchdown(ServerPlayer player) {
		return AIRBORNE.containsKey(player);
	}

	static boolean owned(ServerPlayer player) {
		return STATES.containsKey(player);
	}

	static Landing touchdown(ServerPlayer player) {
		Airborne session = AIRBORNE.get(player);
		State state = STATES.get(player);
		// There is nothing to track without an open session or flight under a granted source.
		// Riding, gliding, liquid, death or spectator mode cancel a session with no landing.
		if (session == null && (state == null || !player.getAbilities().flying)) return null;
		if (!player.isAlive() || player.isSpectator() || player.isPassenger() || player.isFallFlying() || player.isInWaterOrBubble() || player.isInLava()) {
			AIRBORNE.remove(player);
			return null;
		}
		Vec3 position = player.position();
		// A dimension change, or a move of more than 12 blocks in one tick (144 is 12 squared),
		// counts as a jump rather than flight.
		if (session != null && (session.dimension != player.level().dimension() || session.last.distanceToSqr(position) > 144)) {
			AIRBORNE.remove(player);
			session = null;
		}
		if (player.onGround()) {
			AIRBORNE.remove(player);
			if (session == null) return null;
			Vec3 delta = position.subtract(session.last);
			double descent = Math.max(session.descent, -delta.y);
			Vec3 drift = new Vec3(delta.x, 0.0, delta.z);
			if (drift.lengthSqr() > 1.0) drift = drift.normalize();
			// Example: descent 0.35 gives radius 1.7 + 0.5 × 1.05 = 2.225, and any descent of 0.7
			// or more caps the radius at 2.75.
			return new Landing(session.source, position, drift, 1.7 + Math.min(1.0, descent / 0.7) * 1.05);
		}
		if (state != null && player.getAbilities().flying) {
			// The landing effect follows the fastest source. A session opens only when the
			// bounding box moved 0.24 down is clear, so flying just above the ground never starts
			// one.
			Source current = Collections.max(state.sources.entrySet(), Map.Entry.comparingByValue()).getKey();
			if (session != null) session.source = current;
			else if (player.level().noCollision(player, player.getBoundingBox().move(0.0, -0.24, 0.0))) AIRBORNE.put(player, new Airborne(player, current));
		}
		if (session != null) {
			// Keeps the larger of this tick's drop and 70% of the previous value. Dropping 1.0 in
			// one tick and then stopping still reads 0.7 on the next tick.
			session.descent = Math.max(Math.max(0.0, session.last.y - position.y), session.descent * 0.7);
			session.last = position;
		}
		return null;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tickLanding(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		FlightNetwork.update(player);
		Landing landing = touchdown(player);
		if (landing == null || player.isInvisible()) return;
		MutationVisuals.Kind kind = switch (landing.source()) {
			case SOLAR -> MutationVisuals.Kind.SOLAR_TOUCHDOWN;
			case WEATHER -> MutationVisuals.Kind.WIND_TOUCHDOWN;
			default -> MutationVisuals.Kind.FLIGHT_TOUCHDOWN;
		};
		MutationVisuals.emit(player, kind, landing.point(), landing.drift(), landing.radius(), 12, player.getId());
	}
}
