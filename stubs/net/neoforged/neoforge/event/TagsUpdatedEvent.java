// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.TagsUpdatedEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.HolderLookup;
import net.neoforged.bus.api.Event;

/** Fired when tags have been (re)bound, after data load on the server or a tag sync on the client. */
public class TagsUpdatedEvent extends Event {
	public TagsUpdatedEvent(HolderLookup.Provider lookupProvider, boolean fromClientPacket, boolean isIntegratedServerConnection) {
	}
}
