// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ClientGamePacketListener. Client-side handler of play packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
	void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
}
