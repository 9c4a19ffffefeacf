// Stand-in for Minecraft 1.21.1: net.minecraft.server.network.ServerGamePacketListenerImpl. Holds only the members this mod calls.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
	public ServerPlayer player;
	private boolean clientIsFloating;
	private int aboveGroundTickCount;

	/** Stand-in constructor: the play connection of one player. */
	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		super(server);
		this.player = player;
	}

	/** Moves the player to the position and rotation (the real game also tells the client). */
	public void teleport(double x, double y, double z, float yRot, float xRot) {
		player.setPos(x, y, z);
		player.setYRot(yRot);
		player.setXRot(xRot);
	}
}
