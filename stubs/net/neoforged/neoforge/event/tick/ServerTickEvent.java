// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.tick.ServerTickEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
	private final MinecraftServer server;

	protected ServerTickEvent(BooleanSupplier hasTime, MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/** Fired once per server tick, before the levels tick. */
	public static class Pre extends ServerTickEvent {
		public Pre(BooleanSupplier hasTime, MinecraftServer server) {
			super(hasTime, server);
		}
	}

	/** Fired once per server tick, after the levels ticked. */
	public static class Post extends ServerTickEvent {
		public Post(BooleanSupplier hasTime, MinecraftServer server) {
			super(hasTime, server);
		}
	}
}
