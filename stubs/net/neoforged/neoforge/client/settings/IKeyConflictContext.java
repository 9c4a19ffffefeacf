// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.settings.IKeyConflictContext. Holds only the members this mod calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
	/** Whether key mappings with this context are active now. */
	boolean isActive();
}
