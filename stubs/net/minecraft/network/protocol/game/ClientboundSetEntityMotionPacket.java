// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket. Holds only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Motion is sent as in the game: each axis clamped to +-3.9 blocks per tick, in 1/8000 block steps.
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
	private final int id;
	private final int xa;
	private final int ya;
	private final int za;

	public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.getId(), entity.getDeltaMovement()); }

	public ClientboundSetEntityMotionPacket(int id, Vec3 deltaMovement) {
		this.id = id;
		this.xa = (int) (Math.max(-3.9, Math.min(3.9, deltaMovement.x)) * 8000.0);
		this.ya = (int) (Math.max(-3.9, Math.min(3.9, deltaMovement.y)) * 8000.0);
		this.za = (int) (Math.max(-3.9, Math.min(3.9, deltaMovement.z)) * 8000.0);
	}

	@Override
	public void handle(ClientGamePacketListener handler) { handler.handleSetEntityMotion(this); }

	public int getId() { return id; }

	public double getXa() { return xa / 8000.0; }

	public double getYa() { return ya / 8000.0; }

	public double getZa() { return za / 8000.0; }
}
