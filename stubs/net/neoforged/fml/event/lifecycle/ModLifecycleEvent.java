// Stand-in for NeoForge 21.1: net.neoforged.fml.event.lifecycle.ModLifecycleEvent. Holds only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
}
