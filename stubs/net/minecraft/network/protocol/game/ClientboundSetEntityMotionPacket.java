// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket. Holds only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
	public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.getId(), entity.getDeltaMovement()); }

	/**
	 * Stores neither argument, whereas the game's packet keeps the id and motion.
	 */
	public ClientboundSetEntityMotionPacket(int id, Vec3 deltaMovement) {}

	@Override
	public void handle(ClientGamePacketListener handler) { handler.handleSetEntityMotion(this); }
}
