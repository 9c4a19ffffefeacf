// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.registration.PayloadRegistration. One registered payload type.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public record PayloadRegistration<T extends CustomPacketPayload>(
		CustomPacketPayload.Type<T> type,
		StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
		IPayloadHandler<T> handler,
		Direction direction,
		String version,
		boolean optional) {

	/** Which way the payload may travel. */
	public enum Direction {
		/**
		 * NeoForge's record stores the direction as an optional PacketFlow rather than as this
		 * enum.
		 */
		TO_CLIENT, TO_SERVER, BIDIRECTIONAL;

		public boolean toClient() { return this != TO_SERVER; }
		public boolean toServer() { return this != TO_CLIENT; }
	}
}
