// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.block.model.ItemTransform. Holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display transform from a model's "display" block: rotation in degrees, translation in blocks, scale. */
public class ItemTransform {
	public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));
	public final Vector3f rotation;
	public final Vector3f translation;
	public final Vector3f scale;

	public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
		this.rotation = new Vector3f(rotation);
		this.translation = new Vector3f(translation);
		this.scale = new Vector3f(scale);
	}

	/** Translates, rotates (X then Y then Z, mirrored on the left hand) and scales the pose. */
	public void apply(boolean leftHand, PoseStack poseStack) {
		if (this == NO_TRANSFORM) return;
		float side = leftHand ? -1.0F : 1.0F;
		float rx = rotation.x();
		float ry = rotation.y() * side;
		float rz = rotation.z() * side;
		poseStack.translate(side * translation.x(), translation.y(), translation.z());
		poseStack.mulPose(new Quaternionf().rotationXYZ(rx * ((float) Math.PI / 180.0F), ry * ((float) Math.PI / 180.0F), rz * ((float) Math.PI / 180.0F)));
		poseStack.scale(scale.x(), scale.y(), scale.z());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemTransform transform && rotation.equals(transform.rotation) && translation.equals(transform.translation) && scale.equals(transform.scale);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * rotation.hashCode() + translation.hashCode()) + scale.hashCode();
	}
}
