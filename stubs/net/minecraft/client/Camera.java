// Stand-in for Minecraft 1.21.1: net.minecraft.client.Camera. Holds only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Where the view is: at the entity's eyes, looking along its rotation (no third-person pull-back collision). */
public class Camera {
	private static final Vector3f FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
	private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
	private BlockGetter level;
	private Entity entity;
	private Vec3 position = Vec3.ZERO;
	private final Vector3f forwards = new Vector3f(FORWARDS);
	private final Vector3f up = new Vector3f(UP);
	private float xRot;
	private float yRot;
	private final Quaternionf rotation = new Quaternionf();
	private boolean detached;

	public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
		this.level = level;
		this.entity = entity;
		this.detached = detached;
		setRotation(entity.getYRot(), entity.getXRot());
		setPosition(entity.getEyePosition(partialTick));
		if (detached && thirdPersonReverse) setRotation(entity.getYRot() + 180.0F, -entity.getXRot());
		// Backs off a flat 4 blocks along the view with no check for blocks in the way, whereas
		// the game scales this distance by a living entity's size and shortens it where blocks
		// would block the view.
		if (detached) setPosition(position.add(-forwards.x() * 4.0, -forwards.y() * 4.0, -forwards.z() * 4.0));
	}

	protected void setRotation(float yRot, float xRot) {
		this.xRot = xRot;
		this.yRot = yRot;
		rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
		FORWARDS.rotate(rotation, forwards);
		UP.rotate(rotation, up);
	}

	/** NeoForge: applies the angles the camera-angles event settled on. */
	public void setAnglesInternal(float yaw, float pitch) {
		setRotation(yaw, pitch);
	}

	protected void setPosition(Vec3 position) {
		this.position = position;
	}

	public Vec3 getPosition() {
		return position;
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public Quaternionf rotation() {
		return rotation;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean isDetached() {
		return detached;
	}

	public Vector3f getUpVector() {
		return up;
	}
}
