/*
 * Builds translucent wind ribbons as coloured quads written straight into a caller's vertex
 * buffer. TYPE is the matching render type. spiral() lays out helical ribbons for four shapes, and
 * gust() a wavy ribbon between two points. Both respect a maxQuads budget and return how many
 * quads they wrote, so callers can split one budget across calls. point(), edge() and quad() do
 * the geometry, end fading and vertex output.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Subclassing RenderType gives access to its protected state shards; the private constructor stops
 * outside code creating instances.
 */
final class WindRibbons extends RenderType {
    private WindRibbons() {
        super("unused_wind", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
                256, false, true, () -> {}, () -> {});
    }

    enum Shape { TORNADO, RING, SHIELD, FLIGHT }

    /**
     * Position and colour quads with translucent blending and no culling, so both faces show. The
     * LEQUAL depth test still hides ribbons behind solid geometry, but COLOR_WRITE alone means
     * they never write depth and so never hide each other.
     */
    static final RenderType TYPE = RenderType.create(
            "xgene_wind_ribbons", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 8192, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Draws `curves` spiral ribbons of `segments` quads each: 4 for TORNADO, 2 for FLIGHT,
     * otherwise 3. A curve that would exceed maxQuads is skipped whole; for example, a tornado
     * with 20 segments and a budget of 50 draws 2 curves and returns 40.
     */
    static int spiral(PoseStack poseStack, VertexConsumer buffer, Shape shape, Vec3 origin,
            double horizontal, double time, int color, float alpha, int segments,
            int maxQuads) {
        int curves = shape == Shape.TORNADO ? 4 : shape == Shape.FLIGHT ? 2 : 3;
        int quads = 0;
        for (int curve = 0; curve < curves && quads + segments <= maxQuads; curve++) {
        for (int step = 0; step < segments; step++) {
            double t0 = step / (double) segments;
            double t1 = (step + 1) / (double) segments;
            Vec3 a = point(shape, origin, horizontal, time, curve, curves, t0);
            Vec3 b = point(shape, origin, horizontal, time, curve, curves, t1);
            // Half-width of the ribbon, applied vertically, so it is 2·width tall. TORNADO widens
            // from 0.12 at the base to 0.26 at the top.
            float width = shape == Shape.FLIGHT ? 0.055f
                    : shape == Shape.TORNADO ? 0.12f + (float) t0 * 0.14f : 0.10f;
            quad(poseStack.last().pose(), buffer, a, b, new Vec3(0, width, 0),
                    color, alpha, edge(t0), edge(t1));
            quads++;
        }
        }
        return quads;
    }

    /**
     * The angle combines a time-driven spin, an even phase offset of 2π/curves per curve, and
     * twists full turns over t from 0 to 1. Height and radius then depend on the shape.
     */
    private static Vec3 point(Shape shape, Vec3 origin, double horizontal, double time,
            int curve, int curves, double t) {
        double twists = shape == Shape.TORNADO ? 3.5 : shape == Shape.FLIGHT ? 1.7 : 2.2;
        double angle = time * (shape == Shape.TORNADO ? 0.17 : 0.22)
                + curve * Math.PI * 2 / curves + t * Math.PI * 2 * twists;
        double y;
        double radius;
        switch (shape) {
            case RING -> {
                y = t * 4.5;
                // The ring bulges from 0.78·horizontal at its ends to the full horizontal value
                // halfway up.
                radius = horizontal * (0.78 + 0.22 * Math.sin(Math.PI * t));
            }
            case SHIELD -> {
                y = -0.15 + t * 2.6;
                // Dome profile centred at y = 0.95. The 0.2 floor keeps the square root real and
                // stops the radius shrinking below about 0.447 × 0.9 × horizontal.
                double profile = Math.sqrt(Math.max(0.2, 1.0 - Math.pow((y - 0.95) / Math.max(1.0, horizontal), 2.0)));
                radius = horizontal * 0.90 * profile;
            }
            case FLIGHT -> {
                y = -0.45 + t * 1.2;
                radius = 0.30 + 0.50 * t;
            }
            default -> {
                y = t * 10.0;
                // Funnel rising 10 units from radius 0.35 at the base to max(0.4, horizontal) at
                // the top.
                radius = 0.35 + (Math.max(0.4, horizontal) - 0.35) * Math.pow(t, 0.85);
            }
        }
        return origin.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * All or nothing: it returns 0 when the budget is under `segments` or the endpoints are nearly
     * equal (squared length below 0.001). When the axis is nearly vertical, X is used as the
     * reference so the cross product does not collapse. Points move along the line while circling
     * it at radius 0.40, 14 radians over its length, about 2.2 turns, with the phase drifting as
     * time advances.
     */
    static int gust(PoseStack poseStack, VertexConsumer buffer, Vec3 from, Vec3 to,
            double time, int color, float alpha, int segments, int maxQuads) {
        if (maxQuads < segments) return 0;
        Vec3 line = to.subtract(from);
        if (line.lengthSqr() < 0.001) return 0;
        Vec3 axis = line.normalize();
        Vec3 side = axis.cross(Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = axis.cross(side).normalize();
        for (int i = 0; i < segments; i++) {
            double t0 = i / (double) segments;
            double t1 = (i + 1) / (double) segments;
            Vec3 a = from.add(line.scale(t0)).add(side.scale(Math.cos(time * 0.23 + t0 * 14.0) * 0.40))
                    .add(up.scale(Math.sin(time * 0.23 + t0 * 14.0) * 0.40));
            Vec3 b = from.add(line.scale(t1)).add(side.scale(Math.cos(time * 0.23 + t1 * 14.0) * 0.40))
                    .add(up.scale(Math.sin(time * 0.23 + t1 * 14.0) * 0.40));
            quad(poseStack.last().pose(), buffer, a, b, up.scale(0.055), color, alpha, edge(t0), edge(t1));
        }
        return segments;
    }

    /**
     * Fade factor: 0 at both ends and 1 at the middle. The 0.35 exponent keeps most of the ribbon
     * bright; for example, t = 0.1 gives 0.309^0.35 ≈ 0.66.
     */
    private static float edge(double t) {
        return (float) Math.pow(Math.max(0.0, Math.sin(Math.PI * t)), 0.35);
    }

    private static void quad(Matrix4f matrix, VertexConsumer buffer, Vec3 a, Vec3 b,
            Vec3 side, int color, float alpha, float edgeA, float edgeB) {
        // Each colour channel is squeezed into 0.82–1.0 (blue into 0.88–1.0), so even colour 0
        // gives a pale 0.82, 0.82, 0.88. Opacity tops out at 0.26 × alpha, further scaled by each
        // end's fade.
        float red = 0.82f + 0.18f * ((color >> 16) & 255) / 255.0f;
        float green = 0.82f + 0.18f * ((color >> 8) & 255) / 255.0f;
        float blue = 0.88f + 0.12f * (color & 255) / 255.0f;
        vertex(matrix, buffer, a.subtract(side), red, green, blue, 0.26f * alpha * edgeA);
        vertex(matrix, buffer, b.subtract(side), red, green, blue, 0.26f * alpha * edgeB);
        vertex(matrix, buffer, b.add(side), red, green, blue, 0.26f * alpha * edgeB);
        vertex(matrix, buffer, a.add(side), red, green, blue, 0.26f * alpha * edgeA);
    }

    private static void vertex(Matrix4f matrix, VertexConsumer buffer, Vec3 pos,
            float red, float green, float blue, float alpha) {
        buffer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(red, green, blue, alpha);
    }
}
