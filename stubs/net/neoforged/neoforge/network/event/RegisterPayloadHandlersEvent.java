// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Fired on the mod bus when payload types are registered. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
	public RegisterPayloadHandlersEvent() {
	}

	/** A registrar whose payloads all carry the given network version. */
	public PayloadRegistrar registrar(String version) {
		return new PayloadRegistrar(version);
	}
}
