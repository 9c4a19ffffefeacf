/*
 * Sends phasing state and short visual effects from the server to clients over a shared payload
 * channel. register stores the channel and binds State to id 30 and Effect to id 31, each with
 * write and read steps in matching order, and hands decoded messages to the client handlers. Until
 * register runs, sync, effect and track do nothing. Fake players are always skipped.
 */
package net.mcreator.xgene.mutation;

import net.mcreator.xgene.mutation.client.PhasingClient;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "xgene")
public final class PhasingNetwork {
	private static PayloadChannel channel;

	private PhasingNetwork() {
	}

	public enum Fx {SHIFT, TOUCH, SPARK, STEP, TRAIL, REFLEX}

	public record State(ResourceKey<Level> dimension, int entity, int flags, float verticalSpeed) {
	}

	public record Effect(ResourceKey<Level> dimension, int entity, Fx kind, Vec3 origin, Vec3 end, int ticks) {
	}

	static void register(PayloadChannel payloadChannel) {
		channel = payloadChannel;
		channel.registerClientbound(State.class, 30, (message, buffer) -> {
			buffer.writeResourceLocation(message.dimension().location());
			buffer.writeVarInt(message.entity());
			// Flags go out as one byte and are read back unsigned, so only values 0 to 255 survive
			// the trip.
			buffer.writeByte(message.flags());
			buffer.writeFloat(message.verticalSpeed());
		}, buffer -> new State(
				ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
				buffer.readVarInt(),
				buffer.readUnsignedByte(),
				buffer.readFloat()), (message, context) -> PhasingClient.update(message));
		channel.registerClientbound(Effect.class, 31, (message, buffer) -> {
			buffer.writeResourceLocation(message.dimension().location());
			buffer.writeVarInt(message.entity());
			buffer.writeEnum(message.kind());
			// The vectors use the shared model-effect writer, and the reader below must consume
			// them in the same order.
			MutationNetwork.ModelEffect.writeVector(buffer, message.origin());
			MutationNetwork.ModelEffect.writeVector(buffer, message.end());
			buffer.writeVarInt(message.ticks());
		}, buffer -> new Effect(
				ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()),
				buffer.readVarInt(),
				buffer.readEnum(Fx.class),
				MutationNetwork.ModelEffect.readVector(buffer),
				MutationNetwork.ModelEffect.readVector(buffer),
				buffer.readVarInt()), (message, context) -> PhasingClient.effect(message));
	}

	private static State state(Entity entity) {
		// The air walk vertical speed is read from config each time a state is built, so every
		// message carries the current value.
		return new State(entity.level().dimension(), entity.getId(), PhasingPowers.flags(entity),
				(float)CharacterConfig.d("phasing.airWalk.verticalSpeed"));
	}

	static void sync(Entity entity) {
		if (channel != null && !(entity instanceof FakePlayer))
			channel.sendTrackingAndSelf(entity, state(entity));
	}

	static void effect(Entity entity, Fx kind, Vec3 end) {
		if (channel == null || entity instanceof FakePlayer)
			return;
		// Reflex flashes last the configured number of ticks, and every other kind lasts 8.
		int ticks = kind == Fx.REFLEX ? CharacterConfig.i("phasing.phaseReflex.flashTicks") : 8;
		channel.sendTrackingAndSelf(entity, new Effect(entity.level().dimension(), entity.getId(),
				kind, entity.position(), end, ticks));
	}

	@SubscribeEvent
	public static void track(PlayerEvent.StartTracking event) {
		if (channel != null && event.getEntity() instanceof ServerPlayer viewer
				&& !(viewer instanceof FakePlayer)) {
			Entity target = event.getTarget();
			// Only entities with some phasing flag set are sent, so a player who comes into range
			// sees an ongoing phase without a broadcast to everyone.
			if (PhasingPowers.flags(target) != 0)
				channel.sendToPlayer(viewer, state(target));
		}
	}
}
