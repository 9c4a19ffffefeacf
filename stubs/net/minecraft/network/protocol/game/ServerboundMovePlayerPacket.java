// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ServerboundMovePlayerPacket. Holds only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
	/**
	 * Discards every argument, whereas the game's packet stores the position, rotation, on-ground
	 * flag and which of them it carries.
	 */
	protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean hasPos, boolean hasRot) {}

	@Override
	public void handle(ServerGamePacketListener handler) { handler.handleMovePlayer(this); }

	public static class Pos extends ServerboundMovePlayerPacket {
		public Pos(double x, double y, double z, boolean onGround) { super(x, y, z, 0.0F, 0.0F, onGround, true, false); }
	}

	public static class PosRot extends ServerboundMovePlayerPacket {
		public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) { super(x, y, z, yRot, xRot, onGround, true, true); }
	}

	public static class Rot extends ServerboundMovePlayerPacket {
		public Rot(float yRot, float xRot, boolean onGround) { super(0.0, 0.0, 0.0, yRot, xRot, onGround, false, true); }
	}

	public static class StatusOnly extends ServerboundMovePlayerPacket {
		public StatusOnly(boolean onGround) { super(0.0, 0.0, 0.0, 0.0F, 0.0F, onGround, false, false); }
	}
}
