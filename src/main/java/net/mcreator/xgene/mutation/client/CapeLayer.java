/*
 * Draws a cloth cape on each player model and drives a CapeCloth simulation for it once per game
 * tick. render looks up the player's CapeStyle through CapeClient and keeps one Motion per player
 * UUID in a static map. A Motion holds the style, the cloth, and the last position, yaw and tick.
 * Each tick, render feeds the cloth the player's movement since the previous tick. Every frame, it
 * pins the cloth's top edge to points taken from the arm model parts and emits each grid cell as a
 * double-sided textured quad. The shared map is emptied by clear whenever the client level
 * changes, and one entry at a time by forget.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.xgene.mutation.CapeCloth;
import net.mcreator.xgene.mutation.CapeStyle;
import net.mcreator.xgene.mutation.XMenSuit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class CapeLayer {
    /**
     * Holds simulation state for players who have rendered a cape, keyed by UUID. The map is
     * pruned once it grows past 256 entries.
     */
    private static final Map<UUID, Motion> CLOTH = new HashMap<>();
    private static ClientLevel world;

    private CapeLayer() {}

    static void clear() {
        CLOTH.clear();
        world = null;
    }

    static void forget(UUID player) {
        CLOTH.remove(player);
    }

    static void render(
            PlayerModel<AbstractClientPlayer> model, PoseStack stack, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, float movement, float speed, float partial, float age, float yaw, float pitch
    ) {
        CapeStyle style = CapeClient.style(player.getUUID());
        if (style == null || player.isInvisible() || player.isSpectator() || player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        // A new or null level object drops every stored cloth, because positions from another
        // level would produce a huge first step.
        if (world != level) {
            clear();
            world = level;
        }
        Motion motion = CLOTH.computeIfAbsent(player.getUUID(), ignored -> new Motion(style, player, model.slim));
        // A changed style needs a cloth with a different width and length, so the Motion is
        // rebuilt rather than reused.
        if (motion.style != style) {
            motion = new Motion(style, player, model.slim);
            CLOTH.put(player.getUUID(), motion);
        }
        // Physics advance at most once per game tick, however many frames are drawn. Between ticks
        // only the partial value changes what is drawn.
        if (motion.tick != player.tickCount) {
            Vec3 movementStep = player.position().subtract(motion.position);
            // A step longer than 16 blocks (a squared length above 256), such as a teleport,
            // resets the cloth and counts as no movement, so the cloth is not flung.
            if (movementStep.lengthSqr() > 256D) {
                motion.cloth.reset();
                movementStep = Vec3.ZERO;
            }
            float facing = player.yBodyRot * Mth.DEG_TO_RAD;
            // Rotates the world step into the body's frame by body yaw. At yaw 0, forward is the
            // z step and sideways is the x step. At 90 degrees, forward is -x and sideways is z.
            float forward = (float) (-movementStep.x * Math.sin(facing) + movementStep.z * Math.cos(facing));
            float sideways = (float) (movementStep.x * Math.cos(facing) + movementStep.z * Math.sin(facing));
            // This is the larger leg swing as a sine, floored at 0, so a player standing with both
            // legs at rest gives 0.
            float gait = Math.max(0F, Math.max(Mth.sin(model.leftLeg.xRot), Mth.sin(model.rightLeg.xRot)));
            // The yaw change is wrapped into -180..180 degrees, so turning across the 180/-180
            // seam counts as a small turn.
            motion.cloth.tick(
                    forward, sideways, (float) movementStep.y, Mth.wrapDegrees(player.yBodyRot - motion.yaw), model.body.xRot,
                    player.getAbilities().flying || player.isFallFlying(), gait, player.tickCount
            );
            // These values are recorded after the tick, so the next step is measured from here.
            motion.position = player.position();
            motion.yaw = player.yBodyRot;
            motion.tick = player.tickCount;
            // Runs only when the map exceeds 256 entries, and removes every UUID not found among
            // the current level's players.
            if (CLOTH.size() > 256) {
                CLOTH.keySet().removeIf(id -> level.players().stream().noneMatch(p -> p.getUUID().equals(id)));
            }
        }
        stack.pushPose();
        // Everything below is drawn in the body part's space, so the cape follows the body's
        // rotation.
        model.body.translateAndRotate(stack);
        VertexConsumer consumer = buffers.getBuffer(
                RenderType.entityCutout(ResourceLocation.fromNamespaceAndPath("xgene", "textures/cape/" + style.id + ".png"))
        );
        PoseStack.Pose pose = stack.last();
        PoseStack bodyStack = new PoseStack();
        model.body.translateAndRotate(bodyStack);
        // This is the inverse of the body transform alone. shoulder combines it with an arm's
        // transform to express arm points in body space, which matches the pose already on stack.
        Matrix4f playerToBody = new Matrix4f(bodyStack.last().pose()).invert();
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Sets the attachment depth along z in model pixels: smallest with no chest item, larger
        // for an XMenSuit piece, and largest for any other chest item.
        float shoulderDepth = chest.isEmpty() ? 2.03F : XMenSuit.isSuitPiece(chest) ? 2.42F : 3.03F;
        Vector3f rightShoulder = shoulder(
                model.rightArm, playerToBody, model.slim ? -0.5F : -1.0F, model.slim ? -2.5F : -2.0F, shoulderDepth
        );
        Vector3f leftShoulder = shoulder(
                model.leftArm, playerToBody, model.slim ? 0.5F : 1.0F, model.slim ? -2.5F : -2.0F, shoulderDepth
        );
        // Turns each shoulder point into an offset from the cloth's current top corner: vertex 0
        // on the right and index(8, 0) on the left.
        rightShoulder.sub(
                motion.cloth.coordinate(0, 0, partial), motion.cloth.coordinate(0, 1, partial),
                motion.cloth.coordinate(0, 2, partial)
        );
        int leftTopVertex = CapeCloth.index(CapeCloth.COLUMNS, 0);
        leftShoulder.sub(
                motion.cloth.coordinate(leftTopVertex, 0, partial), motion.cloth.coordinate(leftTopVertex, 1, partial),
                motion.cloth.coordinate(leftTopVertex, 2, partial)
        );
        // There is one slot per grid vertex: 9 columns by 17 rows gives 153.
        float[][] exported = new float[CapeCloth.POINTS][3];
        // Pull the top edge onto the shoulder points; the pull fades out steeply towards the hem.
        for (int row = 0; row <= CapeCloth.ROWS; row++) {
            for (int column = 0; column <= CapeCloth.COLUMNS; column++) {
                float across = column / (float) CapeCloth.COLUMNS;
                float down = row / (float) CapeCloth.ROWS;
                // The top row gets the full offset (1), row 8 gets 0.5^5 = 0.03125, and the hem
                // gets 0. Across a row, the offset blends from the right shoulder at column 0 to
                // the left shoulder at column 8.
                float hangingInfluence = (float) Math.pow(1F - down, 5D);
                int vertex = CapeCloth.index(column, row);
                for (int axis = 0; axis < 3; axis++) {
                    float shoulderOffset = Mth.lerp(
                            across, axis == 0 ? rightShoulder.x : axis == 1 ? rightShoulder.y : rightShoulder.z,
                            axis == 0 ? leftShoulder.x : axis == 1 ? leftShoulder.y : leftShoulder.z
                    );
                    exported[vertex][axis] = motion.cloth.coordinate(vertex, axis, partial) + shoulderOffset * hangingInfluence;
                }
            }
        }
        for (int row = 0; row < CapeCloth.ROWS; row++) {
            for (int column = 0; column < CapeCloth.COLUMNS; column++) {
                int topLeft = CapeCloth.index(column, row);
                int topRight = CapeCloth.index(column + 1, row);
                int bottomRight = CapeCloth.index(column + 1, row + 1);
                int bottomLeft = CapeCloth.index(column, row + 1);
                // The face normal is (topRight − topLeft) × (bottomLeft − topLeft). A near-zero
                // result from a collapsed cell falls back to +z rather than normalising a zero
                // vector.
                Vector3f normal = new Vector3f(
                        exported[topRight][0] - exported[topLeft][0], exported[topRight][1] - exported[topLeft][1],
                        exported[topRight][2] - exported[topLeft][2]
                );
                normal.cross(
                        new Vector3f(
                                exported[bottomLeft][0] - exported[topLeft][0], exported[bottomLeft][1] - exported[topLeft][1],
                                exported[bottomLeft][2] - exported[topLeft][2]
                        )
                );
                if (normal.lengthSquared() < 1.0E-5F) {
                    normal.set(0F, 0F, 1F);
                } else {
                    normal.normalize();
                }
                int[] vertices = {topLeft, topRight, bottomRight, bottomLeft};
                // Each quad is emitted twice: front side, then the back side in reverse order with a flipped normal.
                for (int vertex = 0; vertex < 8; vertex++) {
                    // Indices 4..7 map to corners 3, 2, 1, 0, so the back face is wound the
                    // opposite way, and sign negates its normal.
                    int corner = vertex < 4 ? vertex : 7 - vertex;
                    float sign = vertex < 4 ? 1F : -1F;
                    // Corners 1 and 2 lie on the right edge and corners 2 and 3 on the bottom
                    // edge, so the texture spans all 8 by 16 cells. For example, column 3, row 5,
                    // corner 2 gives u = 4/8 = 0.5 and v = 6/16 = 0.375.
                    float textureU = (column + (corner == 1 || corner == 2 ? 1 : 0)) / (float) CapeCloth.COLUMNS;
                    float textureV = (row + (corner >= 2 ? 1 : 0)) / (float) CapeCloth.ROWS;
                    int source = vertices[corner];
                    consumer.addVertex(
                                    pose.pose(), exported[source][0], exported[source][1], exported[source][2]
                            )
                            .setColor(255, 255, 255, 255)
                            .setUv(textureU, textureV)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, normal.x * sign, normal.y * sign, normal.z * sign);
                }
            }
        }
        stack.popPose();
    }

    /**
     * Maps a point given in model pixels (divided by 16) on an arm part into body space. It
     * applies the arm's transform first, then the inverse body transform.
     */
    private static Vector3f shoulder(ModelPart part, org.joml.Matrix4f playerToBody, float x, float y, float z) {
        PoseStack partStack = new PoseStack();
        part.translateAndRotate(partStack);
        return new org.joml.Matrix4f(playerToBody).mul(partStack.last().pose())
                .transformPosition(new Vector3f(x / 16F, y / 16F, z / 16F));
    }

    /**
     * Holds per-player simulation state. style is final, and render compares it by reference to
     * detect a style change.
     */
    private static final class Motion {
        final CapeStyle style;
        final CapeCloth cloth;
        Vec3 position;
        float yaw;
        /**
         * Starts at -1, which no tickCount equals, so a fresh Motion steps on its first render.
         */
        int tick = -1;

        Motion(CapeStyle style, AbstractClientPlayer player, boolean slim) {
            this.style = style;
            // The cloth's third argument depends on whether the model uses slim arms.
            this.cloth = new CapeCloth(style.width, style.length, slim ? 0.6875F : 0.75F);
            this.position = player.position();
            this.yaw = player.yBodyRot;
        }
    }
}
