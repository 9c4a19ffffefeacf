// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.server.ServerLifecycleEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {
	public ServerLifecycleEvent(MinecraftServer server) {}
}
