// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.server.ServerStoppedEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Fired once the server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
	public ServerStoppedEvent(MinecraftServer server) {
		super(server);
	}
}
