// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.registration.PayloadRegistrar. Holds only the members this mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play payloads, with their codec and handler, into the {@link NetworkRegistry} table. */
public class PayloadRegistrar {
	private final String version;

	public PayloadRegistrar(String version) {
		this.version = version;
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
		NetworkRegistry.register(new PayloadRegistration<>(type, reader, handler, PayloadRegistration.Direction.TO_CLIENT, version, false));
		return this;
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
		NetworkRegistry.register(new PayloadRegistration<>(type, reader, handler, PayloadRegistration.Direction.TO_SERVER, version, false));
		return this;
	}
}
