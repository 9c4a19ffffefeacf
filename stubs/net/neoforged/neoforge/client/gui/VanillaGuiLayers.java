// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.gui.VanillaGuiLayers. Holds only the members this mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Ids of the vanilla HUD layers. */
public final class VanillaGuiLayers {
	public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");

	private VanillaGuiLayers() {
	}
}
