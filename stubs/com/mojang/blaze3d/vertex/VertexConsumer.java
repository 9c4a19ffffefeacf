// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.VertexConsumer. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int red, int green, int blue, int alpha);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setUv1(int u, int v);

	VertexConsumer setUv2(int u, int v);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer setColor(float red, float green, float blue, float alpha) {
		return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
	}

	default VertexConsumer setColor(int argb) {
		return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
	}

	default VertexConsumer setLight(int packedLight) {
		return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
	}

	default VertexConsumer setOverlay(int packedOverlay) {
		return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
	}

	default void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
		addVertex(x, y, z).setColor(color).setUv(u, v).setOverlay(packedOverlay).setLight(packedLight).setNormal(normalX, normalY, normalZ);
	}

	default VertexConsumer addVertex(Matrix4f matrix, float x, float y, float z) {
		Vector3f position = matrix.transformPosition(x, y, z, new Vector3f());
		return addVertex(position.x(), position.y(), position.z());
	}

	default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f normal = pose.transformNormal(x, y, z, new Vector3f());
		return setNormal(normal.x(), normal.y(), normal.z());
	}

	default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
		putBulkData(pose, quad, new float[] {1.0F, 1.0F, 1.0F, 1.0F}, red, green, blue, alpha, new int[] {packedLight, packedLight, packedLight, packedLight}, packedOverlay, false);
	}

	/** Writes the quad's four vertices (position, uv and normal read from its packed vertex data), tinted by the given colour. */
	default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green, float blue, float alpha, int[] lightmap, int packedOverlay, boolean readAlpha) {
		// The stub ignores readAlpha and the colour word packed in each vertex, so the tint times
		// brightness alone sets the colour; the game multiplies the tint by each vertex's colour.
		int[] vertices = quad.getVertices();
		int stride = vertices.length / 4;
		// the face normal comes from the quad's own corners: (v1 - v0) x (v3 - v0)
		Vector3f v0 = corner(vertices, 0, stride), v1 = corner(vertices, 1, stride), v3 = corner(vertices, 3, stride);
		// The game takes the normal from the quad's facing direction; here it comes from the cross
		// product of two edges. A degenerate quad falls back to straight up.
		Vector3f face = new Vector3f(v1).sub(v0).cross(new Vector3f(v3).sub(v0));
		if (face.lengthSquared() < 1.0E-12F) face.set(0.0F, 1.0F, 0.0F);
		Vector3f normal = pose.transformNormal(face.x(), face.y(), face.z(), new Vector3f());
		for (int vertex = 0; vertex < 4; vertex++) {
			int base = vertex * stride;
			float x = Float.intBitsToFloat(vertices[base]);
			float y = Float.intBitsToFloat(vertices[base + 1]);
			float z = Float.intBitsToFloat(vertices[base + 2]);
			float u = Float.intBitsToFloat(vertices[base + 4]);
			float v = Float.intBitsToFloat(vertices[base + 5]);
			float shade = brightness[vertex];
			Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
			addVertex(position.x(), position.y(), position.z(),
					(int) (alpha * 255.0F) << 24 | (int) (red * shade * 255.0F) << 16 | (int) (green * shade * 255.0F) << 8 | (int) (blue * shade * 255.0F),
					u, v, packedOverlay, lightmap[vertex], normal.x(), normal.y(), normal.z());
		}
	}

	private static Vector3f corner(int[] vertices, int vertex, int stride) {
		int base = vertex * stride;
		return new Vector3f(Float.intBitsToFloat(vertices[base]), Float.intBitsToFloat(vertices[base + 1]), Float.intBitsToFloat(vertices[base + 2]));
	}
}
