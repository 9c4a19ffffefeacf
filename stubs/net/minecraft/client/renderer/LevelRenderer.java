// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.LevelRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.AABB;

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
		// the twelve edges, each as a line from its low end to its high end with the edge direction as normal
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
