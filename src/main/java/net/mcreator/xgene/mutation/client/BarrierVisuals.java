/*
 * Builds translucent barrier shells as coloured quads written into a VertexConsumer, in two
 * styles, treating the origin as the eye point. energy draws a slowly swaying cage of 32 panels
 * built once by panels(). psychic reshapes a shared, precomputed sphere grid on each call, filling
 * in per-point positions and colours before emitting it as quads, and may add a ring at the
 * pressure front. Both take an optional attack direction and distance that brighten or dent the
 * surface around that direction.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class BarrierVisuals {
    private static final double TURN = Math.PI * 2.0;
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Built once at class load: 20 hexagons and 12 pentagons whose corners all lie on the unit
     * sphere.
     */
    private static final List<Panel> PANELS = panels();

    private static final int PRESSURE_ROWS = 32;
    private static final int PRESSURE_SLICES = 48;
    /**
     * Shared scratch grid of 33 rows by 48 slices. Only the normals are fixed; psychic overwrites
     * position, alpha and glint of every point before it emits that point.
     */
    private static final SurfacePoint[][] PRESSURE_SURFACE = pressureSurface();

    private static final class SurfacePoint {
        private final Vec3 normal;
        private float x;
        private float y;
        private float z;
        private float alpha;
        private float glint;

        private SurfacePoint(Vec3 normal) {
            this.normal = normal;
        }

        /**
         * Lifts each channel toward white by glint: with glint 0.5, a red of 0.2 becomes 0.6.
         */
        private void write(Matrix4f pose, VertexConsumer builder, float rgbR, float rgbG, float rgbB) {
            builder.addVertex(pose, x, y, z).setColor(
                rgbR + (1.0F - rgbR) * glint,
                rgbG + (1.0F - rgbG) * glint,
                rgbB + (1.0F - rgbB) * glint,
                alpha
            );
        }
    }

    private BarrierVisuals() {
    }

    /**
     * Draws each panel as a border strip plus a fan to its centre point. Panels seen edge-on from
     * the origin, and panels near the attack crest, get more alpha.
     */
    static void energy(
        Matrix4f pose,
        VertexConsumer builder,
        Vec3 center,
        double radius,
        int color,
        double time,
        float opacity,
        boolean compromised,
        Vec3 rawAttackDirection,
        double attackDistance
    ) {
        // Sways about the Y axis between 0.04 and 0.24 radians.
        double rotation = 0.14 + Math.sin(time * 0.026) * 0.10;
        // Unit direction from the shell centre toward the origin.
        Vec3 view = center.reverse().normalize();
        double breathing = 0.92 + 0.08 * Math.sin(time * 0.13);
        // breathing stays within 0.84 to 1.0; a compromised barrier keeps only 24% of that light.
        float ambient = opacity * (float) breathing * (compromised ? 0.24F : 1.0F);
        int energyHighlight = highlight(color, 0.40F);
        int violentHighlight = highlight(color, 0.58F);

        for (Panel panel : PANELS) {
            Vec3 normal = panel.normal.yRot((float) rotation);
            // 0 for a panel facing the eye straight on, 1 when it is edge-on.
            float facing = (float) Math.pow(1.0 - Math.abs(normal.dot(view)), 2.0);

            float attackLight = 0.0F;
            if (rawAttackDirection != null) {
                // The clamp keeps acos defined when rounding pushes the dot product just outside
                // -1..1.
                double angle = Math.acos(Math.max(-1.0, Math.min(1.0, normal.dot(rawAttackDirection))));
                double surfaceCrest = attackDistance * 0.14;
                // Peaks where the panel's angle from the attack direction equals the crest, which
                // moves 0.14 rad per unit of distance. It fades to zero 0.58 rad to either side,
                // and as distance reaches 13. Example: distance 6.5 puts the crest at 0.91 rad, so
                // a panel there gets 1.0 × 0.5 = 0.5.
                attackLight = (float) (Math.max(0.0, 1.0 - Math.abs(angle - surfaceCrest) / 0.58) * Math.max(0.0, 1.0 - attackDistance / 13.0));
            }
            float outlineAlpha = ambient * (0.038F + 0.065F * facing + attackLight * 0.28F);
            float panelAlpha = ambient * (0.29F + 0.29F * facing + attackLight * 0.37F);
            int fill = attackLight > 0.30F ? violentHighlight : energyHighlight;
            Vec3 collapsedPanel = center.add(normal.scale(radius * 0.93));

            for (int i = 0; i < panel.corners.size(); i++) {
                // The corner turns with the panel, is pulled 6.7% of the way toward the point at
                // 0.93 on the normal, then is scaled out to radius.
                Vec3 outer = center.add(panel.corners.get(i).yRot((float) rotation).lerp(normal.scale(0.93), 0.067).scale(radius));
                Vec3 nextOuter = center.add(panel.corners.get((i + 1) % panel.corners.size()).yRot((float) rotation).lerp(normal.scale(0.93), 0.067).scale(radius));
                // The inner edge of the border lies 5.3% of the way toward the panel's centre
                // point.
                Vec3 innerOuter = outer.lerp(collapsedPanel, 0.053);
                Vec3 nextInnerOuter = nextOuter.lerp(collapsedPanel, 0.053);

                // The border strip uses fill at panelAlpha. The second quad repeats its centre
                // corner, so it is a triangle that fades to 63% of outlineAlpha at the centre,
                // tinted only when attackLight exceeds 0.25.
                quad(pose, builder, outer, nextOuter, nextInnerOuter, innerOuter, fill, panelAlpha, panelAlpha);
                quad(pose, builder, innerOuter, nextInnerOuter, collapsedPanel, collapsedPanel, attackLight > 0.25F ? fill : color, outlineAlpha, outlineAlpha * 0.63F);
            }
        }
    }

    static void psychic(
        Matrix4f pose,
        VertexConsumer builder,
        Vec3 center,
        double radius,
        int color,
        double time,
        boolean compromised,
        Vec3 rawAttackDirection,
        double attackDistance
    ) {
        double age = time * 0.072;
        // settle falls from 1 at time 0 toward 0, so the shell starts 12% smaller, with extra
        // alpha through belief, and eases out to radius.
        double settle = Math.exp(-time * 0.23);
        // attack fades linearly to 0 at distance 15. attackSurface also needs distance under 5, so
        // the inward dent appears only for close hits.
        double attack = rawAttackDirection == null ? 0.0 : Math.max(0.0, 1.0 - attackDistance / 15.0);
        double attackSurface = attack * Math.max(0.0, 1.0 - attackDistance / 5.0);
        double crest = attackDistance * 0.15 + 0.09;
        double belief = 0.085 * settle + attackSurface * 0.075;
        double memory = 0.94 + 0.06 * Math.cos(time * 0.10);
        double alpha = (compromised ? 0.18 : 1.0) * memory;
        double shellRadius = radius * (1.0 - settle * 0.12);

        double centerDistanceSqr = center.lengthSqr();
        // Far shells use a coarser grid: a squared distance over 44² uses every 4th point, over
        // 25² every 2nd. Both steps divide 32 and 48, which keeps p + vertexStep inside the array
        // and lets nextQ wrap to 0.
        int vertexStep = centerDistanceSqr > 44.0 * 44.0 ? 4 : centerDistanceSqr > 25.0 * 25.0 ? 2 : 1;

        for (int p = 0; p <= PRESSURE_ROWS; p += vertexStep) {
            for (int q = 0; q < PRESSURE_SLICES; q += vertexStep) {
                SurfacePoint point = PRESSURE_SURFACE[p][q];
                Vec3 normal = point.normal;
                double direct = 0.0;
                double ring = 0.0;
                if (attack > 0.0) {
                    double angle = Math.acos(Math.max(-1.0, Math.min(1.0, normal.dot(rawAttackDirection))));
                    // direct is a dent centred on the attack direction, while ring is a bulge
                    // around the cone at angle crest.
                    direct = band(angle, 0.32) * attackSurface;
                    ring = band(angle - crest, 0.25) * attack;
                }
                // Example: direct 1 with ring 0 pulls the point in by 5.5% of shellRadius.
                double displacement = shellRadius * (1.0 - direct * 0.055 + ring * 0.022);
                point.x = (float) (center.x + normal.x * displacement);
                point.y = (float) (center.y + normal.y * displacement);
                point.z = (float) (center.z + normal.z * displacement);

                double eyeDistance = Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
                // normal·center + displacement equals normal·point, so this is the cosine between
                // the normal and the line of sight from the origin; rim then lights the
                // silhouette.
                double facing = eyeDistance > 0.001
                    ? Math.min(1.0, Math.abs(normal.dot(center) + displacement) / eyeDistance)
                    : 1.0;
                double rim = (1.0 - facing) * (1.0 - facing);
                // A drifting interference pattern over the sphere, ranging over 0..1.
                double memoryCurrent = 0.5 + 0.5 * Math.sin(normal.x * 5.0 + normal.y * 6.0 + normal.z * 3.0 - age)
                    * Math.sin(normal.z * 5.0 - normal.x * 3.0 + age * 0.7);
                point.alpha = (float) (alpha * Math.min(0.85, 0.012 + rim * (0.193 + 0.065 * memoryCurrent) + rim * rim * 0.24 + belief + direct * 0.70 + ring * 0.42));
                point.glint = (float) Math.min(0.82, 0.09 + rim * rim * 0.38 + direct * 0.62 + ring * 0.33);
            }
        }

        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        // Rows stop one step short of 32 because each quad reaches row p + vertexStep. Rows 0 and
        // 32 each collapse to a single pole point, which turns their quads into triangles.
        for (int p = 0; p < PRESSURE_ROWS; p += vertexStep) {
            for (int q = 0; q < PRESSURE_SLICES; q += vertexStep) {
                int nextQ = (q + vertexStep) % PRESSURE_SLICES;
                PRESSURE_SURFACE[p][q].write(pose, builder, r, g, b);
                PRESSURE_SURFACE[p + vertexStep][q].write(pose, builder, r, g, b);
                PRESSURE_SURFACE[p + vertexStep][nextQ].write(pose, builder, r, g, b);
                PRESSURE_SURFACE[p][nextQ].write(pose, builder, r, g, b);
            }
        }

        // The crest ring is drawn only for attacks closer than 12.
        if (rawAttackDirection != null && attackDistance < 12.0) {
            double lead = attackDistance * 0.15 + 0.09;
            // Matches the displaced surface at angle lead: the dent term there plus the full ring
            // bulge, since band(0) is 1.
            double crestRadius = shellRadius * (1.0 - 0.055 * band(lead, 0.32) * attackSurface + 0.022 * attack);
            // Fades with distance under a 0.65 power: distance 6 gives 0.5^0.65 ≈ 0.64, times
            // 0.76.
            float crestAlpha = (float) (alpha * 0.76 * Math.pow(1.0 - attackDistance / 12.0, 0.65));
            pressureCrest(pose, builder, center, crestRadius, rawAttackDirection, lead, highlight(color, 0.70F), crestAlpha);
        }
    }

    private static void pressureCrest(
        Matrix4f pose,
        VertexConsumer builder,
        Vec3 center,
        double radius,
        Vec3 axis,
        double angle,
        int color,
        float alpha
    ) {
        // Any unit vector perpendicular to axis will do; X is used when axis is near vertical, so
        // that the cross product does not vanish.
        Vec3 tangent = axis.cross(Math.abs(axis.y) > .9 ? new Vec3(1.0, 0.0, 0.0) : UP).normalize();
        Vec3 binormal = axis.cross(tangent);

        // The crest is a narrow ring band around the pressure front, brightest
        // in the middle and fading to nothing on both edges.
        double crestHalfWidth = 0.055;
        Vec3 innerLow = crestPoint(center, radius, axis, tangent, angle - crestHalfWidth);
        Vec3 innerMid = crestPoint(center, radius, axis, tangent, angle);
        Vec3 innerHigh = crestPoint(center, radius, axis, tangent, angle + crestHalfWidth);
        final int slices = 48;
        // Starts from theta 0, the tangent, and ends at a full turn, so the last slice closes the
        // ring onto the first.
        for (int i = 1; i <= slices; i++) {
            double theta = TURN * i / slices;
            Vec3 around = tangent.scale(Math.cos(theta)).add(binormal.scale(Math.sin(theta)));
            Vec3 nextLow = crestPoint(center, radius, axis, around, angle - crestHalfWidth);
            Vec3 nextMid = crestPoint(center, radius, axis, around, angle);
            Vec3 nextHigh = crestPoint(center, radius, axis, around, angle + crestHalfWidth);
            // Each band is transparent at its outer edge and reaches alpha on the middle line.
            quad(pose, builder, innerLow, nextLow, nextMid, innerMid, color, 0.0F, alpha);
            quad(pose, builder, innerMid, nextMid, nextHigh, innerHigh, color, alpha, 0.0F);
            innerLow = nextLow;
            innerMid = nextMid;
            innerHigh = nextHigh;
        }
    }

    /**
     * The point at polar angle angle from axis, leaning toward around, on a sphere of the given
     * radius about center.
     */
    private static Vec3 crestPoint(Vec3 center, double radius, Vec3 axis, Vec3 around, double angle) {
        return center.add(axis.scale(radius * Math.cos(angle))).add(around.scale(radius * Math.sin(angle)));
    }

    /**
     * Smoothstep falloff: 1 at angle 0 and 0 once |angle| reaches width. Example: an angle of half
     * the width gives local 0.5, which returns 0.5.
     */
    private static double band(double angle, double width) {
        double local = Math.max(0.0, 1.0 - Math.abs(angle) / width);
        return local * local * (3.0 - 2.0 * local);
    }

    private static SurfacePoint[][] pressureSurface() {
        SurfacePoint[][] surface = new SurfacePoint[PRESSURE_ROWS + 1][PRESSURE_SLICES];
        for (int p = 0; p <= PRESSURE_ROWS; p++) {
            double polar = Math.PI * p / PRESSURE_ROWS;
            for (int q = 0; q < PRESSURE_SLICES; q++) {
                double azimuth = TURN * q / PRESSURE_SLICES;
                surface[p][q] = new SurfacePoint(new Vec3(
                    Math.sin(polar) * Math.cos(azimuth),
                    Math.cos(polar),
                    Math.sin(polar) * Math.sin(azimuth)
                ));
            }
        }
        return surface;
    }

    /**
     * Moves each channel toward 255 by amount and drops the top byte; a red of 100 at 0.4 becomes
     * 162.
     */
    private static int highlight(int color, float amount) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        return ((int) (red + (255 - red) * amount) << 16)
            | ((int) (green + (255 - green) * amount) << 8)
            | (int) (blue + (255 - blue) * amount);
    }

    private static void quad(Matrix4f pose, VertexConsumer builder, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alphaA, float alphaB) {
        vertex(pose, builder, a, color, alphaA);
        vertex(pose, builder, b, color, alphaA);
        vertex(pose, builder, c, color, alphaB);
        vertex(pose, builder, d, color, alphaB);
    }

    /**
     * Alpha comes from the argument; the top byte of color is ignored.
     */
    private static void vertex(Matrix4f pose, VertexConsumer builder, Vec3 point, int color, float alpha) {
        builder.addVertex(pose, (float) point.x, (float) point.y, (float) point.z).setColor(
            ((color >> 16) & 255) / 255.0F,
            ((color >> 8) & 255) / 255.0F,
            (color & 255) / 255.0F,
            alpha
        );
    }

    private static List<Panel> panels() {
        // An icosahedron with edge length 2, so neighbouring vertices are exactly 4 apart when
        // squared.
        double phi = (1.0 + Math.sqrt(5.0)) * 0.5;
        Vec3[] vertices = {
            new Vec3(-1, phi, 0), new Vec3(1, phi, 0), new Vec3(-1, -phi, 0), new Vec3(1, -phi, 0),
            new Vec3(0, -1, phi), new Vec3(0, 1, phi), new Vec3(0, -1, -phi), new Vec3(0, 1, -phi),
            new Vec3(phi, 0, -1), new Vec3(phi, 0, 1), new Vec3(-phi, 0, -1), new Vec3(-phi, 0, 1)
        };
        int[][] faces = {
            {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
            {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
            {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
            {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        // Vertices 0 and 11 are neighbours. Every edge trisection point has this same length, so
        // dividing by it puts all corners on the unit sphere.
        double panelRadius = vertices[0].lerp(vertices[11], 1.0 / 3.0).length();
        List<Panel> panels = new ArrayList<>(32);
        // Each triangle becomes a hexagon from the two trisection points of each edge, kept in the
        // face's winding order. Its normal is the direction of the centroid.
        for (int[] face : faces) {
            List<Vec3> corners = new ArrayList<>(6);
            for (int i = 0; i < face.length; i++) {
                Vec3 near = vertices[face[i]];
                Vec3 far = vertices[face[(i + 1) % face.length]];
                corners.add(near.lerp(far, 1.0 / 3.0).scale(1.0 / panelRadius));
                corners.add(near.lerp(far, 2.0 / 3.0).scale(1.0 / panelRadius));
            }
            panels.add(new Panel(vertices[face[0]].add(vertices[face[1]]).add(vertices[face[2]]).normalize(), corners));
        }

        // Each vertex becomes a pentagon from the nearer trisection point of its five edges.
        for (Vec3 vertex : vertices) {
            Vec3 outward = vertex.normalize();
            // No vertex lies on the Y axis, so this cross product never vanishes.
            Vec3 tangent = outward.cross(UP).normalize();
            Vec3 bitangent = outward.cross(tangent);
            List<Vec3> corners = new ArrayList<>(5);
            for (Vec3 other : vertices) {
                if (Math.abs(vertex.distanceToSqr(other) - 4.0) < 0.01) {
                    corners.add(vertex.lerp(other, 1.0 / 3.0).scale(1.0 / panelRadius));
                }
            }
            // Sorting by angle around outward puts the corners in order around the pentagon,
            // rather than in array order.
            corners.sort(Comparator.comparingDouble(point -> Math.atan2(point.dot(bitangent), point.dot(tangent))));
            panels.add(new Panel(outward, corners));
        }
        return panels;
    }

    private record Panel(Vec3 normal, List<Vec3> corners) {
    }
}
