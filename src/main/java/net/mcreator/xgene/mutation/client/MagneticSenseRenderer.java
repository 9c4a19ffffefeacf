/*
 * Draws glowing field-line ribbons as coloured quads into a vertex consumer, either around a
 * dropped object or around an entity being touched. dropped and contact only choose arc shapes,
 * phases and strength, then hand each arc to curve. curve samples the arc with point and emits one
 * ribbon quad per segment. A brightness pulse travels along each arc as age grows. No state is
 * kept, and all positions are relative to the current pose matrix.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class MagneticSenseRenderer {
    /**
     * UP is the pole axis for contact loops, and NORTH is the pole axis for dropped loops.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0), NORTH = new Vec3(0, 0, -1);
    private static final double TURN = Math.PI * 2.0;

    private MagneticSenseRenderer() {}

    /**
     * Draws six arcs, two sides times three layers. Each higher layer tilts further up (y 0.17,
     * 0.35, 0.53 before normalizing) and reaches further (0.27, 0.42, 0.57). Its pulse phase is
     * also shifted by 0.21, so the layers do not flash together.
     */
    static void dropped(PoseStack pose, VertexConsumer lines, Vec3 center, Vec3 aim, double age, Vector3f color) {
        Matrix4f matrix = pose.last().pose();
        for (int side : new int[] {-1, 1}) for (int layer = 0; layer < 3; layer++) {
            Vec3 direction = new Vec3(side, 0.17 + layer * 0.18, 0).normalize();
            curve(matrix, lines, center, NORTH, direction, 0.24, 0.27 + layer * 0.15, aim, age / 30.0 + layer * 0.21, color, 0.8F, 20);
        }
    }

    static void contact(PoseStack pose, VertexConsumer lines, Vec3 center, Vec3 aim, double width, double height, int trail, double age, Vector3f color, float intensity) {
        // The radius is never below 0.23, and each trail step adds 0.1 to the reach. For example,
        // width 0.6, height 1.8 and trail 2 give radius max(0.23, 0.33) = 0.33 and reach max(0.54,
        // 1.28) = 1.28.
        double radius = Math.max(0.23, width * 0.55), reach = Math.max(0.34 + trail * 0.1, height * 0.6 + trail * 0.1);
        Matrix4f matrix = pose.last().pose();
        // Spreads 4 + trail loops evenly around the vertical axis. Alternate loops use 1.1 or 0.86
        // of the reach so they stagger, and brightness rises by 0.13 per trail step.
        for (int i = 0; i < 4 + trail; i++) {
            double angle = TURN * i / (4 + trail);
            Vec3 local = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            curve(matrix, lines, center, UP, local, radius, reach * (i % 2 == 0 ? 1.1 : 0.86), aim, age / 37.0 + i * 0.14, color, intensity * (0.53F + trail * 0.13F), 18);
        }
    }

    /**
     * previous starts at center + axis*radius, which is exactly point at position 0, so the first
     * segment joins up. pulse is the fractional part of age, and it sweeps from 0 to 1 along the
     * arc once per unit of age.
     */
    private static void curve(Matrix4f matrix, VertexConsumer lines, Vec3 center, Vec3 axis, Vec3 local, double radius, double reach, Vec3 aim, double age, Vector3f color, float intensity, int samples) {
        Vec3 previous = center.add(axis.scale(radius));
        double pulse = age - Math.floor(age);
        for (int index = 1; index <= samples; index++) {
            double position = index / (double)samples;
            Vec3 next = point(center, axis, local, radius, reach, position);
            // pass is 1 when the pulse sits on this segment's midpoint and falls to 0 within 1/7
            // of the arc. With 20 samples at index 10, the midpoint is 0.475, so pulse 0.475 gives
            // width 0.021 and alpha intensity*0.96.
            float pass = (float)Math.max(0, 1 - Math.abs(pulse - (position - 0.5 / samples)) * 7);
            ribbon(matrix, lines, previous, next, aim, 0.011 + pass * 0.01, color, intensity * (0.31F + pass * 0.65F), pass);
            previous = next;
        }
    }

    /**
     * theta runs from 0 to pi. The axial part therefore goes from +radius to -radius, while sin²
     * pushes the point sideways by up to reach at the middle, giving a loop from one pole to the
     * other.
     */
    private static Vec3 point(Vec3 center, Vec3 axis, Vec3 local, double radius, double reach, double position) {
        double theta = Math.PI * position, sine = Math.sin(theta);
        return center.add(axis.scale(Math.cos(theta) * radius)).add(local.scale(sine * sine * reach));
    }

    private static void ribbon(Matrix4f matrix, VertexConsumer lines, Vec3 first, Vec3 last, Vec3 aim, double width, Vector3f color, float alpha, float highlight) {
        // The offset is perpendicular to both the segment and the direction toward aim, so the
        // quad turns its face to aim. width is half the ribbon thickness.
        Vec3 offset = last.subtract(first).cross(aim.subtract(first)).normalize().scale(width);
        // Blends the colour toward white by 18%, rising to 56% at full highlight.
        float mix = 0.18F + highlight * 0.38F;
        float red = color.x() + (1 - color.x()) * mix, green = color.y() + (1 - color.y()) * mix, blue = color.z() + (1 - color.z()) * mix;
        // Vertices go round the quad in order: first minus, last minus, last plus, first plus.
        vertex(matrix, lines, first.subtract(offset), red, green, blue, alpha);
        vertex(matrix, lines, last.subtract(offset), red, green, blue, alpha);
        vertex(matrix, lines, last.add(offset), red, green, blue, alpha);
        vertex(matrix, lines, first.add(offset), red, green, blue, alpha);
    }

    private static void vertex(Matrix4f matrix, VertexConsumer lines, Vec3 point, float red, float green, float blue, float alpha) {
        lines.addVertex(matrix, (float)point.x, (float)point.y, (float)point.z).setColor(red, green, blue, alpha);
    }
}
