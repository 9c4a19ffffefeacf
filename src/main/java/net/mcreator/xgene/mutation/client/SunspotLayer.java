/*
 * Draws glowing energy around players. Cosmic players get pulsing orange rims on every body part,
 * an orange rim on the first-person arm, and a cloud of SolarMote particles. Players with an
 * energy flight colour get a tinted shell plus two tinted rims. attach adds one layer per
 * PlayerRenderer; render calls part for each limb, which moves the stack to the animated part and
 * has expandedPart draw the matching part of a separately baked hull model, scaled outward around
 * its centre. Particles are spawned once per client tick from SolarArmRendering, not during
 * rendering, and share one per-tick budget.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.EnergyColour;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

import org.joml.Vector3f;

/**
 * Player render layer drawing energy rims and solar particles around players.
 */
final class SunspotLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Holds the renderers that already have a layer. Weak keys let discarded renderers drop out,
     * and because add returns false for a renderer already present, no renderer gets a second
     * layer.
     */
    private static final Set<PlayerRenderer> ATTACHED =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Unanimated player model with the same arm width. Its parts are drawn with their poses
     * zeroed, so only their geometry is used and the placement comes from the parent model's live
     * parts.
     */
    private final PlayerModel<AbstractClientPlayer> hull;
    private final boolean slim;
    /**
     * Particles left to spawn this tick. tickParticles refills it to 96, which equals its cap of 8
     * carriers times 12 motes; clear sets it to zero.
     */
    private static int particleBudget;

    static void attach(PlayerRenderer renderer) {
        if (ATTACHED.add(renderer)) {
            renderer.addLayer(new SunspotLayer(renderer, renderer.getModel().slim));
        }
    }

    SunspotLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, boolean slim) {
        super(parent);
        this.slim = slim;
        this.hull = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(
                slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
    }

    static void clear() {
        particleBudget = 0;
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource source, int light,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isInvisible() || player.isSpectator()) return;
        boolean cosmic = MutationClient.cosmic(player.getUUID());
        Integer flightColor = MutationVisualRenderer.energyFlightColor(player);
        // When a player is both cosmic and has a flight colour, part draws the flight style.
        if (!cosmic && flightColor == null) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // The pulse swings between 0.92 and 1.08 and scales the rim thickness.
        float pulse = 1.0f + (float) Math.sin(ageInTicks * 0.14f) * 0.08f;
        // Pivots are in model pixels and move the scaling centre from the joint to the middle of
        // the box. The head box sits 4 pixels above the neck, so pivotY is -4. Sizes are
        // half-extents in blocks: the head is 8 pixels, so 0.5.
        part(model.head, hull.head, stack, source, 0.0f, -4.0f, 0.5f, 0.5f, 0.5f, pulse, flightColor);
        part(model.body, hull.body, stack, source, 0.0f, 6.0f, 0.5f, 0.75f, 0.25f, pulse, flightColor);
        // Slim arms are 3 pixels wide instead of 4, so their size is 0.1875 and their centre sits
        // half a pixel from the shoulder rather than one.
        part(model.rightArm, hull.rightArm, stack, source, slim ? -0.5f : -1.0f, 4.0f, slim ? 0.1875f : 0.25f, 0.75f, 0.25f, pulse, flightColor);
        part(model.leftArm, hull.leftArm, stack, source, slim ? 0.5f : 1.0f, 4.0f, slim ? 0.1875f : 0.25f, 0.75f, 0.25f, pulse, flightColor);
        part(model.rightLeg, hull.rightLeg, stack, source, 0.0f, 6.0f, 0.25f, 0.75f, 0.25f, pulse, flightColor);
        part(model.leftLeg, hull.leftLeg, stack, source, 0.0f, 6.0f, 0.25f, 0.75f, 0.25f, pulse, flightColor);
    }

    private static void tickParticles() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) return;
        particleBudget = 96;
        // Only the eight nearest cosmic players within 32 blocks emit, nearest first, so the
        // budget goes to those closest to the local player.
        List<AbstractClientPlayer> carriers = minecraft.level.players().stream()
                .filter(player -> MutationClient.cosmic(player.getUUID())
                        && player.isAlive()
                        && !player.isSpectator()
                        && !player.isInvisible()
                        && player.distanceToSqr(minecraft.player) < 32.0 * 32.0)
                .sorted(Comparator.comparingDouble(
                        player -> player.distanceToSqr(minecraft.player)))
                .limit(8)
                .toList();
        for (AbstractClientPlayer player : carriers) {
            for (int particle = 0; particle < 12 && particleBudget > 0; particle++) {
                // tickCount * 0.19 turns the ring over time, the fixed step per index spreads the
                // twelve motes around the player, and up to 0.45 radians of jitter breaks the
                // pattern.
                double angle = player.tickCount * 0.19 + particle * 2.399963
                        + player.getRandom().nextDouble() * 0.45;
                // Motes start 0.34 to 0.54 blocks out and 0.05 to 1.85 blocks up, or at most 1.45
                // up when crouching.
                double radial = 0.34 + player.getRandom().nextDouble() * 0.20;
                double height = 0.05 + player.getRandom().nextDouble()
                        * (player.isCrouching() ? 1.4 : 1.8);
                boolean firstPerson = player == minecraft.player
                        && minecraft.options.getCameraType().isFirstPerson();
                // For the local player in first person, motes stay below 0.85 blocks and are
                // shrunk to 40%, so they stay out of the view.
                if (firstPerson) height = player.getRandom().nextDouble() * 0.85;
                Vec3 position = player.position().add(Math.cos(angle) * radial,
                        height, Math.sin(angle) * radial);
                // The motion carries a fifth of the player's velocity, so the cloud follows
                // movement, plus a slight outward drift and a rise of 0.014 per tick.
                Vec3 motion = player.getDeltaMovement().scale(0.2)
                        .add(Math.cos(angle) * 0.006, 0.014,
                                Math.sin(angle) * 0.006);
                // Even indices make dark motes and odd indices make bright ones, so each carrier
                // gets an equal mix.
                SolarMote particleInstance = new SolarMote(minecraft.level, position, motion, particle % 2 == 0);
                if (firstPerson) particleInstance.scale(0.4f);
                minecraft.particleEngine.add(particleInstance);
                particleBudget--;
            }
        }
    }

    private static void part(ModelPart sourcePart, ModelPart hullPart, PoseStack stack,
            MultiBufferSource source, float pivotX, float pivotY, float sizeX,
            float sizeY, float sizeZ, float pulse, Integer flightColor) {
        if (!sourcePart.visible) return;
        stack.pushPose();
        // Because the live part's transform is applied here, expandedPart has to zero the hull
        // part's own pose before drawing.
        sourcePart.translateAndRotate(stack);
        if (flightColor == null) {
            // The cosmic style draws a faint, wide outer rim and a bright, thin inner rim.
            rim(hullPart, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ, 0.055f * pulse,
                    1.0f, 0.43f, 0.015f, 0.20f);
            rim(hullPart, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ, 0.025f * pulse,
                    1.0f, 0.77f, 0.10f, 0.95f);
        }
        else {
            Vector3f glow = EnergyColour.vector(flightColor);
            // The flight style draws a faint solid shell 0.024 blocks out, then a wider tinted
            // rim, then a thinner rim whose colour is moved toward white.
            expandedPart(hullPart, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ,
                    0.024f, glow.x, glow.y, glow.z, 0.16f, false);
            rim(hullPart, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ,
                    0.080f * pulse, glow.x, glow.y, glow.z, 0.24f);
            // Moves each channel 20% toward white: red (1, 0, 0) becomes (1, 0.2, 0.2).
            glow.mul(0.8f).add(0.2f, 0.2f, 0.2f);
            rim(hullPart, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ,
                    0.038f * pulse, glow.x, glow.y, glow.z, 0.92f);
        }
        stack.popPose();
    }

    private static void rim(ModelPart part, PoseStack stack, MultiBufferSource source,
            float pivotX, float pivotY, float sizeX, float sizeY, float sizeZ,
            float inflate, float red, float green, float blue, float alpha) {
        expandedPart(part, stack, source, pivotX, pivotY, sizeX, sizeY, sizeZ, inflate,
                red, green, blue, alpha, true);
    }

    private static void expandedPart(ModelPart source, PoseStack stack,
            MultiBufferSource buffers, float pivotX, float pivotY, float sizeX,
            float sizeY, float sizeZ, float inflate, float red, float green,
            float blue, float alpha, boolean invertedHull) {
        stack.pushPose();
        stack.translate(pivotX / 16f, pivotY / 16f, 0.0f);
        // Scaling by 1 + 2 * inflate / size around the pivot grows each side by inflate. For
        // example, a head with size 0.5 and inflate 0.055 scales by 1.22.
        stack.scale(1.0f + inflate * 2.0f / sizeX,
                1.0f + inflate * 2.0f / sizeY,
                1.0f + inflate * 2.0f / sizeZ);
        stack.translate(-pivotX / 16f, -pivotY / 16f, 0.0f);
        // The hull part's pose is saved, zeroed and made visible, so only the caller's stack
        // places it; the pose is restored after drawing.
        PartPose pose = source.storePose();
        source.zRot = 0;
        source.yRot = 0;
        source.xRot = 0;
        source.z = 0;
        source.y = 0;
        source.x = 0;
        source.visible = true;
        VertexConsumer lines = buffers.getBuffer(SolarRenderTypes.RIM);
        // Rims wrap the consumer in InvertedHull, while the flight shell passes false and draws
        // through the consumer directly.
        VertexConsumer draw = invertedHull ? new InvertedHull(lines) : lines;
        // Drawn at full brightness, with the float channels packed into one ARGB tint.
        source.render(stack, draw, 0xf000f0,
                OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
        source.loadPose(pose);
        stack.popPose();
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class SolarArmRendering {
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            // Driving particles from the client tick ties their spawn rate to game ticks rather
            // than to the frame rate.
            SunspotLayer.tickParticles();
        }

        @SubscribeEvent
        public static void arm(RenderArmEvent event) {
            AbstractClientPlayer player = event.getPlayer();
            // Only cosmic players get the first-person arm rim; flight colours are not drawn here.
            if (!MutationClient.cosmic(player.getUUID()) || player.isInvisible()) return;
            if (!(Minecraft.getInstance().getEntityRenderDispatcher()
                    .getRenderer(player) instanceof PlayerRenderer renderer)) return;
            PlayerModel<AbstractClientPlayer> model = renderer.getModel();
            boolean left = event.getArm() == HumanoidArm.LEFT;
            PoseStack stack = event.getPoseStack();
            stack.pushPose();
            // Shifts five pixels toward the arm's side and 0.125 up, then tilts 0.1 radians before
            // drawing. The rim uses the inner cosmic rim values but a fixed thickness with no
            // pulse.
            stack.translate((left ? 5.0f : -5.0f) / 16f, 0.125f, 0.0f);
            stack.mulPose(Axis.ZP.rotation(left ? -0.1f : 0.1f));
            ModelPart arm = left ? model.leftArm : model.rightArm;
            float pivotX = (left ? 1.0f : -1.0f) * (model.slim ? 0.5f : 1.0f);
            rim(arm, stack, event.getMultiBufferSource(), pivotX, 4.0f,
                    model.slim ? 0.1875f : 0.25f, 0.75f, 0.25f, 0.025f,
                    1.0f, 0.77f, 0.10f, 0.95f);
            stack.popPose();
        }
    }
}
