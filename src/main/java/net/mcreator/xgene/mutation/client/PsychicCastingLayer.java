/*
 * Shows psychic casting as short-lived dust particles on players: rings around both fists and an
 * arc on the forehead, using the casting state and colours from PsychicClient. The layer is
 * attached once to every player renderer and emits particles while the player is being rendered.
 * For the local player in first person, whose own model is not drawn, a tick handler places the
 * fist rings in front of the chest instead. Both paths share ready, which throttles emission per
 * player and skips hidden or distant players.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.DenseHelmet;
import net.mcreator.xgene.mutation.EnergyColour;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Vector3f;

public final class PsychicCastingLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Last game tick on which each player emitted, so rendering the same player several times in
     * one tick emits once.
     */
    private static final Map<UUID, Long> PARTICLE_TICKS = new HashMap<>();

    private static void attach(PlayerRenderer renderer) {
        // The set makes attach idempotent, so calling it on every pre-render event adds the layer
        // once per renderer.
        if (ATTACHED.add(renderer)) renderer.addLayer(new PsychicCastingLayer(renderer));
    }
    private PsychicCastingLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) { super(parent); }

    // Emits at most once per player every other game tick, within 48 blocks of the local player.
    private static boolean ready(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (player.isInvisible() || player.isSpectator() || DenseHelmet.equipped(player)
                || minecraft.player == null || player.distanceToSqr(minecraft.player) > 48 * 48) return false;
        long now = player.level().getGameTime();
        // put returns the previous tick; if it equals now, this player already emitted this tick.
        if (now % 2 != 0 || Objects.equals(PARTICLE_TICKS.put(player.getUUID(), now), now)) return false;
        // The map is wiped once it passes 1024 players to bound its size; at worst a player emits
        // again on that tick.
        if (PARTICLE_TICKS.size() > 1024) PARTICLE_TICKS.clear();
        return true;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource source, int light,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        Minecraft minecraft = Minecraft.getInstance();
        PsychicClient.Casting casting = PsychicClient.casting(player.getUUID());
        // The local player in first person is handled by the tick handler instead.
        if (casting == null || (player == minecraft.player
                && minecraft.options.getCameraType().isFirstPerson()) || !ready(player)) return;
        if (casting.fists()) {
            for (ModelPart arm : new ModelPart[] {this.getParentModel().rightArm,
                    this.getParentModel().leftArm}) {
                fist(fistPoint(player, arm), casting.physicalColor(), player.tickCount);
            }
        }
        if (casting.mind()) forehead(player, casting.mentalColor());
    }

    private static void fist(Vec3 center, int color, long ticks) {
        for (int i = 0; i < 7; i++) {
            // Seven motes on a 0.095 ring that turns 0.18 radians per tick, with a small depth
            // wobble of 0.06 at twice the angle.
            double angle = i * Math.PI * 2 / 7D + ticks * 0.18;
            mote(center.add(Math.cos(angle) * 0.095,
                    Math.sin(angle) * 0.095, Math.sin(angle * 2) * 0.06), color, 0.55F);
        }
    }

    private static void forehead(AbstractClientPlayer player, int color) {
        Vec3 face = player.getLookAngle();
        Vec3 side = side(face);
        Vec3 up = side.cross(face).normalize();
        // Centre sits 0.34 ahead of the eyes and 0.11 up in view space; the eleven motes below
        // trace a half circle of radius 0.15 hanging beneath it.
        Vec3 center = player.getEyePosition().add(face.scale(0.34)).add(up.scale(0.11));
        mote(center, color, 0.50F);
        for (int i = 0; i <= 10; i++) {
            double angle = Math.PI * i / 10D;
            mote(center.add(side.scale(Math.cos(angle) * 0.15))
                    .subtract(up.scale(Math.sin(angle) * 0.15)), color, 0.40F);
        }
    }

    private static Vec3 side(Vec3 direction) {
        Vec3 side = direction.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product near zero, so a fixed x axis is used
        // to avoid normalising a zero vector.
        return side.lengthSqr() < .001 ? new Vec3(1, 0, 0) : side.normalize();
    }

    private static Vec3 fistPoint(AbstractClientPlayer player, ModelPart arm) {
        PoseStack pose = new PoseStack();
        arm.translateAndRotate(pose);
        // A point 0.62 along the arm in model space is converted to world space by flipping x and
        // y about 1.5 above the feet and turning by the body yaw.
        Vector3f local = new Vector3f(0, .62F, 0).mulPosition(pose.last().pose());
        Vec3 rotated = new Vec3(-local.x, 1.5 - local.y, local.z)
                .yRot((float) Math.toRadians(180F - player.yBodyRot));
        return player.position().add(rotated);
    }

    private static void mote(Vec3 center, int color, float size) {
        if (Minecraft.getInstance().level == null) return;
        Particle particle = Minecraft.getInstance().particleEngine.createParticle(
                new DustParticleOptions(EnergyColour.vector(color), size),
                center.x, center.y, center.z, 0, 0, 0);
        // Only a particle that was actually created gets its 4-tick lifetime.
        if (particle != null) particle.setLifetime(4);
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class PsychicRenderEvents {
        @SubscribeEvent public static void player(RenderPlayerEvent.Pre event) {
            attach(event.getRenderer());
        }

        @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft.player;
            if (player == null || !minecraft.options.getCameraType().isFirstPerson()) return;
            PsychicClient.Casting casting = PsychicClient.casting(player.getUUID());
            if (casting == null || !casting.fists() || !ready(player)) return;
            Vec3 face = player.getLookAngle(), side = side(face), up = side.cross(face).normalize();
            // The rings sit 0.60 ahead of the eyes, 0.25 down, and 0.30 to either side, standing
            // in for fists the first-person view does not show.
            Vec3 chest = player.getEyePosition().add(face.scale(.60)).subtract(up.scale(.25));
            fist(chest.add(side.scale(.30)), casting.physicalColor(), player.tickCount);
            fist(chest.subtract(side.scale(.30)), casting.physicalColor(), player.tickCount);
        }

        @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            PARTICLE_TICKS.clear();
        }
    }

    /**
     * Weak keys let renderers that are no longer referenced leave the set.
     */
    private static final Set<PlayerRenderer> ATTACHED =
            Collections.newSetFromMap(new WeakHashMap<>());

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class PsychicLayerRegistration {
        @SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers event) {
            // Layers are added at registration for every skin model's renderer, and attach in
            // pre-render covers any renderer this misses.
            for (PlayerSkin.Model model : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(model);
                if (renderer != null) attach(renderer);
            }
        }
    }
}
