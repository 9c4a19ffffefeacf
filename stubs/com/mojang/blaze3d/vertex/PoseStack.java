// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.PoseStack. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.add(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void translate(float x, float y, float z) {
		poses.getLast().pose.translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		Pose pose = poses.getLast();
		pose.pose.scale(x, y, z);
		if (x == y && y == z) {
			// uniform scaling only flips the normals' sign when negative
			if (x < 0.0F) pose.normal.scale(-1.0F);
		} else {
			// Non-uniform scaling sets the normal matrix to the plain reciprocal scale, with none
			// of the inverse-cube-root factor the game applies; transformNormal renormalizes every
			// result, so directions still come out the same.
			pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
		}
	}

	public void mulPose(Quaternionf rotation) {
		Pose pose = poses.getLast();
		pose.pose.rotate(rotation);
		pose.normal.rotate(rotation);
	}

	public void mulPose(Matrix4f matrix) {
		Pose pose = poses.getLast();
		pose.pose.mul(matrix);
		pose.normal.mul(new Matrix3f(matrix).invert().transpose());
	}

	public void pushPose() {
		poses.addLast(poses.getLast().copy());
	}

	public void popPose() {
		poses.removeLast();
	}

	public Pose last() {
		return poses.getLast();
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Vector3f transformNormal(float x, float y, float z, Vector3f destination) {
			return normal.transform(x, y, z, destination).normalize();
		}

		public Pose copy() {
			return new Pose(new Matrix4f(pose), new Matrix3f(normal));
		}
	}
}
