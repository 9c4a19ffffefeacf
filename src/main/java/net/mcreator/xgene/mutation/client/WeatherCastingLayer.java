/*
 * Render layer that draws two glowing eye quads on a player's head while WeatherClient.eyes
 * reports true for that player. It adds itself to each player renderer the first time that
 * renderer fires RenderPlayerEvent.Pre. Eye size, height and spacing come from
 * WeatherEyeClient.style in pixel units and are converted to model units before drawing.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.WeatherEyeSettings;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class WeatherCastingLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Renderers that already carry this layer, compared by identity; weak keys avoid keeping old
     * renderers alive.
     */
    private static final Set<PlayerRenderer> ATTACHED =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Plain white texture; the vertex colour alone sets the eye tint.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/block/white_concrete.png");

    private WeatherCastingLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    /**
     * Runs before every player render; the set check keeps it to one layer per renderer.
     */
    @SubscribeEvent
    public static void attach(RenderPlayerEvent.Pre event) {
        if (ATTACHED.add(event.getRenderer()))
            event.getRenderer().addLayer(new WeatherCastingLayer(event.getRenderer()));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (player.isInvisible() || player.isSpectator() || !WeatherClient.eyes(player.getUUID())) return;

        pose.pushPose();
        // Working in the head part's space makes the eyes follow head yaw and pitch.
        getParentModel().head.translateAndRotate(pose);
        // Uses the vanilla eyes render type, the one used for glowing mob eyes, with the white
        // texture.
        VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(WHITE));
        PoseStack.Pose transform = pose.last();
        // One full-bright quad per eye, drawn just in front of the head's face.
        WeatherEyeSettings.Style style = WeatherEyeClient.style(player.getUUID());
        // Model units are pixels divided by 16, measured from the head's centre pixel 8; for
        // example, centerYPixels 4 gives (4 - 8) / 16 = -0.25.
        float centerY = (style.centerYPixels() - 8.0f) / 16.0f;
        // Dividing by 32 gives half a pixel size in model units; width 2 becomes 0.0625 on each
        // side of an eye's centre.
        float halfWidth = style.width() / 32.0f;
        float halfHeight = style.height() / 32.0f;
        // Spacing is the distance between eye centres, so each eye sits halfSpacing to one side;
        // spacing 4 puts the centres at ±0.125.
        float halfSpacing = style.spacing() / 32.0f;
        for (float side : new float[] { -halfSpacing, halfSpacing }) {
            float left = side - halfWidth;
            float right = side + halfWidth;
            float bottom = centerY - halfHeight;
            float top = centerY + halfHeight;
            // 0.005 beyond 0.25, the half-depth of the 8-pixel head cube, so the quad does not
            // z-fight with the face.
            float z = -0.255f;
            // Corners go left-bottom, left-top, right-top, right-bottom to form one quad. 0xF000F0
            // packs maximum block and sky light, and the -Z normal points out of the face.
            consumer.addVertex(transform.pose(), left, bottom, z).setColor(225, 248, 255, 255)
                    .setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(transform, 0.0f, 0.0f, -1.0f);
            consumer.addVertex(transform.pose(), left, top, z).setColor(225, 248, 255, 255)
                    .setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(transform, 0.0f, 0.0f, -1.0f);
            consumer.addVertex(transform.pose(), right, top, z).setColor(225, 248, 255, 255)
                    .setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(transform, 0.0f, 0.0f, -1.0f);
            consumer.addVertex(transform.pose(), right, bottom, z).setColor(225, 248, 255, 255)
                    .setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(transform, 0.0f, 0.0f, -1.0f);
        }
        pose.popPose();
    }
}
