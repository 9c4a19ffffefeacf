// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.geom.ModelPart. Holds only the members this mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A posed node of a model: its offset (in pixels) and rotation, its boxes and its named children. */
public final class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;
	public float xScale = 1.0F;
	public float yScale = 1.0F;
	public float zScale = 1.0F;
	public boolean visible = true;
	public boolean skipDraw;
	private final List<Cube> cubes;
	private final Map<String, ModelPart> children;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public PartPose storePose() {
		return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
	}

	public void loadPose(PartPose pose) {
		x = pose.x;
		y = pose.y;
		z = pose.z;
		xRot = pose.xRot;
		yRot = pose.yRot;
		zRot = pose.zRot;
		xScale = 1.0F;
		yScale = 1.0F;
		zScale = 1.0F;
	}

	public void copyFrom(ModelPart part) {
		xScale = part.xScale;
		yScale = part.yScale;
		zScale = part.zScale;
		xRot = part.xRot;
		yRot = part.yRot;
		zRot = part.zRot;
		x = part.x;
		y = part.y;
		z = part.z;
	}

	public ModelPart getChild(String name) {
		ModelPart part = children.get(name);
		if (part == null) throw new NoSuchElementException("Can't find part " + name);
		return part;
	}

	public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		if (!visible || cubes.isEmpty() && children.isEmpty()) return;
		poseStack.pushPose();
		translateAndRotate(poseStack);
		if (!skipDraw) {
			for (Cube cube : cubes) cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
		}
		for (ModelPart child : children.values()) child.render(poseStack, buffer, packedLight, packedOverlay, color);
		poseStack.popPose();
	}

	/** Moves the pose to this part's pivot (pixels are 1/16 block) and turns it by Z, then Y, then X. */
	public void translateAndRotate(PoseStack poseStack) {
		poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
		if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
		if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
	}

	/** An axis-aligned box, in pixels, drawn as six outward-facing quads. */
	public static class Cube {
		public final float minX;
		public final float minY;
		public final float minZ;
		public final float maxX;
		public final float maxY;
		public final float maxZ;

		/** Stand-in constructor: the box's origin, its size and how far it is grown on every side. */
		public Cube(float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ, float grow) {
			// One grow value is applied on all three axes; the game's constructor takes a separate
			// grow for each axis, plus texture offsets and a mirror flag.
			this.minX = originX - grow;
			this.minY = originY - grow;
			this.minZ = originZ - grow;
			this.maxX = originX + dimensionX + grow;
			this.maxY = originY + dimensionY + grow;
			this.maxZ = originZ + dimensionZ + grow;
		}

		public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
			float x0 = minX / 16.0F, y0 = minY / 16.0F, z0 = minZ / 16.0F, x1 = maxX / 16.0F, y1 = maxY / 16.0F, z1 = maxZ / 16.0F;
			face(pose, buffer, packedLight, packedOverlay, color, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
			face(pose, buffer, packedLight, packedOverlay, color, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
			face(pose, buffer, packedLight, packedOverlay, color, 0, 0, -1, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
			face(pose, buffer, packedLight, packedOverlay, color, 0, 0, 1, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
			face(pose, buffer, packedLight, packedOverlay, color, -1, 0, 0, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
			face(pose, buffer, packedLight, packedOverlay, color, 1, 0, 0, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
		}

		private static void face(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color, float nx, float ny, float nz, float... corners) {
			Matrix4f matrix = pose.pose();
			Vector3f normal = pose.transformNormal(nx, ny, nz, new Vector3f());
			// Every face uses the whole 0 to 1 texture range with the same corner order; the game
			// maps each face to its own region of the texture from the cube's texture offset and
			// size.
			float[] u = {0.0F, 0.0F, 1.0F, 1.0F};
			float[] v = {0.0F, 1.0F, 1.0F, 0.0F};
			for (int corner = 0; corner < 4; corner++) {
				Vector3f position = matrix.transformPosition(corners[corner * 3], corners[corner * 3 + 1], corners[corner * 3 + 2], new Vector3f());
				buffer.addVertex(position.x(), position.y(), position.z(), color, u[corner], v[corner], overlay, light, normal.x(), normal.y(), normal.z());
			}
		}
	}
}
