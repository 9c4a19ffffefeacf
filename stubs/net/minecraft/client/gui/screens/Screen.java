// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.screens.Screen. Holds only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	protected final Component title;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<NarratableEntry> narratables = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	protected Minecraft minecraft;
	private boolean initialized;
	public int width;
	public int height;
	protected Font font;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Only Escape is handled here. The game's screen also moves focus with Tab and the arrow
		// keys before passing a key to the focused child.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
		renderables.add(widget);
		return addWidget(widget);
	}

	protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
		children.add(listener);
		narratables.add(listener);
		return listener;
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
		narratables.clear();
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return children;
	}

	private void addEventWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable) renderables.add(renderable);
		if (listener instanceof NarratableEntry narratable) narratables.add(narratable);
		children.add(listener);
	}

	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	public void clearFocus() {
		setFocused(null);
	}

	/**
	 * NeoForge's ScreenEvent.Init.Post is the only event posted here. The game with NeoForge also
	 * posts Init.Pre before the screen's own init runs.
	 */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		if (!initialized) init();
		else repositionElements();
		initialized = true;
		// NeoForge lets listeners add widgets once the screen's own init ran.
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
	}

	protected void rebuildWidgets() {
		clearWidgets();
		clearFocus();
		init();
	}

	protected void init() {
	}

	public void tick() {
	}

	public void added() {
	}

	public void removed() {
	}

	protected void repositionElements() {
		rebuildWidgets();
	}

	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// This stub draws only the dark gradient, and only while a level is loaded. The game
		// instead blurs the view and draws its menu backdrop, over a panorama when no level is
		// loaded.
		if (minecraft != null && minecraft.level != null) renderTransparentBackground(graphics);
	}

	public void renderTransparentBackground(GuiGraphics graphics) {
		graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
	}

	public boolean isPauseScreen() {
		return true;
	}
}
