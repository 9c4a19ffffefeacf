// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.LevelRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
	private final Minecraft minecraft;
	private final EntityRenderDispatcher entityRenderDispatcher;
	private final RenderBuffers renderBuffers;

	public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, RenderBuffers renderBuffers) {
		this.minecraft = minecraft;
		this.entityRenderDispatcher = entityRenderDispatcher;
		this.renderBuffers = renderBuffers;
	}

	/**
	 * Stand-in signature (the game's also takes the block-outline flag, game renderer, light texture and projection): each
	 * entity's renderer at its place relative to the camera (the camera's own entity only when the view is detached),
	 * then the stage events the mod draws in. Nothing is drawn; each stage's vertices are dropped.
	 */
	public void renderLevel(DeltaTracker deltaTracker, Camera camera, Matrix4f frustumMatrix) {
		ClientLevel level = minecraft.level;
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		Vec3 view = camera.getPosition();
		PoseStack poseStack = new PoseStack();
		poseStack.mulPose(frustumMatrix);
		MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
		entityRenderDispatcher.prepare(level, camera, null);
		for (Entity entity : level.entitiesForRendering()) {
			if (entity == camera.getEntity() && !camera.isDetached()) continue;
			Vec3 at = entity.getPosition(partialTick);
			entityRenderDispatcher.render(entity, at.x - view.x, at.y - view.y, at.z - view.z, entity.getViewYRot(partialTick), partialTick, poseStack, buffers,
					getLightColor(level, entity.blockPosition()));
		}
		buffers.endBatch();
		for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_PARTICLES)) {
			NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, deltaTracker, camera));
			buffers.endBatch();
		}
	}

	/** There is no light engine: every position sees full sky light and no block light. */
	public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
		return LightTexture.pack(0, 15);
	}

	public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
		renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, red, green, blue, alpha);
	}

	public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
			float red, float green, float blue, float alpha) {
		PoseStack.Pose pose = poseStack.last();
		float x0 = (float) minX, y0 = (float) minY, z0 = (float) minZ, x1 = (float) maxX, y1 = (float) maxY, z1 = (float) maxZ;
		// the twelve edges, each as a line from one end to the other with the direction it is drawn in as normal (some run high to low)
		line(pose, consumer, x0, y0, z0, x1, y0, z0, red, green, blue, alpha, 1, 0, 0);
		line(pose, consumer, x0, y0, z0, x0, y1, z0, red, green, blue, alpha, 0, 1, 0);
		line(pose, consumer, x0, y0, z0, x0, y0, z1, red, green, blue, alpha, 0, 0, 1);
		line(pose, consumer, x1, y0, z0, x1, y1, z0, red, green, blue, alpha, 0, 1, 0);
		line(pose, consumer, x1, y1, z0, x0, y1, z0, red, green, blue, alpha, -1, 0, 0);
		line(pose, consumer, x0, y1, z0, x0, y1, z1, red, green, blue, alpha, 0, 0, 1);
		line(pose, consumer, x0, y1, z1, x0, y0, z1, red, green, blue, alpha, 0, -1, 0);
		line(pose, consumer, x0, y0, z1, x1, y0, z1, red, green, blue, alpha, 1, 0, 0);
		line(pose, consumer, x1, y0, z1, x1, y0, z0, red, green, blue, alpha, 0, 0, -1);
		line(pose, consumer, x0, y1, z1, x1, y1, z1, red, green, blue, alpha, 1, 0, 0);
		line(pose, consumer, x1, y0, z1, x1, y1, z1, red, green, blue, alpha, 0, 1, 0);
		line(pose, consumer, x1, y1, z0, x1, y1, z1, red, green, blue, alpha, 0, 0, 1);
	}

	private static void line(PoseStack.Pose pose, VertexConsumer consumer, float xa, float ya, float za, float xb, float yb, float zb,
			float red, float green, float blue, float alpha, float nx, float ny, float nz) {
		Matrix4f matrix = pose.pose();
		consumer.addVertex(matrix, xa, ya, za).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
		consumer.addVertex(matrix, xb, yb, zb).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
	}
}
