// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.ClientTickEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
	protected ClientTickEvent() {
	}

	/** Fired once per client tick, before the client ticks. */
	public static class Pre extends ClientTickEvent {
		public Pre() {
		}
	}

	/** Fired once per client tick, after the client ticked. */
	public static class Post extends ClientTickEvent {
		public Post() {
		}
	}
}
