// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.Gui. Holds only the members the host calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The HUD: the vanilla layers (which draw nothing here) with their layer events, then the whole-HUD event. */
public class Gui {
	private static final List<ResourceLocation> LAYERS = List.of(VanillaGuiLayers.HOTBAR);
	private final Minecraft minecraft;
	/** Stand-in: the text the last HUD frame drew, in order. */
	public final List<String> drawnText = new ArrayList<>();

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
		drawnText.clear();
		if (minecraft.options.hideGui) return;
		int from = guiGraphics.drawnText.size();
		for (ResourceLocation layer : LAYERS) NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(guiGraphics, deltaTracker, layer));
		NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
		drawnText.addAll(guiGraphics.drawnText.subList(from, guiGraphics.drawnText.size()));
	}
}
