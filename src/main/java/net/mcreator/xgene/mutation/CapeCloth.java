/*
 * Simulates a cape as a 9 by 17 grid of points hanging from 16 hinges, each holding a bend (pitch)
 * and a sway (yaw) angle in radians. tick turns movement inputs into target angles and moves each
 * hinge toward them with damped springs, and each hinge is also pulled toward the one above it.
 * mesh then walks down the rows, building positions from those angles and spreading each row
 * across its width with a shared twist. Before each tick the old mesh is copied into frame, so
 * coordinate can blend the previous and current positions by a partial-tick factor.
 */
package net.mcreator.xgene.mutation;

/** Standalone hinged cloth solver. Index stride is fixed at COLUMNS + 1 and equals row * 9 + column. */
public final class CapeCloth {
    public static final int COLUMNS = 8;
    public static final int ROWS = 16;
    /**
     * One point per grid vertex, both edges included: 9 * 17 = 153.
     */
    public static final int POINTS = (COLUMNS + 1) * (ROWS + 1);

    private final float width;
    private final float length;
    private final float shoulderWidth;
    private final float[] bend = new float[ROWS];
    private final float[] bendVelocity = new float[ROWS];
    private final float[] sway = new float[ROWS];
    private final float[] swayVelocity = new float[ROWS];
    /**
     * Mesh produced by the latest mesh call.
     */
    private final float[][] point = new float[POINTS][3];
    /**
     * Mesh as it was before the latest tick, used as the start of interpolation.
     */
    private final float[][] frame = new float[POINTS][3];
    private float twist;

    public CapeCloth(float width, float length) {
        this(width, length, 0.75F);
    }

    public CapeCloth(float width, float length, float shoulderWidth) {
        this.width = width;
        this.length = length;
        this.shoulderWidth = shoulderWidth;
        reset();
    }

    public static int index(int column, int row) {
        // Row-major order. For example, column 3 of row 2 gives 2 * 9 + 3 = 21.
        return row * (COLUMNS + 1) + column;
    }

    public void reset() {
        twist = 0F;
        for (int hinge = 0; hinge < ROWS; hinge++) {
            // Every hinge starts with a small backward bend of 0.10 radians and no sway or
            // velocity.
            bend[hinge] = 0.10F;
            bendVelocity[hinge] = swayVelocity[hinge] = sway[hinge] = 0F;
        }
        mesh(0L);
        // Copying into frame makes coordinate return the rest pose for any partial value until the
        // first tick.
        for (int i = 0; i < POINTS; i++) System.arraycopy(point[i], 0, frame[i], 0, 3);
    }

    /** Ticks without any mount acceleration. */
    public void tick(float stride, float strafe, float verticalVelocity, float turnDelta, float wind, boolean airborne, long gameTime) {
        tick(stride, strafe, verticalVelocity, turnDelta, wind, airborne, 0F, gameTime);
    }

    public void tick(float stride, float strafe, float verticalVelocity, float turnDelta, float wind, boolean airborne, float mountAcceleration, long gameTime) {
        // The snapshot is taken before anything changes, so frame holds exactly the previous
        // tick's mesh.
        for (int i = 0; i < POINTS; i++) System.arraycopy(point[i], 0, frame[i], 0, 3);
        stride = clamp(stride, -0.30F, 0.70F);
        strafe = clamp(strafe, -0.40F, 0.40F);
        verticalVelocity = clamp(verticalVelocity, -0.6F, 0.6F);
        turnDelta = clamp(turnDelta, -35F, 35F);
        float flight = airborne ? Math.min(0.35F, Math.abs(stride) * 0.6F + Math.abs(verticalVelocity) * 0.4F) : 0F;
        // How far the cape trails behind. For example, grounded with stride 0.5, no vertical speed
        // and no wind: 0.1 + 0.5 * 1.65 = 0.925, which is inside [0.08, 1.3].
        float behind = clamp(0.1F + Math.max(0F, stride) * 1.65F + Math.max(0F, -verticalVelocity) * 0.4F + flight - wind * 0.35F, 0.08F, 1.3F);
        // Mount acceleration can only raise the trail, never lower it. An acceleration of 1 or
        // more guarantees at least 0.63.
        behind = Math.max(behind, clamp(mountAcceleration, 0F, 1F) * 0.63F);
        float targetSway = clamp(-strafe * 0.45F - turnDelta * 0.002F, -0.22F, 0.22F);
        float targetTwist = clamp(-turnDelta * 0.003F - strafe * 0.12F, -0.16F, 0.16F);
        // Twist eases 18% of the remaining distance toward its target each tick.
        twist += (targetTwist - twist) * 0.18F;
        for (int hinge = 0; hinge < ROWS; hinge++) {
            // Runs from 1/16 at the top hinge to 1 at the bottom one.
            float amount = (hinge + 1F) / ROWS;
            // Blends from 0.07 toward behind, with the top hinge taking 55% of the gap and the
            // bottom hinge 100%. A ripple whose phase shifts down the cape is added; it vanishes
            // at zero stride and reaches full strength at |stride| >= 1/3.
            float targetBend = (float) (0.07F + (behind - 0.07F) * (0.55F + amount * 0.45F)
                    + Math.sin(gameTime * 0.13F - amount * 3.5F) * 0.018F * amount * Math.min(1F, Math.abs(stride) * 3F));
            // The top hinge has no neighbour above it, so its neighbour pull uses targetBend.
            // Every other hinge is pulled toward the bend above it, which makes changes travel
            // down the cape with a lag.
            float drive = hinge == 0 ? targetBend : bend[hinge - 1];
            // The spring velocity gathers both pulls and is then damped to 70% each tick.
            bendVelocity[hinge] = (bendVelocity[hinge] + (targetBend - bend[hinge]) * 0.13F + (drive - bend[hinge]) * 0.08F) * 0.70F;
            bend[hinge] = clamp(bend[hinge] + bendVelocity[hinge], 0.025F, 1.38F);
            // The sway target scales with amount, so lower hinges swing wider.
            swayVelocity[hinge] = (swayVelocity[hinge] + (targetSway * amount - sway[hinge]) * 0.12F) * 0.72F;
            sway[hinge] = clamp(sway[hinge] + swayVelocity[hinge], -0.25F, 0.25F);
        }
        mesh(gameTime);
    }

    private void mesh(long time) {
        // Row 0 is the anchor line at x 0, y 0, z 0.15.
        float x = 0F, y = 0F, z = 0.15F;
        float step = length / ROWS;
        for (int row = 0; row <= ROWS; row++) {
            float amount = row / (float) ROWS;
            if (row > 0) {
                float pitch = bend[row - 1];
                float yaw = sway[row - 1];
                // Each row steps one segment of length / ROWS in the direction given by the hinge
                // above it. With zero bend and zero sway the cape runs straight along y, and bend
                // tips it toward z.
                x += Math.sin(yaw) * step;
                y += Math.cos(pitch) * Math.cos(yaw) * step;
                z += Math.sin(pitch) * Math.cos(yaw) * step;
            }
            // Smoothstep from shoulderWidth at the top to width at the bottom. At amount 0.5 the
            // factor is 0.25 * 2 = 0.5, which gives the midpoint width.
            float rowWidth = shoulderWidth + (width - shoulderWidth) * (amount * amount * (3F - 2F * amount));
            // Twist grows with depth, so the top row is never twisted.
            float local = twist * amount;
            for (int column = 0; column <= COLUMNS; column++) {
                float crossAmount = column / (float) COLUMNS;
                // Spans from -rowWidth / 2 at column 0 to +rowWidth / 2 at the last column.
                float cross = (crossAmount - 0.5F) * rowWidth;
                // Three sine periods across the width, forming small folds that are zero on the
                // top row and deepest at the bottom.
                float fold = (float) Math.sin(crossAmount * Math.PI * 6D) * 0.006F * amount;
                int i = index(column, row);
                point[i][0] = x + cross * (float) Math.cos(local);
                point[i][1] = y;
                point[i][2] = z + cross * (float) Math.sin(local) + fold;
            }
        }
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public float coordinate(int pointIndex, int component, float partial) {
        // partial is clamped to [0, 1]. At 0 this returns the previous tick's position and at 1
        // the current one.
        return frame[pointIndex][component] + clamp(partial, 0F, 1F) * (point[pointIndex][component] - frame[pointIndex][component]);
    }
}
