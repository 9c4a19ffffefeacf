// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.narration.NarratableEntry. Holds only the members this mod calls.
package net.minecraft.client.gui.narration;

/** Narration is not rebuilt; the type only keeps the widget bounds of the real game. */
public interface NarratableEntry {
	default boolean isActive() {
		return true;
	}
}
