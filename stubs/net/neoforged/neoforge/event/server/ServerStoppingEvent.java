// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.server.ServerStoppingEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Fired when the server begins stopping, before levels and players are saved. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
	public ServerStoppingEvent(MinecraftServer server) {
		super(server);
	}
}
