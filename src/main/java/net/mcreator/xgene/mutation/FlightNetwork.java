/*
 * Mirrors each player's powered-flight pose to clients. update builds a State snapshot, sends it
 * to the player and trackers only when it differs from the last one sent, and stores that snapshot
 * in ACTIVE. New trackers get the current state on StartTracking. register must run first, because
 * until then channel is null and all sends are skipped.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.client.FlightAnimation;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "xgene")
public final class FlightNetwork {
	private FlightNetwork() {}
	public record State(ResourceKey<Level> dimension, int entity, FlightStyle style, boolean powered, boolean flying, boolean boosted) {}
	private static final Map<ServerPlayer, State> ACTIVE = new WeakHashMap<>();
	private static PayloadChannel channel;
	static void register(PayloadChannel packetChannel) {
		channel = packetChannel;
		// The writer and the reader must handle the fields in the same order.
		channel.registerClientbound(State.class, 32,
				(state, buffer) -> {buffer.writeResourceLocation(state.dimension.location()); buffer.writeVarInt(state.entity); buffer.writeEnum(state.style); buffer.writeBoolean(state.powered); buffer.writeBoolean(state.flying); buffer.writeBoolean(state.boosted);},
				buffer -> new State(ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()), buffer.readVarInt(), buffer.readEnum(FlightStyle.class), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean()),
				(state, context) -> FlightAnimation.accept(state));
	}
	private static State state(ServerPlayer player, boolean powered) {
		// Flying and boosted are true only for a powered player, and boosted also needs actual
		// flight plus sprinting or a weather boost.
		boolean flying = powered && player.getAbilities().flying;
		return new State(player.level().dimension(), player.getId(), MutationData.of(player).flightStyle(), powered, flying,
				flying && (player.isSprinting() || WeatherPowers.flightBoosted(player)));
	}
	private static boolean powered(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator() && MutationFlight.owned(player);
	}
	static void update(ServerPlayer player) {
		if (channel == null || player instanceof FakePlayer) return;
		boolean powered = powered(player);
		State previous = ACTIVE.get(player);
		// An unpowered player who was never sent a state needs nothing. One who was gets a single
		// unpowered state so clients can stop the pose, and then the entry is removed.
		if (!powered && previous == null) return;
		State next = state(player, powered);
		if (next.equals(previous)) return;
		if (powered) ACTIVE.put(player, next); else ACTIVE.remove(player);
		channel.sendTrackingAndSelf(player, next);
	}
	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		// Sends directly to the new viewer, because earlier broadcasts did not reach it.
		if (channel != null && event.getEntity() instanceof ServerPlayer viewer && !(viewer instanceof FakePlayer)
				&& event.getTarget() instanceof ServerPlayer flyer && !(flyer instanceof FakePlayer)
				&& powered(flyer)) channel.sendToPlayer(viewer, state(flyer, true));
	}
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {ACTIVE.remove(event.getEntity());}
	@SubscribeEvent public static void stopped(ServerStoppedEvent event) {ACTIVE.clear();}
}
