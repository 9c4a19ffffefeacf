// Stand-in for NeoForge 21.1: net.neoforged.neoforge.server.ServerLifecycleHooks. Holds only the members this mod calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
	private static volatile MinecraftServer currentServer;

	/** The running server, or null when none is running. */
	public static MinecraftServer getCurrentServer() {
		return currentServer;
	}

	/** Stand-in: the host sets the server when it starts and clears it (null) when it has stopped. */
	public static void setCurrentServer(MinecraftServer server) {
		currentServer = server;
	}
}
