// Stand-in for Minecraft 1.21.1: net.minecraft.client.Minecraft. Holds only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

/**
 * The client singleton: the local player and level, the open screen and the client's services.
 * Nothing is drawn; the window is a fixed-size framebuffer that only provides the GUI size.
 */
public class Minecraft {
	private static Minecraft instance;
	public final File gameDirectory;
	public final Options options;
	public final Font font;
	public final GameRenderer gameRenderer;
	public final LevelRenderer levelRenderer;
	public final ParticleEngine particleEngine;
	public final Gui gui;
	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	private boolean pause;
	private final Window window;
	private final TextureManager textureManager;
	private final ModelManager modelManager;
	private final EntityModelSet entityModels;
	private final ItemRenderer itemRenderer;
	private final BlockRenderDispatcher blockRenderer;
	private final EntityRenderDispatcher entityRenderDispatcher;
	private final RenderBuffers renderBuffers;
	private final DeltaTracker timer = DeltaTracker.ONE;

	/** Stand-in constructor: a client whose options live in gameDirectory, with an 854x480 window. */
	public Minecraft(File gameDirectory) {
		instance = this;
		this.gameDirectory = gameDirectory;
		this.window = new Window(854, 480);
		this.options = new Options(this, gameDirectory);
		this.font = new Font();
		this.textureManager = new TextureManager();
		this.modelManager = new ModelManager();
		this.entityModels = new EntityModelSet();
		this.itemRenderer = new ItemRenderer(modelManager);
		this.blockRenderer = new BlockRenderDispatcher();
		this.entityRenderDispatcher = new EntityRenderDispatcher(this, textureManager, itemRenderer, blockRenderer, font, options, entityModels);
		this.renderBuffers = new RenderBuffers(1);
		this.gameRenderer = new GameRenderer(this);
		this.levelRenderer = new LevelRenderer(this, entityRenderDispatcher, renderBuffers);
		this.particleEngine = new ParticleEngine(textureManager);
		this.gui = new Gui(this);
	}

	/** The running client; one is created (in the working directory) the first time it is asked for. */
	public static Minecraft getInstance() {
		if (instance == null) new Minecraft(new File("."));
		return instance;
	}

	/** Closes the open screen (if another) and opens the given one at the window's GUI size; null closes it. */
	public void setScreen(Screen guiScreen) {
		Screen old = screen;
		if (old != null && guiScreen != old) old.removed();
		screen = guiScreen;
		if (guiScreen != null) {
			KeyMapping.releaseAll();
			guiScreen.added();
			guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
		pause = guiScreen != null && guiScreen.isPauseScreen();
	}

	/** One client tick: the open screen, the game renderer and the particles. */
	public void tick() {
		pause = screen != null && screen.isPauseScreen();
		if (screen != null) screen.tick();
		else if (player != null) handleKeybinds();
		if (!pause) gameRenderer.tick();
		if (!pause) particleEngine.tick();
	}

	/** The game's own keys while no screen is open: the inventory screen, the hotbar slot (the server hears of the choice). */
	private void handleKeybinds() {
		while (options.keyInventory.consumeClick()) if (screen == null) setScreen(new InventoryScreen(player));
		for (int slot = 0; slot < 9; slot++)
			while (options.keyHotbarSlots[slot].consumeClick()) if (!player.isSpectator()) player.getInventory().selected = slot;
	}

	public boolean isPaused() {
		return pause;
	}

	public ClientPacketListener getConnection() {
		return player == null ? null : player.connection;
	}

	public Entity getCameraEntity() {
		return player;
	}

	public Window getWindow() {
		return window;
	}

	public DeltaTracker getTimer() {
		return timer;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public EntityModelSet getEntityModels() {
		return entityModels;
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public BlockRenderDispatcher getBlockRenderer() {
		return blockRenderer;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}
}
