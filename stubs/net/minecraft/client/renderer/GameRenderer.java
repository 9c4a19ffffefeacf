// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.GameRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** One frame: the camera and its viewport events, the level, the first-person hands, the HUD, the open screen. Nothing is drawn. */
public class GameRenderer {
	/** Render distance in blocks (12 chunks), where the fog ends. */
	private static final float RENDER_DISTANCE = 192.0F;
	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();
	/** The field-of-view modifier of the last tick (the view's zoom; nothing is drawn with it). */
	private float fovModifier = 1.0F;

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}

	/** The client tick's part: the field-of-view modifier the player's state and the FOV event settle on. */
	public void tick() {
		if (minecraft.player == null) return;
		float modifier = minecraft.player.getAbilities().flying ? 1.1F : 1.0F;
		fovModifier = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(minecraft.player, modifier)).getNewFovModifier();
	}

	public void render(DeltaTracker deltaTracker, boolean renderLevel) {
		if (renderLevel && minecraft.level != null && minecraft.player != null) renderLevel(deltaTracker);
		GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
		if (minecraft.level != null) minecraft.gui.render(graphics, deltaTracker);
		graphics.flush();
		Screen screen = minecraft.screen;
		if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, -1, -1, 0.0F)).isCanceled())
			screen.render(graphics, -1, -1, deltaTracker.getGameTimeDeltaPartialTick(false));
		graphics.flush();
	}

	/** The camera (first person, or behind/in front of the player), the camera-angle and fog events, the level, then the hands in first person. */
	public void renderLevel(DeltaTracker deltaTracker) {
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		CameraType view = minecraft.options.getCameraType();
		mainCamera.setup(minecraft.level, minecraft.getCameraEntity(), !view.isFirstPerson(), view.isMirrored(), partialTick);
		ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
		mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
		NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(mainCamera, partialTick, 0.7F, 0.8F, 1.0F));
		NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogType.NONE, mainCamera, partialTick, RENDER_DISTANCE - Math.max(4.0F, Math.min(RENDER_DISTANCE / 10.0F, 64.0F)), RENDER_DISTANCE));
		Matrix4f frustum = new Matrix4f().rotation(Axis.ZP.rotationDegrees(angles.getRoll())).rotate(mainCamera.rotation().conjugate(new Quaternionf()));
		minecraft.levelRenderer.renderLevel(deltaTracker, mainCamera, frustum);
		if (!mainCamera.isDetached() && !minecraft.options.hideGui && !minecraft.player.isSpectator())
			minecraft.getEntityRenderDispatcher().getItemInHandRenderer().renderHandsWithItems(partialTick, new PoseStack(), minecraft.renderBuffers().bufferSource(), minecraft.player,
					LevelRenderer.getLightColor(minecraft.level, minecraft.player.blockPosition()));
	}
}
