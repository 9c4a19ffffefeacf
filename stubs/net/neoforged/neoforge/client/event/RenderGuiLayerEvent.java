// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RenderGuiLayerEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiLayerEvent extends Event {
	private final GuiGraphics guiGraphics;
	private final ResourceLocation name;

	// Stand-in constructor: the real one also carries the layer object itself.
	protected RenderGuiLayerEvent(GuiGraphics guiGraphics, DeltaTracker partialTick, ResourceLocation name) {
		this.guiGraphics = guiGraphics;
		this.name = name;
	}

	/** The id of the HUD layer, e.g. {@code VanillaGuiLayers.HOTBAR}. */
	public ResourceLocation getName() {
		return name;
	}

	public GuiGraphics getGuiGraphics() {
		return guiGraphics;
	}

	/** Fired after one HUD layer was drawn. */
	public static class Post extends RenderGuiLayerEvent {
		public Post(GuiGraphics guiGraphics, DeltaTracker partialTick, ResourceLocation name) {
			super(guiGraphics, partialTick, name);
		}
	}
}
