// Stand-in for Minecraft 1.21.1: net.minecraft.server.network.ServerCommonPacketListenerImpl. Holds only the members this mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
	protected final MinecraftServer server;

	/** Stand-in constructor (no network connection). */
	protected ServerCommonPacketListenerImpl(MinecraftServer server) {this.server = server;}

	/** There is no client connection behind this stand-in, so a packet goes nowhere. */
	public void send(Packet<?> packet) {}
}
