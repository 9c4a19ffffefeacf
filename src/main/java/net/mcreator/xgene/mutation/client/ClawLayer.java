/*
 * Draws claw blades on any player whose claw extension is above zero: in third person as a render
 * layer on both arms, and in first person from the arm render event. Both paths share one static
 * draw routine. It positions the hand, reads which of three blades are out and each blade's attack
 * lunge, then draws a bone or adamantium blade model for each active slot. Layers are attached
 * lazily to every PlayerRenderer seen during rendering, and again when renderers add layers; a
 * weak set makes sure each renderer gets the layer only once.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.MutationModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Renders the extended claws on both of the player's arms in third person;
 *  in first person the claws are drawn on the rendered arm through the
 *  {@link RenderArmEvent}, which shares the same blade transform. */
public final class ClawLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Renderers that already carry this layer; weak so discarded renderers drop out. */
    private static final Set<PlayerRenderer> ATTACHED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Set.add returns false for a renderer already in the set, so this call, which runs before
     * every player render, adds the layer only once per renderer.
     */
    static void attach(PlayerRenderer renderer) {
        if (ATTACHED.add(renderer)) renderer.addLayer(new ClawLayer(renderer));
    }

    private static final float MODEL_UNIT = 1.0F / 16.0F;
    /**
     * Slot -1 sits at -0.075 and slot 1 at +0.075 along the axis left after the sideways turn.
     */
    private static final float BLADE_SPACING = 0.075F; // model units

    private static final float BLADE_SCALE = 0.85F;

    private ClawLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Extension is looked up by player id. A value of zero or less means the claws are
        // retracted, so nothing is drawn; invisible or spectating players get no claws either.
        float extension = MutationClient.extension(player.getUUID());
        if (extension <= 0 || player.isInvisible() || player.isSpectator()) return;
        var model = getParentModel();
        draw(player, model.rightArm, HumanoidArm.RIGHT, model.slim, pose, buffers, packedLight, extension, false);
        draw(player, model.leftArm, HumanoidArm.LEFT, model.slim, pose, buffers, packedLight, extension, false);
    }

    /**
     * Every push is matched by a pop, so the caller's pose is unchanged afterwards. sign is -1 for
     * the right arm and +1 for the left, which mirrors each sideways offset and the 90 degree
     * turn.
     */
    private static void draw(AbstractClientPlayer player, ModelPart arm, HumanoidArm side, boolean slim, PoseStack pose, MultiBufferSource buffers, int packedLight, float extension, boolean fromEvent) {
        pose.pushPose();
        float sign = side == HumanoidArm.RIGHT ? -1 : 1;
        if (fromEvent) {
            // first-person arm: offset from the shoulder with a slight outward tilt
            pose.translate(sign * 5.0F * MODEL_UNIT, 0.125F, 0);
            pose.mulPose(Axis.ZP.rotation(-sign * 0.1F));
        } else {
            // Third person takes the arm's current animated transform, so the claws swing with the
            // arm; the ModelPart is not used on the first-person path.
            arm.translateAndRotate(pose);
        }
        // move to the outer side of the hand (2 slim, 3 wide); the offset grows
        // with the extension, then turn the blades sideways, mirrored for left
        pose.translate(sign * ((slim ? 2.0F : 3.0F) + 0.45F * extension) * MODEL_UNIT, 0.5F, 0);
        pose.mulPose(Axis.YP.rotationDegrees(90 * sign));
        boolean left = side == HumanoidArm.LEFT;
        int blades = MutationClient.clawLayout(player.getUUID(), left);
        // bit (slot + 1) of the layout marks which of the three blades are out
        for (int slot = -1; slot <= 1; slot++) {
            // 1 << slot + 1 parses as 1 << (slot + 1), so slots -1, 0 and 1 test bits 0, 1 and 2;
            // a layout of 5 draws the two outer blades and skips the middle one.
            if ((blades & 1 << slot + 1) == 0) continue;
            pose.pushPose();
            // attack slots 0-2 belong to the right hand, 3-5 to the left
            float lunge = MutationClient.clawAttack(player.getUUID(),
                    (left ? 3 : 0) + slot + 1);
            // The lunge pushes the blade 0.12 per unit along the arm. Scaling y by extension makes
            // a half-extended blade half as long, and because the next translate comes after the
            // scale, its offsets are in scaled units.
            pose.translate(slot * BLADE_SPACING, 0.12F * lunge, 0);
            pose.scale(0.527F, 0.5865F * extension, 0.595F);
            pose.translate(0, 0.428125F, -0.059374988F);
            MutationModelRenderer.draw(MutationClient.adamantiumClaws(player.getUUID())
                    ? MutationModel.ADAMANTIUM_CLAW : MutationModel.BONE_CLAW, pose, buffers, packedLight);
            pose.popPose();
        }
        pose.popPose();
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class ClawRenderEvents {
        @SubscribeEvent
        public static void player(RenderLivingEvent.Pre<?, ?> event) {
            // Runs before each living-entity render, so every PlayerRenderer used for a client
            // player gets the claw, sunspot and lightning layers, including renderers the layer
            // event did not list.
            if (event.getEntity() instanceof AbstractClientPlayer && event.getRenderer() instanceof PlayerRenderer renderer) {
                attach(renderer);
                SunspotLayer.attach(renderer);
                BodyLightningLayer.attach(renderer);
            }
        }

        /** First person: draws the claws on the arm being rendered. */
        @SubscribeEvent
        public static void renderArm(RenderArmEvent event) {
            float extension = MutationClient.extension(event.getPlayer().getUUID());
            if (extension <= 0 || event.getPlayer().isInvisible()) return;
            // The player's own renderer supplies the model, so slim or wide arms pick the 2 or 3
            // pixel offset; any other renderer type draws nothing.
            if (Minecraft.getInstance().getEntityRenderDispatcher()
                    .getRenderer(event.getPlayer()) instanceof PlayerRenderer renderer) {
                var model = renderer.getModel();
                ModelPart arm = event.getArm() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
                draw(event.getPlayer(), arm, event.getArm(), model.slim, event.getPoseStack(),
                        event.getMultiBufferSource(), event.getPackedLight(), extension, true);
            }
        }
    }

    /** Attaches the layers to the player skin renderers when layers are added. */
    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class ClawLayerRegistration {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            XMenSuitLayer.addLayers(event);
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                // getSkin can return null for a skin model; that skin is skipped.
                if (renderer != null) attach(renderer);
                if (renderer != null) SunspotLayer.attach(renderer);
            }
        }
    }
}
