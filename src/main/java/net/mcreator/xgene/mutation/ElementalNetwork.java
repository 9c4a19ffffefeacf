/*
 * Sends descriptions of elemental ability effects from server to clients over one payload channel,
 * and the client hands each one to ElementalRenderer. register must run first: send and sense do
 * nothing while the channel is unset. Each effect gets a fresh id from a counter whose first value
 * is 1.
 */
package net.mcreator.xgene.mutation;

import java.util.UUID;

import net.mcreator.xgene.mutation.client.ElementalRenderer;
import net.mcreator.xgene.network.PayloadChannel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ElementalNetwork {
	private static PayloadChannel channel;
	private static int nextId;

	/**
	 * owner carries the player's UUID and caster the player's entity id.
	 */
	public record View(int id, UUID owner, int caster, ResourceKey<Level> dimension, Ability ability, Vec3 origin, Vec3 end, float radius, int age, int remaining, boolean follow) {}

	static int id() {
		return ++nextId;
	}

	static void register() {
		channel = new PayloadChannel(ResourceLocation.fromNamespaceAndPath("xgene", "elemental"), "1");
		// The encoder's write order must match the decoder's read order field for field, or every
		// field after a mismatch is misread.
		channel.registerClientbound(View.class, 0, (view, buffer) -> {
			buffer.writeInt(view.id);
			buffer.writeUUID(view.owner);
			buffer.writeVarInt(view.caster);
			buffer.writeResourceLocation(view.dimension.location());
			buffer.writeEnum(view.ability);
			buffer.writeDouble(view.origin.x);
			buffer.writeDouble(view.origin.y);
			buffer.writeDouble(view.origin.z);
			buffer.writeDouble(view.end.x);
			buffer.writeDouble(view.end.y);
			buffer.writeDouble(view.end.z);
			buffer.writeFloat(view.radius);
			buffer.writeVarInt(view.age);
			buffer.writeVarInt(view.remaining);
			buffer.writeBoolean(view.follow);
		}, buffer -> new View(buffer.readInt(), buffer.readUUID(), buffer.readVarInt(), net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()), buffer.readEnum(Ability.class), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
				new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readFloat(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean()), (view, context) -> ElementalRenderer.accept(view));
	}

	static void send(ServerPlayer player, int id, Ability ability, Vec3 origin, Vec3 end, double radius, int age, int remaining, boolean follow) {
		if (channel == null)
			return;
		// Delivered to players near the origin in the same dimension. A radius of 6 reaches 86
		// blocks, and the reach never exceeds 128.
		channel.sendNear(origin.x, origin.y, origin.z, Math.min(128.0, radius + 80.0), player.level().dimension(),
				new View(id, player.getUUID(), player.getId(), player.level().dimension(), ability, origin, end, (float) radius, age, remaining, follow));
	}

	static void effect(ServerPlayer player, Ability ability, Vec3 origin, Vec3 end, double radius, int remaining) {
		// A new effect starts at age 0 and does not follow the caster.
		send(player, id(), ability, origin, end, radius, 0, remaining, false);
	}

	static void sense(ServerPlayer player, Vec3 origin) {
		if (channel != null)
			channel.sendToPlayer(player, new View(id(), player.getUUID(), player.getId(), player.level().dimension(), Ability.STATIC_SENSE, origin, origin, .5f, 0, 25, false));
	}
}
