// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
	// Stand-in constructor: the real one also carries the game mode controller and the connection.
	protected ClientPlayerNetworkEvent(LocalPlayer player) {
	}

	/** Fired when the client player leaves the world (disconnect or quit). The player may be null. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
		public LoggingOut(LocalPlayer player) {
			super(player);
		}
	}
}
