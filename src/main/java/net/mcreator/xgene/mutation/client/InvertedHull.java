/*
 * Wraps another vertex consumer and holds vertices until a full quad is buffered. Attribute calls
 * fill per-vertex slots at `index`, and `setNormal` both completes a vertex and advances `index`.
 * On the fourth vertex the quad is written out in reverse order with negated normals, and the
 * buffer starts over. Callers must therefore send quads only, with `setNormal` as the last call
 * for each vertex.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/// Re-emits each quad with reversed winding and flipped normals so it faces inward.
final class InvertedHull implements VertexConsumer {
    private final VertexConsumer output;
    /**
     * Four slots per attribute, one for each vertex of the quad being buffered.
     */
    private final float[][] position = new float[4][3];
    private final float[][] uv = new float[4][2];
    private final float[][] normal = new float[4][3];
    private final int[][] colour = new int[4][4];
    private final int[][] overlay = new int[4][2];
    private final int[][] light = new int[4][2];
    /**
     * Slot of the vertex being filled; it moves only in `setNormal`.
     */
    private int index;

    InvertedHull(VertexConsumer output) { this.output = output; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        position[index][0] = x;
        position[index][1] = y;
        position[index][2] = z;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        colour[index][0] = red; colour[index][1] = green; colour[index][2] = blue; colour[index][3] = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) { uv[index][0] = u; uv[index][1] = v; return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { overlay[index][0] = u; overlay[index][1] = v; return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { light[index][0] = u; light[index][1] = v; return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        normal[index][0] = x; normal[index][1] = y; normal[index][2] = z;
        if (++index == 4) {
            // Walking from vertex 3 down to 0 flips the winding, so back-face culling now keeps
            // the inner side.
            for (int vertex = 3; vertex >= 0; vertex--)
                output.addVertex(position[vertex][0], position[vertex][1], position[vertex][2])
                        .setColor(colour[vertex][0], colour[vertex][1], colour[vertex][2], colour[vertex][3])
                        .setUv(uv[vertex][0], uv[vertex][1])
                        .setUv1(overlay[vertex][0], overlay[vertex][1])
                        .setUv2(light[vertex][0], light[vertex][1])
                        .setNormal(-normal[vertex][0], -normal[vertex][1], -normal[vertex][2]);
            // Resetting here lets the same arrays hold the next quad.
            index = 0;
        }
        return this;
    }
}
