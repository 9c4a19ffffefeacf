// Stand-in for NeoForge 21.1: net.neoforged.fml.event.IModBusEvent. Marker for events fired on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
