/*
 * Drives the client side of the phasing power: it stores server state packets on entities, spawns
 * particle effects, and draws fading copies of players and short lightning arcs. update and effect
 * take packets and record flags, ghost copies and arcs in static lists. The tick handler expires
 * those lists and retries state packets that arrived before their entity existed, and render draws
 * the ghosts and arcs after entities. translucent is called per entity with a buffer source and
 * swaps entity render types for a tinted translucent form. All caches are tied to the current
 * ClientLevel, so a level change or logout clears them.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.mcreator.xgene.mutation.PhasingNetwork;
import net.mcreator.xgene.mutation.PhasingPowers;
import net.mcreator.xgene.mutation.mixin.client.PhaseCompositeTypeAccessor;
import net.mcreator.xgene.mutation.mixin.client.PhaseTextureInvoker;
import net.mcreator.xgene.mutation.mixin.client.PhaseTextureStateAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class PhasingClient {
    /**
     * A frozen copy of a player drawn until game time ends; lifetime is the full duration and
     * turns the remaining time into a fade.
     */
    private record Ghost(RemotePlayer entity, long ends, int lifetime) {
    }

    /**
     * A state packet held until its entity loads on this client or game time passes expires.
     */
    private record Pending(PhasingNetwork.State packet, long expires) {
    }

    /**
     * A two-segment bent lightning arc, from start to corner to end, shown until game time ends.
     */
    private record Arc(Vec3 start, Vec3 corner, Vec3 end, long ends) {
    }

    private static final List<Ghost> GHOSTS = new ArrayList<>();
    private static final List<Arc> ARCS = new ArrayList<>();
    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    /**
     * One shared immediate buffer for ghosts and arcs, flushed once at the end of each render
     * pass.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(4096));
    private static final DustParticleOptions PALE =
            new DustParticleOptions(new Vector3f(0.55F, 0.73F, 1F), 0.45F);
    private static final DustParticleOptions VIOLET =
            new DustParticleOptions(new Vector3f(0.72F, 0.61F, 1F), 0.42F);
    /**
     * The level the caches belong to; world() compares it by identity with the current level.
     */
    private static ClientLevel world;

    private PhasingClient() {
    }

    /**
     * Must run before any use of the caches, so entries from a previous level are never matched
     * against entity ids in a new one.
     */
    private static void world() {
        ClientLevel current = Minecraft.getInstance().level;
        if (current != world) {
            GHOSTS.clear();
            ARCS.clear();
            PENDING.clear();
            world = current;
        }
    }

    public static void update(PhasingNetwork.State packet) {
        world();
        // Packets for another dimension are dropped because entity ids would resolve against the
        // wrong level.
        if (world == null || !world.dimension().equals(packet.dimension())) return;
        Entity entity = world.getEntity(packet.entity());
        if (entity != null) {
            put(entity, packet);
            PENDING.remove(packet.entity());
        } else if (packet.flags() != 0 && PENDING.size() < 128) {
            PENDING.put(packet.entity(), new Pending(packet, world.getGameTime() + 25));
        } else PENDING.remove(packet.entity());
    }

    private static void put(Entity entity, PhasingNetwork.State packet) {
        // Flags and vertical speed are kept in persistent data under client-only keys so other
        // client code can read them.
        entity.getPersistentData().putInt("xgeneClientPhase", packet.flags());
        entity.getPersistentData().putFloat("xgeneClientPhaseStep", packet.verticalSpeed());
    }

    public static void effect(PhasingNetwork.Effect packet) {
        world();
        if (world == null || !world.dimension().equals(packet.dimension())) return;
        Vec3 origin = packet.origin();
        Vec3 end = packet.end();
        Entity entity = world.getEntity(packet.entity());
        switch (packet.kind()) {
            case REFLEX -> {
                if (entity instanceof AbstractClientPlayer actor) {
                    // The flash end makes translucent treat the player as phased until that game
                    // time, even without phase flags.
                    actor.getPersistentData().putLong("xgenePhaseFlashEnd", world.getGameTime() + packet.ticks());
                    if (!actor.isInvisible()) {
                        // Ghost lifetime is packet ticks clamped to 3..12, e.g. 20 becomes 12 and
                        // 1 becomes 3.
                        ghost(actor, origin, Math.max(3, Math.min(12, packet.ticks())));
                    }
                }
                int points = 8;
                // Eight dust points climb from 0.25 to about 1.52 above origin (0.25 + 7 * 1.45 /
                // 8) at radius 0.34, alternating colours and drifting outward at 0.13 of their
                // offset.
                for (int i = 0; i < points; i++) {
                    double angle = i * 2.39996;
                    Vec3 side = new Vec3(Math.cos(angle) * 0.34,
                            0.25 + i * 1.45D / points, Math.sin(angle) * 0.34);
                    dust(origin.add(side), i % 2 == 0 ? PALE : VIOLET,
                            new Vec3(side.x * 0.13, 0.014, side.z * 0.13));
                }
            }
            case TRAIL -> {
                if (entity instanceof AbstractClientPlayer actor && !actor.isInvisible()) {
                    ghost(actor, origin, Math.max(3, Math.min(12, packet.ticks())));
                }
                for (int i = 0; i < 4; i++) {
                    double angle = i * 2.39996;
                    Vec3 side = new Vec3(Math.cos(angle) * 0.34,
                            0.25 + i * 1.45D / 4, Math.sin(angle) * 0.34);
                    dust(origin.add(side), i % 2 == 0 ? PALE : VIOLET,
                            new Vec3(side.x * 0.13, 0.014, side.z * 0.13));
                }
            }
            case SHIFT -> {
                if (entity instanceof AbstractClientPlayer actor && !actor.isInvisible()) {
                    ghost(actor, origin, Math.max(3, Math.min(12, packet.ticks())));
                }
                for (int i = 0; i < 8; i++) {
                    double angle = i * 2.39996;
                    Vec3 side = new Vec3(Math.cos(angle) * 0.34,
                            0.25 + i * 1.45D / 8, Math.sin(angle) * 0.34);
                    dust(origin.add(side), i % 2 == 0 ? PALE : VIOLET,
                            new Vec3(side.x * 0.13, 0.014, side.z * 0.13));
                }
            }
            case STEP -> {
                // Seven dust points evenly spaced on a 0.27 ring at foot level, drifting outward.
                for (int i = 0; i < 7; i++) {
                    double angle = i * Math.PI * 2 / 7;
                    Vec3 side = new Vec3(Math.cos(angle) * 0.27, 0.02,
                            Math.sin(angle) * 0.27);
                    dust(origin.add(side), VIOLET, side.scale(0.17));
                }
            }
            case TOUCH -> {
                Vec3 hand = origin.add(0, 1.2, 0);
                // Eleven points from a spot 1.2 above origin to end, lifted by a sine bulge that
                // peaks at 0.18 halfway (t = 0.5).
                for (int i = 0; i <= 10; i++) {
                    double t = i / 10D;
                    dust(hand.lerp(end, t).add(0, Math.sin(t * Math.PI) * 0.18, 0), PALE,
                            new Vec3(0, 0.02, 0));
                }
            }
            case SPARK -> {
                for (int i = 0; i < 9; i++) {
                    RandomSource random = world.random;
                    Vec3 point = end.add((random.nextDouble() - .5) * .45,
                            (random.nextDouble() - .5) * .35, (random.nextDouble() - .5) * .45);
                    world.addParticle(i % 2 == 0 ? ParticleTypes.ELECTRIC_SPARK : PALE, point.x,
                            point.y, point.z, (random.nextDouble() - .5) * .22, .08,
                            (random.nextDouble() - .5) * .22);
                }
                // Up to three arcs per spark while fewer than 24 exist; each starts 0.23 above
                // end, bends 0.22 along a random upward-tilted direction and 0.07 down, and ends
                // 0.51 out, lasting 5 ticks.
                for (int i = 0; i < 3 && ARCS.size() < 24; i++) {
                    double a = world.random.nextDouble() * Math.PI * 2;
                    Vec3 out = new Vec3(Math.cos(a), .28 + world.random.nextDouble(),
                            Math.sin(a)).normalize();
                    Vec3 start = end.add(0, .23, 0);
                    Vec3 corner = start.add(out.scale(.22)).add(0, -.07, 0);
                    ARCS.add(new Arc(start, corner, start.add(out.scale(.51)),
                            world.getGameTime() + 5));
                }
            }
        }
    }

    private static void dust(Vec3 pos, DustParticleOptions color, Vec3 speed) {
        world.addParticle(color, pos.x, pos.y, pos.z, speed.x, speed.y, speed.z);
    }

    private static void ghost(AbstractClientPlayer actor, Vec3 pos, int lifetime) {
        // At most 24 ghosts; the oldest is dropped first.
        if (GHOSTS.size() >= 24) GHOSTS.remove(0);
        // The copy shares only the game profile; position, rotations and equipment are set here
        // and never follow the source player afterwards.
        RemotePlayer copy = new RemotePlayer(world, actor.getGameProfile());
        copy.moveTo(pos.x, pos.y, pos.z, actor.getYRot(), actor.getXRot());
        copy.setYBodyRot(actor.yBodyRot);
        // Old rotations are set equal to current ones so interpolation with partial ticks does not
        // swing the copy from a default angle.
        copy.yBodyRotO = actor.yBodyRot;
        copy.setYHeadRot(actor.yHeadRot);
        copy.yHeadRotO = actor.yHeadRot;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            copy.setItemSlot(slot, actor.getItemBySlot(slot).copy());
        }
        // This flag makes translucent use the opacity that render writes each frame instead of the
        // pulsing phased value.
        copy.getPersistentData().putBoolean("xgenePhaseGhost", true);
        GHOSTS.add(new Ghost(copy, world.getGameTime() + lifetime, lifetime));
    }

    public static MultiBufferSource translucent(MultiBufferSource source, Entity entity) {
        boolean ghost = entity.getPersistentData().getBoolean("xgenePhaseGhost");
        // Entities that are not ghosts, not phased and past their flash end keep the original
        // buffer source.
        if (!ghost && !PhasingPowers.phased(entity)
                && entity.getPersistentData().getLong("xgenePhaseFlashEnd")
                <= entity.level().getGameTime()) return source;
        // Phased opacity pulses between 0.625 and 0.715, offset by entity id so entities do not
        // pulse together.
        float opacity = ghost ? entity.getPersistentData().getFloat("xgenePhaseOpacity")
                : 0.67F + 0.045F * (float) Math.sin(entity.level().getGameTime() * 0.22
                + entity.getId());
        return type -> {
            // Only NEW_ENTITY composite types with a texture are swapped for a translucent type
            // using the same texture; all others go to the original source.
            if (type.format() != DefaultVertexFormat.NEW_ENTITY
                    || !(type instanceof PhaseCompositeTypeAccessor composite)) return source.getBuffer(type);
            Optional<ResourceLocation> sourceTexture = ((PhaseTextureInvoker)
                    ((PhaseTextureStateAccessor) (Object) composite.xgene$phaseState()).xgene$phaseTexture())
                    .xgene$phaseTextureLocation();
            if (sourceTexture.isEmpty()) return source.getBuffer(type);
            VertexConsumer base = source.getBuffer(RenderType.entityTranslucent(sourceTexture.get()));
            return new VertexConsumerWrapper(base) {
                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    // Red is scaled by 0.84, green by 0.90, and alpha by opacity, e.g. alpha 255
                    // at opacity 0.67 becomes 171.
                    return super.setColor((int) (red * 0.84F), (int) (green * 0.90F), blue,
                            Math.round(alpha * opacity));
                }
            };
        };
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        world();
        if (world == null) return;
        long now = world.getGameTime();
        GHOSTS.removeIf(ghost -> now >= ghost.ends());
        ARCS.removeIf(arc -> now >= arc.ends());
        // Pending packets are applied once their entity appears and removed then, or dropped once
        // expired.
        PENDING.values().removeIf(pending -> {
            Entity entity = world.getEntity(pending.packet().entity());
            if (entity == null) return now >= pending.expires();
            put(entity, pending.packet());
            return true;
        });
        if (Minecraft.getInstance().isPaused()) return;
        for (AbstractClientPlayer player : world.players()) {
            if (PhasingPowers.phased(player) && !player.isInvisible()
                    && (now + player.getId()) % 9 == 0) {
                double a = now * 2.3;
                dust(player.position().add(0.31 * Math.cos(a), 0.4 + 0.65 * (1 + Math.sin(a)),
                        0.31 * Math.sin(a)), PALE, new Vec3(0, 0.016, 0));
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || world == null || (GHOSTS.isEmpty() && ARCS.isEmpty())) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != world) return;
        Vec3 camera = event.getCamera().getPosition();
        double now = world.getGameTime() + event.getPartialTick()
                .getGameTimeDeltaPartialTick(false);
        for (Ghost ghost : GHOSTS) {
            Vec3 offset = ghost.entity().position().subtract(camera);
            // Ghosts beyond 32 blocks are skipped, as are those within about 0.67 blocks (squared
            // 0.45) of the camera.
            if (offset.lengthSqr() > 32 * 32 || offset.lengthSqr() < 0.45) continue;
            // Fade is remaining time over lifetime, e.g. 4 of 10 ticks left gives 0.4 and opacity
            // 0.132.
            float fade = (float) Math.max(0, (ghost.ends() - now) / ghost.lifetime());
            // Written just before rendering so translucent reads this frame's value for the ghost.
            ghost.entity().getPersistentData().putFloat("xgenePhaseOpacity", fade * 0.33F);
            minecraft.getEntityRenderDispatcher().render(ghost.entity(), offset.x, offset.y,
                    offset.z, ghost.entity().getYRot(),
                    event.getPartialTick().getGameTimeDeltaPartialTick(false),
                    event.getPoseStack(), BUFFERS, LightTexture.FULL_BRIGHT);
        }
        for (Arc arc : ARCS) {
            Vec3 a = arc.start().subtract(camera);
            if (a.lengthSqr() > 32 * 32) continue;
            Vec3 b = arc.corner().subtract(camera);
            Vec3 c = arc.end().subtract(camera);
            // Arc alpha falls linearly over its 5-tick life.
            float alpha = (float) Math.max(0, (arc.ends() - now) / 5D);
            BodyLightningLayer.segment(event.getPoseStack(), BUFFERS, a, b, .9F, 0x87C9FF,
                    alpha, LightTexture.FULL_BRIGHT);
            BodyLightningLayer.segment(event.getPoseStack(), BUFFERS, b, c, .75F, 0xA4D7FF,
                    alpha, LightTexture.FULL_BRIGHT);
        }
        BUFFERS.endBatch();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        world = null;
        GHOSTS.clear();
        ARCS.clear();
        PENDING.clear();
    }
}
