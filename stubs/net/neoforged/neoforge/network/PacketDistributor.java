// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.PacketDistributor. Holds only the members this mod calls.
package net.neoforged.neoforge.network;

import java.util.Objects;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Sends payloads. The host's network loopback installs a {@link Transport}; until then payloads are dropped. */
public final class PacketDistributor {
	private static volatile Transport transport = new Transport() {
	};

	private PacketDistributor() {
	}

	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		transport.toServer(payload);
		for (CustomPacketPayload p : payloads) transport.toServer(p);
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		transport.toPlayer(player, payload);
		for (CustomPacketPayload p : payloads) transport.toPlayer(player, p);
	}

	/** To every player within {@code radius} of the point in the level, except {@code excluded} (may be null). */
	public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		transport.toPlayersNear(level, excluded, x, y, z, radius, payload);
		for (CustomPacketPayload p : payloads) transport.toPlayersNear(level, excluded, x, y, z, radius, p);
	}

	/** To every player tracking the entity, and to the entity itself when it is a player. */
	public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		transport.toPlayersTrackingEntityAndSelf(entity, payload);
		for (CustomPacketPayload p : payloads) transport.toPlayersTrackingEntityAndSelf(entity, p);
	}

	/** Stand-in: installs the host's transport. */
	public static void setTransport(Transport newTransport) {
		transport = Objects.requireNonNull(newTransport);
	}

	/** Stand-in: how the host delivers payloads. Every method drops the payload unless overridden. */
	public interface Transport {
		default void toServer(CustomPacketPayload payload) {
		}

		default void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
		}

		default void toPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
		}

		default void toPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
		}
	}
}
