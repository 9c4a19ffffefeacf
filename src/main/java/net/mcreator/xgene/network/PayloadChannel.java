/*
 * Maps plain message classes to NeoForge custom payload types, so callers send ordinary objects
 * and the channel wraps them. A channel is created, bindings are added per class with an id,
 * encoder, decoder and handler, and registerPayloads must then be called from the payload
 * registration event to publish them. Sending looks the binding up by the message's class, wraps
 * the message in a Payload record carrying its type, and hands it to PacketDistributor; receiving
 * reverses this inside the registered codec and handler.
 */
package net.mcreator.xgene.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Registration and typed send helpers for one set of custom payloads on NeoForge's custom-payload
 * API. Bindings are registered through the static {@link RegisterPayloadHandlersEvent} hook;
 * messages are sent by their own class and wrapped for the wire here.
 */
public final class PayloadChannel {
	/**
	 * Every constructed channel is added here and never removed, so registerPayloads covers all of
	 * them.
	 */
	private static final List<PayloadChannel> CHANNELS = new ArrayList<>();

	private final ResourceLocation name;
	private final String version;
	/**
	 * Keyed by exact runtime class: a subclass of a registered message is not found and fails to
	 * send.
	 */
	private final Map<Class<?>, Binding<?>> bindings = new HashMap<>();

	public PayloadChannel(ResourceLocation name, String version) {
		this.name = name;
		this.version = version;
		// Registering itself here means bindings must be added before the registration event
		// fires; bindings added afterwards are never published.
		CHANNELS.add(this);
	}

	/** Wires every channel created so far onto the event. */
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		for (PayloadChannel channel : CHANNELS) {
			for (Binding<?> binding : channel.bindings.values()) {
				// All bindings of one channel share its version string, passed to the registrar.
				binding.register(event, channel.version);
			}
		}
	}

	/** Registers a server-to-client payload type with its codec halves and client-side handler. */
	public <T> void registerClientbound(
			Class<T> clazz, int id, BiConsumer<T, RegistryFriendlyByteBuf> encode,
			Function<RegistryFriendlyByteBuf, T> decode, BiConsumer<T, IPayloadContext> handler) {
		bind(clazz, id, encode, decode, handler, true);
	}

	/** Registers a client-to-server payload type with its codec halves and server-side handler. */
	public <T> void registerServerbound(
			Class<T> clazz, int id, BiConsumer<T, RegistryFriendlyByteBuf> encode,
			Function<RegistryFriendlyByteBuf, T> decode, BiConsumer<T, IPayloadContext> handler) {
		bind(clazz, id, encode, decode, handler, false);
	}

	private <T> void bind(
			Class<T> clazz, int id, BiConsumer<T, RegistryFriendlyByteBuf> encode,
			Function<RegistryFriendlyByteBuf, T> decode, BiConsumer<T, IPayloadContext> handler,
			boolean clientbound) {
		// The payload type's id is the channel name with "/" and the numeric id appended to the
		// path, so a channel "ns:net" with id 3 gives "ns:net/3".
		CustomPacketPayload.Type<Payload<T>> type = new CustomPacketPayload.Type<>(name.withSuffix("/" + id));
		// putIfAbsent makes a second binding for the same class an error instead of silently
		// replacing the first.
		if (bindings.putIfAbsent(clazz, new Binding<>(type, encode, decode, handler, clientbound)) != null) {
			throw new IllegalStateException("Duplicate payload " + clazz.getName());
		}
	}

	/** Sends to the connected server. */
	public void sendToServer(Object message) {
		PacketDistributor.sendToServer(wrap(message));
	}

	/** Sends to one client. */
	public void sendToPlayer(ServerPlayer player, Object message) {
		PacketDistributor.sendToPlayer(player, wrap(message));
	}

	/** Sends to every client tracking the entity, and to the entity itself if it is a player. */
	public void sendTrackingAndSelf(Entity entity, Object message) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, wrap(message));
	}

	/** Sends to every client within {@code range} blocks in the given level. */
	public void sendNear(double x, double y, double z, double range, ResourceKey<Level> level, Object message) {
		// Sending by position needs the running server to resolve the level; with no server or an
		// unknown level key, nothing is sent and no error is raised.
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		ServerLevel serverLevel = server == null ? null : server.getLevel(level);
		if (serverLevel != null) {
			// The null excluded player means no one in range is skipped.
			PacketDistributor.sendToPlayersNear(serverLevel, null, x, y, z, range, wrap(message));
		}
	}

	private CustomPacketPayload wrap(Object message) {
		// Throws for an unbound class, so a missing registration surfaces when sending rather than
		// as a silent drop.
		Binding<?> binding = bindings.get(message.getClass());
		if (binding == null) {
			throw new IllegalArgumentException("Unregistered payload " + message.getClass().getName());
		}
		return wrap(binding, message);
	}

	private static <T> Payload<T> wrap(Binding<T> binding, Object message) {
		// The cast is unchecked; it relies on the binding having been found by this message's own
		// class.
		return new Payload<>(binding.type, (T) message);
	}

	/**
	 * Wire wrapper pairing a message with its type, which NeoForge uses to pick the codec and
	 * handler.
	 */
	private record Payload<T>(CustomPacketPayload.Type<Payload<T>> type, T value) implements CustomPacketPayload {
	}

	/**
	 * Holds one message class's payload type, codec halves, handler and direction until
	 * registerPayloads publishes it.
	 */
	private record Binding<T>(
			CustomPacketPayload.Type<Payload<T>> type,
			BiConsumer<T, RegistryFriendlyByteBuf> encode,
			Function<RegistryFriendlyByteBuf, T> decode,
			BiConsumer<T, IPayloadContext> handler,
			boolean clientbound) {

		void register(RegisterPayloadHandlersEvent event, String version) {
			PayloadRegistrar registrar = event.registrar(version);
			// Adapts the caller's codec halves to the wrapper: encoding unwraps the value, and
			// decoding wraps the decoded value with this binding's type.
			StreamCodec<RegistryFriendlyByteBuf, Payload<T>> codec = StreamCodec.of(
					(buf, payload) -> encode.accept(payload.value(), buf),
					buf -> new Payload<>(type, decode.apply(buf)));
			// The handler likewise unwraps, so callers only ever see their own message objects.
			IPayloadHandler<Payload<T>> payloadHandler = (payload, context) -> handler.accept(payload.value(), context);
			// The direction flag picks whether the payload is accepted from server to client or
			// from client to server.
			if (clientbound) {
				registrar.playToClient(type, codec, payloadHandler);
			} else {
				registrar.playToServer(type, codec, payloadHandler);
			}
		}
	}
}
