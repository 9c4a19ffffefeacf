/*
 * Turns a velocity into a quaternion: yaw from the horizontal direction, then pitch, then a fixed
 * quarter turn about the local Z axis.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Builds a rotation facing along a movement vector; near-zero vectors fall back to +Z. */
public final class VibraniumFlight {
    private VibraniumFlight() {
    }

    public static Quaternionf orientation(Vec3 movement) {
        Vec3 forward = movement.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, 1) : movement.normalize();
        // The asin input is clamped so rounding slightly outside -1 to 1 cannot produce NaN.
        return new Quaternionf()
                .rotationY((float) Math.atan2(forward.x, forward.z))
                .rotateX((float) -Math.asin(Math.max(-1, Math.min(1, forward.y))))
                .rotateZ((float) (Math.PI / 2));
    }
}
