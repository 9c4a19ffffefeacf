/*
 * Draws a marker at a living entity's eyes, positioned relative to the camera. Players get a
 * tinted copy of their own skinned head, and hat layer, turned by their interpolated head yaw and
 * pitch. Any other entity gets a flat pink two-arm spiral that is rotated to face the camera. The
 * baked player model is cached in a static field, and clearModel drops it so the next player
 * render bakes it again.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class MindSenseRenderer {
    private static final String HEAD = "head", HAT = "hat";
    /**
     * This field is null until the first player is drawn or after clearModel.
     */
    private static ModelPart playerModel;

    private MindSenseRenderer() {}

    static void clearModel() { playerModel = null; }

    static void render(LivingEntity entity, Camera camera, PoseStack pose, MultiBufferSource buffers,
        float partialTick, float alpha) {
        // Subtracting the camera position gives a camera-relative offset. The push/pop pair keeps
        // these transforms from leaking into later drawing.
        Vec3 eye = entity.getEyePosition(partialTick).subtract(camera.getPosition());
        pose.pushPose();
        pose.translate(eye.x, eye.y, eye.z);
        if (entity instanceof AbstractClientPlayer player) renderPlayer(player, pose, buffers, partialTick, alpha);
        else {
            // Rotating by the camera orientation makes the flat spiral face the viewer.
            pose.mulPose(camera.rotation());
            renderMind(pose, buffers, alpha);
        }
        pose.popPose();
    }

    private static void renderPlayer(AbstractClientPlayer player, PoseStack pose, MultiBufferSource buffers,
        float partialTick, float alpha) {
        if (playerModel == null) playerModel = Minecraft.getInstance().getEntityModels()
            .bakeLayer(ModelLayers.PLAYER);
        // rotLerp interpolates across the ±180 degree wrap, so the head does not spin the long way
        // round.
        float yaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        pose.translate(0, -0.12, 0);
        // Turning by 180 - yaw and then scaling by (-1, -1, 1) mirrors X and Y into the model
        // parts' frame, where Y points down.
        pose.mulPose(Axis.YP.rotationDegrees(180 - yaw));
        pose.scale(-1, -1, 1);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        VertexConsumer face = buffers.getBuffer(SenseRenderTypes.head(player.getSkin().texture()));
        // The skin is tinted pink, and alpha sets how see-through the head is.
        int color = FastColor.ARGB32.colorFromFloat(alpha, 1f, 0.8f, 0.91f);
        // The packed light 0xf000f0 is full brightness, so the head glows regardless of
        // surrounding light.
        playerModel.getChild(HEAD).render(pose, face, 0xf000f0, OverlayTexture.NO_OVERLAY, color);
        // The hat layer is drawn only when the player's skin settings show it.
        if (player.isModelPartShown(PlayerModelPart.HAT))
            playerModel.getChild(HAT).render(pose, face, 0xf000f0, OverlayTexture.NO_OVERLAY, color);
    }

    private static void renderMind(PoseStack pose, MultiBufferSource buffers, float alpha) {
        VertexConsumer field = buffers.getBuffer(SenseRenderTypes.FIELD);
        Matrix4f matrix = pose.last().pose();
        // There are two arms, half a turn apart. Each arm has 10 steps of 0.235 rad starting at
        // 0.38 and spans about 2.35 rad. Each step is a quad between radius 0.18 at full alpha and
        // radius 0.14 at 20% alpha, so every arm fades toward the centre.
        for (int arm = 0; arm < 2; arm++) for (int step = 0; step < 10; step++) {
            double theta = arm * Math.PI + 0.38 + step * 0.235, next = theta + 0.235;
            field.addVertex(matrix, (float)(0.18 * Math.cos(theta)), (float)(0.18 * Math.sin(theta)), 0)
                .setColor(1f, 0.58f, 0.86f, alpha);
            field.addVertex(matrix, (float)(0.18 * Math.cos(next)), (float)(0.18 * Math.sin(next)), 0)
                .setColor(1f, 0.58f, 0.86f, alpha);
            field.addVertex(matrix, (float)(0.14 * Math.cos(next)), (float)(0.14 * Math.sin(next)), 0)
                .setColor(1f, 0.58f, 0.86f, alpha * 0.2f);
            field.addVertex(matrix, (float)(0.14 * Math.cos(theta)), (float)(0.14 * Math.sin(theta)), 0)
                .setColor(1f, 0.58f, 0.86f, alpha * 0.2f);
        }
    }
}
