/*
 * Turns visual effects sent by the server into client-side particles, lights and rendered
 * geometry. accept validates each incoming effect and stores it as an Animation, with a start
 * tick, an expiry tick and a palette, in the shared ACTIVE list, which is tied to lastLevel. Each
 * client tick drops expired entries and spawns particles through animate or barrierParticles,
 * moving owner-bound effects onto their entity. Two render-stage handlers draw beams, lightning
 * and shields from the same list into their own immediate buffers, and chargePose reads it to
 * raise the arms. A change of level, a logout or clear wipes the list, and every particle spawned
 * through particle counts against a per-tick cap.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.xgene.mutation.EnergyColour;
import net.mcreator.xgene.mutation.MutationModel;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.mcreator.xgene.mutation.MutationVisuals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders mutation power visuals received from the server.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class MutationVisualRenderer {
    /**
     * Block-break particle of blue ice, used as flying chips by DIAMOND_HIT and the first tick of
     * ICE_CAST and ICE_IMPACT.
     */
    private static final ParticleOptions ICE_CHIP =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_ICE.defaultBlockState());
    /**
     * Block-break particle of an iron block, used as chips by SLAM sparks and METAL_IMPACT.
     */
    private static final ParticleOptions METAL_CHIP =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_BLOCK.defaultBlockState());

    /**
     * started and expires are game ticks, and an entry counts as live while started <= now <
     * expires. For maintained kinds, started may be earlier than the tick the effect arrived, so
     * phase and age carry on across updates. The palette is built once in accept so that the
     * per-tick work does not allocate new dust options.
     */
    private record Animation(MutationNetwork.VisualEffect effect, long started,
                             long expires, Palette palette) {
    }

    /**
     * The single store that accept, tick, both render handlers, chargePose and energyFlightColor
     * all read. It is kept in insertion order, so index 0 is always the oldest entry.
     */
    private static final List<Animation> ACTIVE = new ArrayList<>();
    /**
     * Capacity of ACTIVE: once it holds 128 entries, accept removes the oldest before adding a new
     * one.
     */
    private static final int MAX_EFFECTS = 128;
    /**
     * Six dust colours that are always indexed modulo the array length. SPARKLE_PROJECTILE also
     * indexes it directly as stable + 0 or 1, with stable at most 4, so the array must keep at
     * least six entries.
     */
    private static final ParticleOptions[] FIREWORK_COLOURS = {
            dust(1.0F, 0.18F, 0.70F, 0.65F),
            dust(0.65F, 0.20F, 1.0F, 0.65F),
            dust(0.10F, 0.90F, 1.0F, 0.65F),
            dust(0.20F, 0.35F, 1.0F, 0.65F),
            dust(1.0F, 0.78F, 0.10F, 0.65F),
            dust(0.30F, 1.0F, 0.25F, 0.65F)
    };
    /**
     * Fixed dust options used by the sparkling, firework and solar cases whatever colour the
     * effect carries; the fourth argument of dust becomes the dust scale.
     */
    private static final ParticleOptions STAR = dust(0.95F, 0.91F, 1.0F, 0.45F);
    private static final ParticleOptions SOLAR_GOLD = dust(1.0F, 0.72F, 0.08F, 0.65F);
    private static final ParticleOptions COSMIC_BLACK = dust(0.005F, 0.006F, 0.012F, 0.65F);
    private static final ParticleOptions SOLAR_ORANGE = dust(1.0F, 0.40F, 0.015F, 0.65F);
    private static final ParticleOptions SOLAR_WHITE = dust(1.0F, 0.95F, 0.70F, 0.45F);
    /**
     * particlesThisTick counts the spawns made through particle during game tick particleTick.
     * Because particleTick starts at Long.MIN_VALUE, the first call always resets the count.
     */
    private static int particlesThisTick;
    private static long particleTick = Long.MIN_VALUE;
    /**
     * The level that the entries in ACTIVE belong to. Renderers skip drawing unless the current
     * level is this one, and tick clears everything when it differs.
     */
    private static ClientLevel lastLevel;
    /**
     * A private immediate buffer source for beams and lightning, flushed by endBatch at the end of
     * renderLightning so its geometry is drawn in that stage.
     */
    private static final MultiBufferSource.BufferSource LIGHTNING_BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(8192));
    /**
     * A separate immediate buffer source for shields, flushed at the end of renderBarriers, so
     * shield geometry never shares a batch with the lightning geometry.
     */
    private static final MultiBufferSource.BufferSource BARRIER_BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(16_384));

    /**
     * Kinds treated as continuous auras. accept keeps the start tick of an existing entry of the
     * same kind and entity for them and gives them at least 16 ticks of life. energyFlightColor
     * and chargePose rely on that overlap to see an unbroken window.
     */
    private static boolean maintained(MutationVisuals.Kind kind) {
        return switch (kind) {
            case DIAMOND, STEEL, SPARKLING, SOLAR_AURA, MAGNETIC, SPEED, OPTIC_CHARGE,
                    PHYSICAL_BARRIER, PSYCHIC_FLIGHT, GENERATED_FLIGHT, MENTAL_SHIELD,
                    SONIC_FIELD, ENERGY_SHIELD, ENERGY_INTAKE, SOLAR_CHARGE, FIREWORK_CHARGE -> true;
            default -> false;
        };
    }

    /**
     * Three dust variants derived from one effect colour: main is the plain colour, accent a
     * lightened copy, and dim a darkened copy.
     */
    private record Palette(ParticleOptions main, ParticleOptions accent,
                           ParticleOptions dim) {
        /**
         * The colour comes from EnergyColour.vector, and strength scales only the dust size, never
         * the colour. Accent is 85% of the base plus 0.15 per channel, so (1, 0, 0) becomes (1.0,
         * 0.15, 0.15); dim is 65% of the base. With strength 0.65 the sizes are 0.455, 0.3575 and
         * 0.4225.
         */
        static Palette of(int colour, float strength) {
            Vector3f base = EnergyColour.vector(colour);
            Vector3f light = new Vector3f(base).mul(0.85F).add(0.15F, 0.15F, 0.15F);
            return new Palette(
                    new DustParticleOptions(base, 0.70F * strength),
                    new DustParticleOptions(light, 0.55F * strength),
                    new DustParticleOptions(new Vector3f(base).mul(0.65F), 0.65F * strength));
        }
    }

    private MutationVisualRenderer() {
    }

    /** Returns the colour of an active generated-flight effect on the airborne player, or null. */
    static Integer energyFlightColor(AbstractClientPlayer player) {
        // Returns null when the stored entries belong to another level or the player is on the
        // ground. The game time is read only after those checks pass.
        if (player.level() != lastLevel || player.onGround()) return null;
        long now = player.level().getGameTime();
        // The first live GENERATED_FLIGHT entry for this player id wins. Because accept removes
        // earlier entries of the same kind and entity, there is normally only one.
        for (Animation animation : ACTIVE) {
            var effect = animation.effect();
            if (effect.kind() == MutationVisuals.Kind.GENERATED_FLIGHT
                    && effect.entityId() == player.getId()
                    && now >= animation.started() && now < animation.expires()) {
                return effect.colour();
            }
        }
        return null;
    }

    /**
     * Builds dust from RGB components in the range 0 to 1; the last argument is passed to
     * DustParticleOptions as the dust scale.
     */
    private static ParticleOptions dust(float red, float green, float blue, float alpha) {
        return new DustParticleOptions(new Vector3f(red, green, blue), alpha);
    }

    public static void accept(MutationNetwork.VisualEffect effect) {
        // Effects are ignored when no level is loaded or the effect names another dimension.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().equals(effect.dimension())) return;
        // Duration zero is the server's explicit "power ended" cancellation for maintained shields.
        if (level == lastLevel && effect.duration() == 0
                && (effect.kind() == MutationVisuals.Kind.ENERGY_SHIELD
                || effect.kind() == MutationVisuals.Kind.PHYSICAL_BARRIER)) {
            ACTIVE.removeIf(active -> active.effect().kind() == effect.kind()
                    && active.effect().entityId() == effect.entityId());
            return;
        }
        // A zero-duration MENTAL_CONFUSION also matches on seed, so only the instance with that
        // seed is removed. Unlike the shield cancel, this branch does not depend on lastLevel.
        if (effect.kind() == MutationVisuals.Kind.MENTAL_CONFUSION
                && effect.duration() == 0) {
            ACTIVE.removeIf(active -> active.effect().kind() == effect.kind()
                    && active.effect().entityId() == effect.entityId()
                    && active.effect().seed() == effect.seed());
            return;
        }

        // Accepts only durations of 1 to 80 ticks and finite radii of 0 to 16. Anything else is
        // dropped silently, including zero-duration messages for kinds without a cancel branch
        // above; a SPEED effect with duration 0, for example, ends here.
        if (effect.duration() <= 0 || effect.duration() > 80
                || !Float.isFinite(effect.radius())
                || effect.radius() < 0.0F || effect.radius() > 16.0F) return;
        // Entries from an earlier level are wiped before the new level is adopted, so the list
        // never mixes levels.
        if (lastLevel != level) clear();
        lastLevel = level;
        long now = level.getGameTime();
        long started = now;
        // Carries over the start of a running aura so its age keeps counting. For example, SPEED
        // first started at tick 100 and re-sent at tick 110 is stored with started 100, so animate
        // sees age 10 rather than 0.
        if (maintained(effect.kind()) && effect.entityId() >= 0) {
            for (Animation active : ACTIVE) {
                if (active.effect().entityId() == effect.entityId()
                        && active.effect().kind() == effect.kind()) {
                    started = active.started();
                    break;
                }
            }
        }
        // Keep maintained auras singular per entity, but allow separate effects
        // from different players or different effect types to overlap.
        if (effect.entityId() >= 0 && effect.kind() != MutationVisuals.Kind.SOLAR_BEAM) {
            // This removal must come after the carry-over loop above, which reads the old entry's
            // start tick. SOLAR_BEAM is excluded, so several beams from one entity can be live at
            // once.
            ACTIVE.removeIf(active -> active.effect().entityId() == effect.entityId()
                    && active.effect().kind() == effect.kind());
        }
        // One removal is enough, because each call adds at most one entry.
        if (ACTIVE.size() >= MAX_EFFECTS) {
            ACTIVE.remove(0);
        }

        // Barrier palettes use strength 0.65 for smaller dust. LIGHTNING and DISCHARGE always use
        // a fixed palette and ignore the effect's colour.
        Palette palette = switch (effect.kind()) {
            case PSYCHIC_BARRIER_HIT, PHYSICAL_BARRIER -> Palette.of(effect.colour(), 0.65F);
            case LIGHTNING, DISCHARGE -> new Palette(
                    new DustParticleOptions(new Vector3f(0.27F, 0.64F, 1.0F), 0.65F),
                    new DustParticleOptions(new Vector3f(0.72F, 0.94F, 1.0F), 0.5F),
                    new DustParticleOptions(new Vector3f(0.06F, 0.18F, 0.58F), 0.65F));
            default -> Palette.of(effect.colour(), 1.0F);
        };
        // Expiry counts from the arrival tick, not from started, so a carried-over start never
        // shortens an update. A maintained effect with duration 5 lives 16 ticks and one with
        // duration 40 lives 40. Since duration is at least 1 here, the minimum of 1 for other
        // kinds never changes anything.
        ACTIVE.add(new Animation(effect, started,
                now + Math.max(maintained(effect.kind()) ? 16 : 1, effect.duration()), palette));
        // On a touchdown kind, the entity's flight auras are removed at once, so their particles
        // stop this tick. Block debris is scattered once, while the touchdown entry itself stays
        // in the list for its dispersion animation.
        if (effect.kind().flightTouchdown()) {
            FlightAnimation.touchdown(effect.entityId());
            ACTIVE.removeIf(active -> active.effect().entityId() == effect.entityId()
                    && (active.effect().kind() == MutationVisuals.Kind.PSYCHIC_FLIGHT
                    || active.effect().kind() == MutationVisuals.Kind.GENERATED_FLIGHT));
            WeatherClient.flightTouchdown(effect.entityId());
            touchdownDebris(effect);
        }
        // Hit particles are spawned once, on arrival, around the struck entity's bounding-box
        // centre. They are skipped if that entity is missing, dead or invisible.
        if (effect.kind() == MutationVisuals.Kind.ENERGY_SHIELD_HIT
                || effect.kind() == MutationVisuals.Kind.PSYCHIC_BARRIER_HIT) {
            var struck = level.getEntity(effect.entityId());
            if (struck != null && struck.isAlive() && !struck.isInvisible()) {
                barrierImpactParticles(effect, struck.getBoundingBox().getCenter(), palette);
            }
        }
    }

    /**
     * Also resets particleTick, so the next particle call starts a fresh count.
     */
    public static void clear() {
        ACTIVE.clear();
        lastLevel = null;
        particleTick = Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Runs before each living entity is rendered and acts only on visible client players whose
     * renderer is a PlayerRenderer. While a FIREWORK_CHARGE or SOLAR_CHARGE window is live for the
     * player, both arms of the renderer's model are set to the bow-and-arrow pose.
     */
    @SubscribeEvent
    public static void chargePose(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || player.isInvisible()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !(minecraft.getEntityRenderDispatcher()
                .getRenderer(player) instanceof PlayerRenderer renderer)) return;
        long now = minecraft.level.getGameTime();
        boolean charging = ACTIVE.stream().anyMatch(animation ->
                animation.effect().entityId() == player.getId()
                        && (animation.effect().kind() == MutationVisuals.Kind.FIREWORK_CHARGE
                        || animation.effect().kind() == MutationVisuals.Kind.SOLAR_CHARGE)
                        && now >= animation.started() && now < animation.expires());
        if (charging) {
            PlayerModel<?> model = renderer.getModel();
            model.rightArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
            model.leftArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
    }

    @SubscribeEvent
    public static void renderLightning(RenderLevelStageEvent event) {
        // Draws during the AFTER_ENTITIES stage and does nothing when there are no entries.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ACTIVE.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Entries are drawn only when they belong to the loaded level, matching the check in tick.
        if (minecraft.level == null || minecraft.level != lastLevel) return;
        long now = minecraft.level.getGameTime();
        Vec3 camera = event.getCamera().getPosition();
        // A shared drawing budget for the whole frame. LightningRenderer.draw receives what
        // remains and its return value is subtracted, generated beams and bolts cost 2, and the
        // loop stops once the budget reaches zero or below.
        int budget = 384;
        for (Animation active : ACTIVE) {
            MutationNetwork.VisualEffect effect = active.effect();
            long age = now - active.started();
            // Skips entries that have not started, have expired, or lie more than 64 blocks from
            // the camera.
            if (age < 0L || now >= active.expires()
                    || effect.origin().distanceToSqr(camera) > 64.0 * 64.0) continue;
            // Mixes the origin's x and z bits, the start tick and age / 2 into the bolt seed. The
            // shape therefore stays put for two ticks, then re-forms, and differs from place to
            // place.
            long seed = Double.doubleToLongBits(effect.origin().x)
                    ^ Double.doubleToLongBits(effect.origin().z)
                    ^ active.started() * 31L ^ (age / 2L) * -7046029254386353131L;
            if (effect.kind() == MutationVisuals.Kind.GENERATED_BEAM
                    || effect.kind() == MutationVisuals.Kind.GENERATED_BOLT) {
                PoseStack pose = event.getPoseStack();
                // The segment start is made relative to the camera, and the vector is added to it
                // to give the end point.
                Vec3 start = effect.origin().subtract(camera);
                Vec3 delta = effect.vector();
                // Zero-length vectors are skipped. The bolt is drawn wider than the beam (4.8
                // against 3.2), at 0.9 alpha, with a fixed packed light value.
                if (delta.lengthSqr() > 0.00001D) {
                    pose.pushPose();
                    float radius = effect.kind() == MutationVisuals.Kind.GENERATED_BEAM ? 3.2F : 4.8F;
                    BodyLightningLayer.segment(pose, LIGHTNING_BUFFERS, start,
                            start.add(delta), radius, effect.colour(), 0.9F, 0xF000F0);
                    pose.popPose();
                    budget -= 2;
                }
            } else if (effect.kind() == MutationVisuals.Kind.LIGHTNING) {
                budget -= LightningRenderer.draw(event.getPoseStack(), LIGHTNING_BUFFERS,
                        camera, effect.origin(), effect.vector(), seed, budget);
            } else if (effect.kind() == MutationVisuals.Kind.DISCHARGE) {
                // The discharge grows over 8 ticks, including the partial tick. At age 3 with
                // partial tick 0.5, progress is (3 + 0.5 + 1) / 8 = 0.5625, so the sparks reach
                // 56% of the radius.
                double progress = Math.min(1.0D, (age + event.getPartialTick()
                        .getGameTimeDeltaPartialTick(false) + 1.0F) / 8.0D);
                double radius = effect.radius() * progress;
                Vec3 source = effect.origin().add(0.0D, 0.95D, 0.0D);
                // Six sparks 60 degrees apart that turn 0.19 radians every two ticks. Each one
                // starts 0.95 above the origin, and each gets its own seed offset so the arcs
                // differ.
                for (int spark = 0; spark < 6; spark++) {
                    double angle = spark * Math.PI / 3.0D + (age / 2L) * 0.19D;
                    Vec3 target = new Vec3(Math.cos(angle), -0.12D, Math.sin(angle))
                            .scale(radius);
                    budget -= LightningRenderer.draw(event.getPoseStack(), LIGHTNING_BUFFERS,
                            camera, source, target, seed + spark * 997L, budget);
                }
            }
            // Once the budget is spent, the remaining entries are skipped for this frame; the
            // batch below is still flushed.
            if (budget <= 0) break;
        }
        LIGHTNING_BUFFERS.endBatch();
    }

    /**
     * Renders energy shields and physical barriers around their owners, with
     * the latest hit on each shield passed along for its impact highlight.
     */
    @SubscribeEvent
    public static void renderBarriers(RenderLevelStageEvent event) {
        // Shields draw in the AFTER_PARTICLES stage and only for entries of the loaded level.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.level != lastLevel) return;
        long now = minecraft.level.getGameTime();
        Vec3 camera = event.getCamera().getPosition();
        // One pose matrix is taken for the frame and shared by every shield drawn below.
        Matrix4f pose = event.getPoseStack().last().pose();
        int drawn = 0;
        for (Animation active : ACTIVE) {
            MutationNetwork.VisualEffect effect = active.effect();
            if ((effect.kind() != MutationVisuals.Kind.ENERGY_SHIELD
                    && effect.kind() != MutationVisuals.Kind.PHYSICAL_BARRIER)
                    || now < active.started() || now >= active.expires()) continue;
            // A shield is skipped while its owner is missing, dead, invisible or a spectator; the
            // entry itself stays until it expires.
            Entity entity = minecraft.level.getEntity(effect.entityId());
            if (entity == null || !entity.isAlive() || entity.isInvisible()
                    || entity.isSpectator()) continue;
            // Uses the owner's interpolated position for smooth motion between ticks, then culls
            // owners more than 64 blocks from the camera.
            Vec3 relative = entity.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false))
                    .subtract(camera);
            if (relative.lengthSqr() > 64.0D * 64.0D) continue;
            // Elapsed time in fractional ticks since the shield started, which BarrierVisuals uses
            // to animate.
            double elapsed = now - active.started() + event.getPartialTick()
                    .getGameTimeDeltaPartialTick(false);
            // True only when this owner is the camera entity and the view is first person, so
            // BarrierVisuals can render the shield differently for its own owner.
            boolean firstPerson = event.getCamera().getEntity() == entity
                    && minecraft.options.getCameraType().isFirstPerson();
            VertexConsumer consumer = BARRIER_BUFFERS.getBuffer(WindRibbons.TYPE);
            boolean energy = effect.kind() == MutationVisuals.Kind.ENERGY_SHIELD;
            // Energy shields pair with ENERGY_SHIELD_HIT and physical barriers with
            // PSYCHIC_BARRIER_HIT, the same two kinds that accept routes to
            // barrierImpactParticles.
            MutationVisuals.Kind hitKind = energy
                    ? MutationVisuals.Kind.ENERGY_SHIELD_HIT
                    : MutationVisuals.Kind.PSYCHIC_BARRIER_HIT;
            Vec3 localHit = null;
            double localHitAge = 0.0D;
            // Looks for a live hit on this owner. Its vector is the impact direction from the
            // shield centre, and its fractional age lets the highlight fade; when none is found,
            // localHit stays null and no highlight is drawn.
            for (Animation hit : ACTIVE) {
                if (hit.effect().kind() == hitKind
                        && hit.effect().entityId() == entity.getId()
                        && now >= hit.started() && now < hit.expires()) {
                    localHit = hit.effect().vector();
                    localHitAge = now - hit.started() + event.getPartialTick()
                            .getGameTimeDeltaPartialTick(false);
                    break;
                }
            }
            // The shield centre is half the owner's bounding-box height above its feet.
            Vec3 shieldCenter = relative.add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
            if (energy) {
                // The energy shell's impact value ramps from 0.2 at elapsed 0 to 1 at elapsed 4,
                // then stays at 1.
                float impact = (float)Math.min(1.0D, (elapsed + 1.0D) / 5.0D);
                BarrierVisuals.energy(pose, consumer, shieldCenter,
                        effect.radius(), effect.colour(), elapsed, impact,
                        firstPerson, localHit, localHitAge);
            } else {
                BarrierVisuals.psychic(pose, consumer, shieldCenter,
                        effect.radius(), effect.colour(), elapsed, firstPerson,
                        localHit, localHitAge);
            }
            // At most 24 shields are drawn per frame.
            if (++drawn >= 24) break;
        }
        BARRIER_BUFFERS.endBatch();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Any level change, including unloading to null, wipes the list and skips this tick.
        // Entries only survive for the level in which accept stored them.
        if (minecraft.level != lastLevel) {
            clear();
            return;
        }
        // While paused, nothing expires and nothing spawns, because game time does not advance.
        if (minecraft.level == null || minecraft.isPaused()) return;
        long now = minecraft.level.getGameTime();
        // Expired entries are dropped before drawing, so the loop below only sees entries whose
        // expiry is still ahead.
        ACTIVE.removeIf(active -> now >= active.expires());

        for (Animation active : ACTIVE) {
            if (now < active.started()) continue;
            MutationNetwork.VisualEffect effect = active.effect();
            Vec3 origin = effect.origin();
            Vec3 direction = effect.vector();
            // Default head and body heights above the origin, used for effects that have no owner
            // to follow.
            double headHeight = 1.62D;
            double bodyHeight = 0.9D;

            // Effects follow their owner, except solar beams and touchdowns,
            // which stay where they occurred.
            if (effect.entityId() >= 0 && effect.kind() != MutationVisuals.Kind.SOLAR_BEAM
                    && !effect.kind().flightTouchdown()) {
                // A missing, dead or invisible owner, or a flight aura whose owner is on the
                // ground, makes the entry skip this tick without being removed; it shows again if
                // the owner returns before expiry.
                Entity entity = minecraft.level.getEntity(effect.entityId());
                if (entity == null || !entity.isAlive() || entity.isInvisible()
                        || (entity.onGround() && (effect.kind() == MutationVisuals.Kind.GENERATED_FLIGHT
                        || effect.kind() == MutationVisuals.Kind.PSYCHIC_FLIGHT))) continue;
                // Owner-bound effects are placed at the owner's feet and face its look direction.
                // As a result, the effect's own vector is used here only by cases that read
                // effect.vector() directly.
                origin = entity.position();
                direction = entity.getLookAngle();
                headHeight = entity.getEyeHeight();
                bodyHeight = entity.getBbHeight() * 0.5D;
            }

            // Entries more than 64 blocks from the camera spawn nothing and add no light this
            // tick.
            if (origin.distanceToSqr(minecraft.gameRenderer.getMainCamera().getPosition()) > 64.0D * 64.0D) continue;
            // EnergyLights receives the ticks still remaining, from expiry minus now.
            EnergyLights.visual(effect.kind(), origin, direction, effect.radius(),
                    (int)(active.expires() - now));
            int age = (int)(now - active.started());
            switch (effect.kind()) {
                // Shields and barriers use the slower barrierParticles. An ENERGY_SHIELD_HIT only
                // pulses a light for its first 4 ticks, because its particles were spawned once in
                // accept. Every other kind goes to animate.
                case PHYSICAL_BARRIER, ENERGY_SHIELD ->
                        barrierParticles(effect, origin, headHeight, bodyHeight, age, active.palette());
                case ENERGY_SHIELD_HIT -> {
                    // The light is placed at the struck point: body centre plus the hit direction
                    // scaled by the shield radius.
                    if (age < 4) EnergyLights.pulse(origin.add(0.0D, bodyHeight, 0.0D)
                            .add(effect.vector().scale(effect.radius())), 14, 2);
                }
                default -> animate(effect, origin, direction, age, now, active.palette());
            }
        }
    }

    private static void barrierParticles(MutationNetwork.VisualEffect effect, Vec3 origin,
                                         double headHeight, double bodyHeight, int age,
                                         Palette palette) {
        // Adding the entity id to the angle keeps the particles of different owners from lining
        // up.
        double turn = age * 0.23D + effect.entityId();
        Vec3 head = origin.add(0.0D, headHeight, 0.0D);
        Vec3 centre = origin.add(0.0D, bodyHeight, 0.0D);
        switch (effect.kind()) {
            case PHYSICAL_BARRIER -> {
                // Sparse grains drift up around the head every 11 ticks.
                if (age % 11 != 0) break;
                // The radius swings between 0.35 and 0.59. The grain on ages divisible by 22 uses
                // the accent colour, while ages 11, 33 and so on use main.
                double frontRadius = 0.47D + 0.12D * Math.sin(turn * 2.0D);
                particle(age % 22 == 0 ? palette.accent() : palette.main(), head.add(
                        Math.cos(turn) * frontRadius, -0.09D + 0.12D * Math.sin(turn * 2.0D),
                        Math.sin(turn) * frontRadius),
                        new Vec3(-Math.sin(turn) * 0.014D, 0.018D, Math.cos(turn) * 0.014D));
            }
            case ENERGY_SHIELD -> {
                // For the first 5 ticks, one particle per tick spirals out and up from the body
                // centre: at age 0 the offset is (cos, 0.12, sin) scaled by 0.46, and at age 4 it
                // is (cos, 0.60, sin) scaled by 0.94.
                if (age < 5) {
                    double progress = age / 5.0D;
                    Vec3 direction = new Vec3(Math.cos(turn), 0.12D + progress * 0.60D,
                            Math.sin(turn)).scale(0.46D + progress * 0.60D);
                    particle(palette.accent(), centre.add(direction), direction.scale(0.05D));
                } else if (age % 6 == 0) {
                    // After that, every 6 ticks one particle is placed on a sphere of the shield
                    // radius at latitude 0.31 to 0.55. With radius 2 and latitude 0.43, the ring
                    // is 2 times sqrt(0.8151), or about 1.81, and the height is 0.86.
                    double latitude = 0.43D + 0.12D * Math.sin(turn * 2.0D);
                    double ring = effect.radius() * Math.sqrt(1.0D - latitude * latitude);
                    particle(palette.accent(), centre.add(Math.cos(turn) * ring,
                            latitude * effect.radius(), Math.sin(turn) * ring),
                            new Vec3(-Math.sin(turn) * 0.041D, 0.005D, Math.cos(turn) * 0.041D));
                }
            }
            default -> {
            }
        }
    }

    /** Scatters a small burst of particles where a shield was struck. */
    private static void barrierImpactParticles(MutationNetwork.VisualEffect effect, Vec3 center,
                                               Palette palette) {
        // floorMod maps any seed, including negative ones, to 0 to 359 degrees, which rotates the
        // burst pattern per hit.
        double turn = Math.floorMod(effect.seed(), 360) * Math.PI / 180.0D;
        boolean energy = effect.kind() == MutationVisuals.Kind.ENERGY_SHIELD_HIT;
        Vec3 normal = effect.vector();
        Vec3 impact = center.add(normal.scale(effect.radius()));
        // Crosses the normal with the x axis when it is nearly vertical, because a cross product
        // with a parallel up vector would be zero. side and up then span the plane of the shield
        // surface.
        Vec3 side = normal.cross(Math.abs(normal.y) > 0.9D
                ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 up = normal.cross(side);
        // Energy hits spawn 8 faster particles and barrier hits 4 slower ones. Odd indices use the
        // accent colour at 60% speed.
        int count = energy ? 8 : 4;
        for (int index = 0; index < count; index++) {
            double angle = index * Math.PI * 2.0D / count + turn;
            Vec3 direction = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            double speed = energy ? 0.13D : 0.046D;
            speed *= index % 2 == 0 ? 1.0D : 0.60D;
            // Each particle starts just off the impact point and moves outward along the normal at
            // 0.69 of its speed, plus tangentially at full speed.
            particle(index % 2 == 0 ? palette.main() : palette.accent(),
                    impact.add(direction.scale(0.06D)),
                    normal.scale(speed * 0.69D).add(direction.scale(speed)));
        }
    }

    /**
     * Routes every spawn in this class except SolarMote and helper classes, and caps them at 650
     * per game tick. The count resets when game time changes, so while time stands still the cap
     * carries over.
     */
    private static void particle(ParticleOptions options, Vec3 position, Vec3 motion) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (particleTick != level.getGameTime()) {
            particleTick = level.getGameTime();
            particlesThisTick = 0;
        }
        // The post-increment keeps counting refused calls, which is harmless because the count
        // only matters until the next reset.
        if (particlesThisTick++ >= 650) return;
        level.addParticle(options, position.x, position.y, position.z, motion.x, motion.y, motion.z);
    }

    /**
     * Spreads a landing burst outward in three trailing layers, with cloud or
     * flame accents for wind and solar touchdowns.
     */
    private static void flightDispersion(MutationNetwork.VisualEffect effect, int age, Palette palette) {
        Vec3 origin = effect.origin();
        // The seed gives the burst its starting angle. During the first 8 ticks, 10 tips are
        // drawn, then 6.
        double base = Math.floorMod(effect.seed(), 360) * Math.PI / 180.0D;
        int tips = age < 8 ? 10 : 6;
        for (int tip = 0; tip < tips; tip++) {
            double angle = base + tip * Math.PI * 2.0D / tips;
            // Each tip's reach varies between 0.59 and 1.01 times the radius, which makes the
            // outline uneven.
            double reach = effect.radius() * (0.80D + 0.21D * Math.sin(angle * 3.0D + 1.0D));
            for (int layer = 0; layer < 3; layer++) {
                // Each of the three layers lags the one before by 0.78 ticks. At age 0, layer 0
                // has progress 0.4 / duration, while layers 1 and 2 are negative and skipped until
                // later ticks.
                double progress = (age + 0.4D - layer * 0.78D) / effect.duration();
                if (progress < 0.0D) continue;
                // Ease-out curve: at progress 0.5 the eased value is 0.75, so particles spread
                // fast and then slow down.
                double eased = 1.0D - (1.0D - progress) * (1.0D - progress);
                double swirl = angle + (0.97D + layer * 0.09D) * eased;
                Vec3 direction = new Vec3(Math.cos(swirl), 0.0D, Math.sin(swirl));
                double out = 0.19D + eased * reach;
                // Height above the origin: it starts near 0.30, falls toward 0.06 as progress
                // nears 1, and bumps up mid-way by up to 0.13, weighted per tip.
                double dip = 0.06D + 0.24D * (1.0D - progress) * (1.0D - progress)
                        + 0.13D * Math.sin(eased * Math.PI)
                        * (0.5D + 0.5D * Math.cos(tip));
                Vec3 position = origin.add(direction.scale(out))
                        .add(effect.vector().scale(eased * 0.70D))
                        .add(0.0D, dip, 0.0D);
                Vec3 motion = direction.scale(0.12D * (1.0D - progress) + 0.035D)
                        .add(0.0D, 0.025D + 0.018D * Math.sin(swirl), 0.0D);
                // Layer 0 leads in the accent colour, layer 1 uses main and layer 2 trails in dim.
                ParticleOptions kind = layer == 0 ? palette.accent()
                        : layer == 1 ? palette.main() : palette.dim();
                particle(kind, position, motion);
                // Extra cloud or flame particles appear only on ages 2 and 5, on the lead layer
                // and every third tip.
                if (layer == 0 && tip % 3 == 0 && (age == 2 || age == 5)) {
                    if (effect.kind() == MutationVisuals.Kind.WIND_TOUCHDOWN) {
                        particle(ParticleTypes.CLOUD, position, motion.scale(1.5D));
                    }
                    if (effect.kind() == MutationVisuals.Kind.SOLAR_TOUCHDOWN) {
                        particle(ParticleTypes.SMALL_FLAME, position, motion);
                    }
                }
            }
        }
    }

    /** Scatters particles of the blocks the landing point rests on. */
    private static void touchdownDebris(MutationNetwork.VisualEffect effect) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Called once from accept. It needs a player for the ray context and does nothing beyond
        // 64 blocks from the camera.
        if (level == null || minecraft.player == null) return;
        if (effect.origin().distanceToSqr(minecraft.gameRenderer.getMainCamera().getPosition()) > 64.0D * 64.0D) {
            return;
        }
        // Seeding from the effect makes the same touchdown always scatter the same way.
        RandomSource random = RandomSource.create(effect.seed());
        double base = random.nextDouble() * 2.0D * Math.PI;
        for (int shard = 0; shard < 16; shard++) {
            // Successive shards turn by a fixed 2.399963 radians, and their distances are random
            // between 0.18 and 0.93 blocks from the landing point.
            double angle = base + shard * 2.399963D;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            double distance = 0.18D + random.nextDouble() * 0.75D;
            Vec3 point = effect.origin().add(direction.scale(distance));
            // A short downward ray from 0.20 above to 0.65 below each point, against block
            // colliders and ignoring fluids.
            BlockHitResult hit = level.clip(new ClipContext(point.add(0.0D, 0.20D, 0.0D),
                    point.add(0.0D, -0.65D, 0.0D), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, minecraft.player));
            // Only hits on the top face of a block with a visible render shape produce debris; the
            // particle uses that block's state.
            if (hit.getType() != HitResult.Type.BLOCK
                    || hit.getDirection() != Direction.UP) continue;
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (state.getRenderShape() == RenderShape.INVISIBLE) continue;
            Vec3 motion = direction.scale(0.14D + random.nextDouble() * 0.19D)
                    .add(0.0D, 0.10D + random.nextDouble() * 0.18D, 0.0D);
            particle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    hit.getLocation().add(0.0D, 0.06D, 0.0D), motion);
        }
    }

    private static void ring(ParticleOptions particle, Vec3 centre, Vec3 axis,
                             double radius, int segments, double phase) {
        // A zero axis normalises to a zero vector, which the length check replaces with straight
        // up. u and v then form a basis perpendicular to the axis.
        Vec3 normal = axis.normalize();
        if (normal.lengthSqr() < 0.1D) normal = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 u = normal.cross(Math.abs(normal.y) > 0.9D
                ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 v = normal.cross(u);
        for (int segment = 0; segment < segments; segment++) {
            double angle = phase + segment * Math.PI * 2.0D / segments;
            Vec3 position = u.scale(Math.cos(angle) * radius).add(v.scale(Math.sin(angle) * radius));
            // Particles drift outward at 1.2% of their offset, so larger rings spread faster.
            particle(particle, centre.add(position), position.scale(0.012D));
        }
    }

    private static void sparks(ParticleOptions particle, Vec3 centre, double radius,
                               int count, double phase) {
        for (int spark = 0; spark < count; spark++) {
            // Spreads count directions over a sphere: heights run evenly from near 1 down to near
            // -1, so count 4 gives 0.75, 0.25, -0.25 and -0.75. The angle turns 2.399963 radians
            // each step.
            double height = 1.0D - 2.0D * (spark + 0.5D) / count;
            double angle = spark * 2.399963D + phase;
            double ring = Math.sqrt(1.0D - height * height);
            Vec3 direction = new Vec3(Math.cos(angle) * ring, height, Math.sin(angle) * ring);
            // Sparks start a quarter of the radius from the centre and fly outward at 0.065 +
            // 0.035 times the radius.
            particle(particle, centre.add(direction.scale(radius * 0.25D)),
                    direction.scale(0.065D + radius * 0.035D));
        }
    }

    private static void helix(ParticleOptions particle, Vec3 centre, double radius,
                              double phase, int strands) {
        for (int strand = 0; strand < strands; strand++) {
            // Six layers 0.3 blocks apart reach 1.5 blocks up, and the angle advances 3.5 radians
            // per block of height. Strands are spaced evenly around the circle, and every particle
            // rises slowly.
            for (int layer = 0; layer < 6; layer++) {
                double height = layer * 0.3D;
                double angle = phase + height * 3.5D + strand * Math.PI * 2.0D / strands;
                particle(particle, centre.add(Math.cos(angle) * radius, height,
                        Math.sin(angle) * radius), new Vec3(0.0D, 0.014D, 0.0D));
            }
        }
    }

    private static void stroke(ParticleOptions particle, Vec3 from, Vec3 to, int points) {
        // Spawns points + 1 still particles, including both ends.
        for (int point = 0; point <= points; point++) {
            particle(particle, from.lerp(to, (double)point / points), Vec3.ZERO);
        }
    }

    private static void animate(MutationNetwork.VisualEffect effect, Vec3 origin, Vec3 direction,
                                int age, long now, Palette palette) {
        // Normalised progress through the effect's life, at least one tick in: with duration 10 at
        // age 4 it is 0.5, and it stays at 1 from the last tick on.
        double progress = Math.min(1.0D, (age + 1.0D) / effect.duration());
        double radius = effect.radius();
        // Phase comes from the absolute game time, so every effect turns in step and entries
        // restarted by accept do not jump.
        double phase = now * 0.24D;
        Vec3 chest = origin.add(0.0D, 0.95D, 0.0D);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        switch (effect.kind()) {
            case DIAMOND, STEEL -> {
                // Armour auras refresh every third tick. Diamond also adds an accent particle
                // circling at 1.25 height.
                if (age % 3 != 0) break;
                boolean diamond = effect.kind() == MutationVisuals.Kind.DIAMOND;
                helix(diamond ? palette.accent() : palette.dim(), origin, radius, phase, 1);
                if (diamond) {
                    particle(palette.accent(), origin.add(Math.cos(phase) * radius, 1.25D,
                            Math.sin(phase) * radius), Vec3.ZERO);
                }
            }
            case SPARKLING -> {
                // Skipped in first person so the particles do not cover the view.
                if (effect.entityId() == Minecraft.getInstance().player.getId()
                        && Minecraft.getInstance().options.getCameraType().isFirstPerson()) break;
                // Refreshes every other tick. The helix colour changes every 4 game ticks and the
                // wing colours follow age.
                if (age % 2 != 0) break;
                helix(FIREWORK_COLOURS[(int)((now / 4L) % FIREWORK_COLOURS.length)], origin,
                        0.48D, phase * 1.6D, 2);
                // Horizontal vector perpendicular to the facing, giving the left and right wing
                // offsets of 0.43 blocks.
                Vec3 wing = new Vec3(-direction.z, 0.0D, direction.x)
                        .normalize().scale(0.43D);
                particle(FIREWORK_COLOURS[age % FIREWORK_COLOURS.length],
                        origin.add(wing).add(0.0D, 1.25D, 0.0D), new Vec3(0.0D, 0.025D, 0.0D));
                particle(FIREWORK_COLOURS[(age + 3) % FIREWORK_COLOURS.length],
                        origin.subtract(wing).add(0.0D, 0.90D, 0.0D), new Vec3(0.0D, 0.025D, 0.0D));
                ring(STAR, origin.add(0.0D, 0.10D, 0.0D), up, 0.36D, 8, phase);
                // A spark burst every 12 game ticks from a point circling above the chest.
                if (now % 12L == 0L) {
                    sparks(FIREWORK_COLOURS[(int)(now % FIREWORK_COLOURS.length)],
                            chest.add(Math.cos(phase) * 0.60D, 0.90D,
                                    Math.sin(phase) * 0.60D), 0.30D, 10, phase);
                }
                // Extra sparks need a radius above 0.75 and a loaded caster that is moving.
                Entity caster = Minecraft.getInstance().level.getEntity(effect.entityId());
                if (radius > 0.75D && now % 8L == 0L
                        && caster != null && caster.getDeltaMovement().lengthSqr() > 0.001D) {
                    // Extra sparks at the feet while the caster is moving.
                    sparks(FIREWORK_COLOURS[4], origin.add(0.0D, 0.20D, 0.0D), 0.40D, 8, phase);
                }
            }
            case MAGNETIC -> {
                if (age % 2 != 0) break;
                // Six rings around the chest, each tilted 30 degrees more than the last from 0.35
                // radians, and each spinning at a slightly different rate.
                for (int pole = 0; pole < 6; pole++) {
                    double azimuth = phase * (0.45D + pole * 0.09D) + pole * Math.PI / 3.0D;
                    double colatitude = 0.35D + pole * Math.PI / 6.0D;
                    Vec3 axis = new Vec3(Math.cos(azimuth) * Math.sin(colatitude),
                            Math.cos(colatitude), Math.sin(azimuth) * Math.sin(colatitude));
                    ring(pole % 2 == 0 ? palette.main() : palette.dim(), chest, axis,
                            radius, 32, azimuth);
                }
            }
            case SPEED, DASH -> {
                // Facing flattened to the horizontal. Two columns of five particles sit 0.35 to
                // each side and stream backward against it; on the first tick only, a ring around
                // the chest faces the same way.
                Vec3 forward = new Vec3(direction.x, 0.0D, direction.z).normalize();
                Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
                for (int wing : new int[] { -1, 1 }) {
                    for (int y = 0; y < 5; y++) {
                        Vec3 location = origin.add(side.scale(wing * 0.35D))
                                .add(0.0D, 0.25D + y * 0.23D, 0.0D);
                        particle(y % 2 == 0 ? palette.main() : palette.accent(),
                                location, forward.scale(-0.24D));
                    }
                }
                if (age == 0) ring(palette.accent(), chest, forward, 0.70D, 24, phase);
            }
            case OPTIC_CHARGE -> {
                // The lens sits 0.75 blocks ahead of the owner at height 1.57, and its ring
                // shrinks from 0.30 to 0.12 as the charge completes.
                Vec3 lens = origin.add(0.0D, 1.57D, 0.0D).add(direction.scale(0.75D));
                double size = 0.12D + 0.18D * (1.0D - progress);
                ring(palette.main(), lens, direction, size, 12, phase);
                if (age % 2 == 0) sparks(palette.accent(), lens, 0.10D, 4, phase);
            }
            case PSYCHIC_FLIGHT -> {
                // Two wings of six strokes each, sweeping 1.40 radians from the sides and rising
                // from 0.54 to 1.36. They bulge outward in the middle.
                if (age % 2 != 0) break;
                for (int wing : new int[] { -1, 1 }) {
                    for (int stroke = 0; stroke < 6; stroke++) {
                        double along = stroke / 5.0D;
                        double angle = phase * 0.70D + wing * Math.PI / 2.0D
                                + along * wing * 1.40D;
                        double reach = 0.37D + 0.13D * Math.sin(along * Math.PI);
                        particle(palette.main(), origin.add(Math.cos(angle) * reach,
                                0.54D + along * 0.82D, Math.sin(angle) * reach),
                                new Vec3(0.0D, 0.025D, 0.0D));
                    }
                }
            }
            case GENERATED_FLIGHT -> {
                // Motes drift down around the body.
                for (int mote = 0; mote < 9; mote++) {
                    // Each mote's height fraction advances 3/52 per tick and wraps every 53 steps.
                    // The offset of 13 per mote spreads the motes along the body, and reach bulges
                    // mid-body.
                    double height = ((age * 3 + mote * 13) % 53) / 52.0D;
                    double angle = phase * 2.2D + mote * 2.399D;
                    double reach = 0.24D + 0.37D * Math.sin(height * Math.PI);
                    Vec3 location = origin.add(Math.cos(angle) * reach, 0.05D + height * 1.84D,
                            Math.sin(angle) * reach);
                    particle(mote % 3 == 0 ? palette.accent() : palette.main(), location,
                            new Vec3(0.0D, -0.025D, 0.0D));
                }
            }
            case MENTAL_SHIELD -> {
                if (age % 2 == 0) {
                    ring(palette.accent(), origin.add(0.0D, 1.85D, 0.0D), up, radius, 18, phase);
                }
            }
            case SONIC_FIELD -> {
                if (age % 4 != 0) break;
                // Two orthogonal, slowly rotating sonic loops.
                ring(palette.main(), origin.add(0.0D, 0.08D, 0.0D), up, radius, 64, phase);
                ring(palette.accent(), chest, new Vec3(1.0D, 0.0D, 0.0D), radius, 40, -phase);
            }
            case ENERGY_INTAKE -> {
                // Motes are drawn in toward the chest.
                for (int mote = 0; mote < 6; mote++) {
                    // Six motes on a twisted loop of the effect radius around the chest, each
                    // moving inward at 14% of its offset.
                    double angle = phase + mote * Math.PI / 3.0D;
                    Vec3 local = new Vec3(Math.cos(angle) * radius,
                            Math.sin(angle * 2.0D) * radius, Math.sin(angle) * radius);
                    particle(mote % 2 == 0 ? palette.main() : palette.accent(),
                            chest.add(local), local.scale(-0.14D));
                }
            }
            case SOLAR_CHARGE -> {
                // Motes converge on the chest while three rings grow around it.
                double inward = 1.40D * (1.0D - progress);
                for (int mote = 0; mote < 8; mote++) {
                    double angle = phase + mote * Math.PI / 4.0D;
                    Vec3 local = new Vec3(Math.cos(angle) * inward,
                            Math.sin(angle * 2.0D) * inward * 0.60D, Math.sin(angle) * inward);
                    particle(mote % 2 == 0 ? SOLAR_WHITE : SOLAR_ORANGE,
                            chest.add(local), local.scale(-0.06D));
                }
                if (age % 2 == 0) {
                    // Every other tick, three rings on different axes grow from 0.5 to 1.0 as the
                    // charge completes.
                    double size = 0.50D + progress * 0.50D;
                    ring(SOLAR_GOLD, chest, up, size, 18, phase);
                    ring(SOLAR_ORANGE, chest, direction, size, 18, -phase);
                    ring(SOLAR_WHITE, chest, new Vec3(1.0D, 0.0D, 0.0D), size, 16, phase);
                }
            }
            case FIREWORK_CHARGE -> {
                // The helix narrows to nothing over the effect's life while sparks gather 0.40
                // ahead of the chest.
                helix(FIREWORK_COLOURS[age % FIREWORK_COLOURS.length], origin,
                        radius * (1.0D - progress), phase * 3.0D, 2);
                sparks(FIREWORK_COLOURS[(age + 2) % FIREWORK_COLOURS.length],
                        chest.add(direction.scale(0.40D)), 0.25D, 6, phase);
            }
            case LIGHTNING -> {
                if (age % 2 != 0) break;
                // Particle bolt from the origin along the effect's own vector, not the owner's
                // look.
                lightning(origin, effect.vector(), phase, palette);
            }
            case DISCHARGE, SLAM, SONIC_BURST, PSYCHIC_WAVE, MAGNETIC_PULSE,
                    FIRE_BURST, FROST_NOVA, LAND -> {
                // Shockwave kinds: every other tick, two rings expand along the ground. With
                // radius 4 at progress 0.5 they measure 2.0 and 1.52; the inner ring never goes
                // below 5% of the radius.
                if (age % 2 != 0) break;
                ParticleOptions accent = switch (effect.kind()) {
                    case FIRE_BURST -> ParticleTypes.FLAME;
                    case FROST_NOVA, MAGNETIC_PULSE -> palette.main();
                    case SLAM -> palette.dim();
                    default -> palette.accent();
                };
                Vec3 base = origin.add(0.0D, 0.12D, 0.0D);
                ring(accent, base, up, radius * progress, 40, phase * 0.10D);
                ring(accent, base.add(0.0D, 0.18D, 0.0D), up,
                        radius * Math.max(0.05D, progress - 0.12D), 32, -phase * 0.10D);
                // Every fourth tick a spark burst in a kind-specific particle, with extra bolts
                // for DISCHARGE and ground spokes for FROST_NOVA and SLAM.
                if (age % 4 == 0) {
                    ParticleOptions dust = switch (effect.kind()) {
                        case DISCHARGE -> ParticleTypes.ELECTRIC_SPARK;
                        case FIRE_BURST -> ParticleTypes.SMALL_FLAME;
                        case FROST_NOVA -> ParticleTypes.SNOWFLAKE;
                        case SLAM -> METAL_CHIP;
                        default -> accent;
                    };
                    sparks(dust, origin.add(0.0D, 0.30D, 0.0D), radius * progress, 16, phase);
                    if (effect.kind() == MutationVisuals.Kind.DISCHARGE) {
                        for (int bolt = 0; bolt < 4; bolt++) {
                            double angle = phase + bolt * Math.PI / 2.0D;
                            lightning(chest, new Vec3(Math.cos(angle), -0.10D,
                                    Math.sin(angle)).scale(radius * progress), phase, palette);
                        }
                    }
                    if (effect.kind() == MutationVisuals.Kind.FROST_NOVA
                            || effect.kind() == MutationVisuals.Kind.SLAM) {
                        // Low spokes radiate out along the ground.
                        for (int spoke = 0; spoke < 6; spoke++) {
                            double angle = spoke * Math.PI / 3.0D;
                            Vec3 outer = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle))
                                    .scale(radius * progress);
                            // Each spoke bends at its midpoint by a 0.15 radian turn about the
                            // vertical, giving two joined strokes.
                            Vec3 mid = outer.scale(0.60D).yRot(0.15F);
                            stroke(accent, base, base.add(mid), 6);
                            stroke(accent, base.add(mid), base.add(outer), 5);
                        }
                    }
                }
            }
            case FLIGHT_TOUCHDOWN, WIND_TOUCHDOWN, SOLAR_TOUCHDOWN -> flightDispersion(effect, age, palette);
            case GENERATED_BOLT -> {
                // Six points spaced along the vector, each with a trailing core particle and a
                // main particle circling the point at the effect radius. A light line follows the
                // same span.
                Vec3 axis = direction.normalize();
                for (int spark = 0; spark < 6; spark++) {
                    Vec3 point = origin.add(direction.scale(spark / 5.0D));
                    particle(palette.accent(), point, axis.scale(-0.02D));
                    double angle = phase * 2.0D + spark;
                    particle(palette.main(), point.add(Math.cos(angle) * radius,
                            Math.sin(angle) * radius, 0.0D), Vec3.ZERO);
                }
                EnergyLights.line(origin, origin.add(direction), 13, 3);
            }
            case GENERATED_BEAM -> {
                Vec3 side = direction.normalize().cross(up).normalize();
                // Two points per block, clamped to 1 to 72. A 10-block beam gives 20 segments and
                // 21 of each particle, with main particles waving sideways by the radius.
                int points = Math.min(72, Math.max(1, (int)(direction.length() * 2.0D)));
                for (int point = 0; point <= points; point++) {
                    Vec3 location = origin.add(direction.scale((double)point / points));
                    particle(palette.accent(), location, Vec3.ZERO);
                    particle(palette.main(),
                            location.add(side.scale(Math.sin(phase + point) * radius)), Vec3.ZERO);
                }
                EnergyLights.line(origin, origin.add(direction), 15, 3);
            }
            case ENERGY_PULSE -> {
                if (age % 2 != 0) break;
                // Three rings, the third vertical, that reach full size at progress 1 / 1.8, about
                // 0.56, and are 10% smaller each.
                for (int ring = 0; ring < 3; ring++) {
                    Vec3 axis = ring == 2 ? new Vec3(1.0D, 0.0D, 0.0D) : up;
                    ring(ring == 0 ? palette.accent() : palette.main(),
                            origin.add(0.0D, ring * 0.10D, 0.0D), axis,
                            radius * Math.min(1.0D, progress * 1.8D) * (1.0D - ring * 0.10D),
                            24, phase);
                }
                sparks(palette.main(), origin, radius, 6, phase);
                EnergyLights.pulse(origin, 14, 3);
            }
            case ENERGY_STREAM -> {
                // The stream head travels from the origin to the tip of the vector as progress
                // goes from 0 to 1.
                Vec3 stream = origin.add(direction.scale(progress));
                particle(palette.main(), stream, direction.normalize().scale(0.04D));
                particle(palette.accent(),
                        stream.add(0.0D, Math.sin(phase) * 0.06D, 0.0D), Vec3.ZERO);
            }
            case PSYCHIC_GRIP, PSYCHIC_CRUSH -> {
                if (age % 2 != 0) break;
                helix(palette.main(), origin, radius, phase, 2);
                ring(palette.accent(), chest, up, radius, 18, -phase);
            }
            case MENTAL_IMPACT -> {
                if (age % 2 != 0) break;
                Vec3 head = origin.add(0.0D, 1.60D, 0.0D);
                // The head ring faces the look direction and shrinks to half the radius by the
                // end.
                ring(palette.main(), head, direction,
                        radius * (1.0D - progress * 0.5D), 16, phase);
                sparks(palette.accent(), head, radius, 4, phase);
            }
            case MENTAL_CONFUSION -> {
                // One particle every fourth tick, 0.70 ahead of the head, swaying up to 0.65 to
                // either side.
                if (age % 4 != 0) break;
                Vec3 head = origin.add(0.0D, 1.60D, 0.0D);
                Vec3 side = new Vec3(-direction.z, 0.0D, direction.x).normalize();
                particle(palette.main(), head.add(direction.scale(0.70D))
                        .add(side.scale(Math.sin(phase) * 0.65D)), Vec3.ZERO);
            }
            case MENTAL_WAVE -> {
                if (age % 2 != 0) break;
                ring(palette.accent(), chest, up, radius * progress, 36, phase);
                ring(palette.main(), chest, direction, radius * progress, 32, -phase);
            }
            case SPARKLE_PROJECTILE -> {
                // The core moves along the vector with progress. side is perpendicular to the
                // flight axis, using the x axis for near-vertical flight, and the eight stars
                // circle the core 0.16 away.
                Vec3 core = origin.add(direction.scale(progress));
                Vec3 axis = direction.normalize();
                Vec3 side = axis.cross(Math.abs(axis.y) > 0.9D
                        ? new Vec3(1.0D, 0.0D, 0.0D) : up).normalize();
                // Two specific colour values choose a starting index of 2 or 4, and any other
                // value 0. Projectiles under radius 0.24 alternate between that index and the
                // next, while larger ones cycle all six colours with age.
                int stable = effect.colour() == 0x43D9FF ? 2
                        : effect.colour() == 0xECFF54 ? 4 : 0;
                for (int star = 0; star < 8; star++) {
                    double roll = phase * 3.0D + star * Math.PI / 4.0D;
                    Vec3 offset = side.scale(Math.cos(roll) * 0.16D)
                            .add(axis.cross(side).scale(Math.sin(roll) * 0.16D));
                    int rainbow = radius < 0.24D ? stable + (star % 2)
                            : (star + age) % FIREWORK_COLOURS.length;
                    particle(FIREWORK_COLOURS[rainbow], core.add(offset),
                            axis.scale(-0.03D));
                }
                particle(STAR, core, Vec3.ZERO);
                particle(palette.main(), core, Vec3.ZERO);
                particle(ParticleTypes.FIREWORK, core, axis.scale(-0.06D));
            }
            case FIREWORK_IMPACT, FIREWORK_BOOM -> {
                // On the first tick only, a flash and a JubileeFireworks burst: FIREWORK_BOOM
                // bursts at the chest, FIREWORK_IMPACT at the origin.
                if (age == 0) {
                    particle(ParticleTypes.FLASH, origin, Vec3.ZERO);
                    JubileeFireworks.burst(effect.kind() == MutationVisuals.Kind.FIREWORK_BOOM
                            ? chest : origin,
                            effect.kind() == MutationVisuals.Kind.FIREWORK_BOOM,
                            effect.seed(), effect.colour());
                }
                if (age % 2 != 0) break;
                // Three rings on the three axes grow to the full radius by progress 0.56, with
                // their colours stepping every two ticks.
                double growth = radius * Math.min(1.0D, progress * 1.8D);
                Vec3 burst = effect.kind() == MutationVisuals.Kind.FIREWORK_BOOM ? chest : origin;
                for (int ring = 0; ring < 3; ring++) {
                    Vec3 axis = ring == 0 ? up : ring == 1 ? new Vec3(1.0D, 0.0D, 0.0D)
                            : new Vec3(0.0D, 0.0D, 1.0D);
                    ring(FIREWORK_COLOURS[(ring * 2 + age / 2) % FIREWORK_COLOURS.length],
                            burst, axis, growth, 20, ring * 0.40D);
                }
                sparks(STAR, burst, growth, 12, phase);
            }
            case FIREWORK_HEAL -> {
                // A drop moves along the vector with progress, with a coloured particle circling
                // it 0.1 blocks away.
                Vec3 drop = origin.add(direction.scale(progress));
                particle(FIREWORK_COLOURS[age % FIREWORK_COLOURS.length],
                        drop.add(Math.sin(phase) * 0.1D, 0.0D, Math.cos(phase) * 0.1D), Vec3.ZERO);
                particle(STAR, drop, Vec3.ZERO);
            }
            case SOLAR_PROJECTILE -> {
                Vec3 flare = origin.add(direction.scale(progress));
                particle(COSMIC_BLACK, flare, Vec3.ZERO);
                particle(SOLAR_GOLD, flare, Vec3.ZERO);
                ring(SOLAR_ORANGE, flare, direction, 0.24D, 12, phase);
                particle(SOLAR_WHITE, flare, direction.normalize().scale(-0.03D));
                // SolarMote particles go straight to the particle engine, so they are not counted
                // against the cap in particle.
                if (age % 2 == 0) {
                    Minecraft.getInstance().particleEngine.add(new SolarMote(
                            Minecraft.getInstance().level, flare, direction.normalize().scale(-0.02D), true));
                }
            }
            case SOLAR_BEAM -> {
                // Owner position is never applied to beams in tick, so origin and direction come
                // from the effect itself. Beams shorter than 0.01 are skipped.
                if (age % 2 != 0) break;
                double length = direction.length();
                if (length < 0.01D) break;
                Vec3 start = origin;
                Vec3 vector = direction;
                // In first person, start the beam a little ahead of the camera
                // so it does not fill the view.
                if (effect.entityId() == Minecraft.getInstance().player.getId()
                        && Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
                    // Moves the start forward by 30% of the length, at most 0.65 blocks, and
                    // shortens the vector so the end stays in place. A 10-block beam starts 0.65
                    // in and becomes 9.35 long.
                    start = origin.add(direction.normalize().scale(Math.min(0.65D, length * 0.30D)));
                    vector = origin.add(direction).subtract(start);
                    length = vector.length();
                }
                Vec3 axis = vector.normalize();
                Vec3 side = axis.cross(Math.abs(axis.y) > 0.9D
                        ? new Vec3(1.0D, 0.0D, 0.0D) : up).normalize();
                Vec3 lift = axis.cross(side);
                // Six points per block, clamped to 2 to 128: 9.35 blocks gives ceil(56.1) = 57
                // segments.
                int points = Math.min(128, Math.max(2, (int)Math.ceil(length * 6.0D)));
                for (int point = 0; point <= points; point++) {
                    double along = (double)point / points;
                    // The twist angle grows along the beam and with phase. Gold and orange
                    // particles sit on opposite sides of the axis at 0.55 times the radius.
                    double ribbon = phase * 3.0D + along * length * 5.0D;
                    Vec3 location = start.add(vector.scale(along));
                    Vec3 offset = side.scale(Math.cos(ribbon) * radius * 0.55D)
                            .add(lift.scale(Math.sin(ribbon) * radius * 0.55D));
                    particle(SOLAR_WHITE, location, axis.scale(0.02D));
                    particle(SOLAR_GOLD, location.add(offset), axis.scale(0.04D));
                    particle(SOLAR_ORANGE, location.subtract(offset), axis.scale(0.02D));
                    // Every fifth point adds a SolarMote further out along the offset, which also
                    // bypasses the particle cap.
                    if (point % 5 == 0) {
                        Minecraft.getInstance().particleEngine.add(new SolarMote(
                                Minecraft.getInstance().level, location.add(offset.scale(1.25D)),
                                axis.scale(0.025D), true));
                    }
                }
            }
            case SOLAR_IMPACT, SOLAR_BURST -> {
                if (age % 2 != 0) break;
                // SOLAR_BURST lifts its centre 0.30 blocks, and its rings reach full size by
                // progress 0.5.
                Vec3 point = effect.kind() == MutationVisuals.Kind.SOLAR_BURST
                        ? origin.add(0.0D, 0.30D, 0.0D) : origin;
                for (int ring = 0; ring < 3; ring++) {
                    ParticleOptions colour = ring == 0 ? SOLAR_GOLD
                            : ring == 1 ? SOLAR_ORANGE : SOLAR_WHITE;
                    ring(colour, point.add(0.0D, ring * 0.18D, 0.0D), up,
                            radius * Math.min(1.0D, progress * 2.0D) * (1.0D - ring * 0.12D),
                            24, phase);
                }
                for (int mote = 0; mote < 8; mote++) {
                    double angle = phase + mote * Math.PI / 4.0D;
                    Vec3 velocity = new Vec3(Math.cos(angle) * 0.04D,
                            0.015D + Math.sin(angle * 2.0D) * 0.02D, Math.sin(angle) * 0.04D);
                    Minecraft.getInstance().particleEngine.add(new SolarMote(
                            Minecraft.getInstance().level, point, velocity, true));
                }
                sparks(SOLAR_WHITE, point, radius, 8, phase);
            }
            case HEAL, RECOVERY -> {
                if (age % 2 != 0) break;
                // The helix shrinks to 65% of the radius over the effect. RECOVERY uses three
                // strands and HEAL one, and the ground ring appears only on the first tick.
                double shrink = radius * (1.0D - progress * 0.35D);
                helix(palette.main(), origin, shrink, phase,
                        effect.kind() == MutationVisuals.Kind.RECOVERY ? 3 : 1);
                if (age == 0) ring(palette.main(), origin.add(0.0D, 0.08D, 0.0D),
                        up, radius, 24, phase);
                if (age % 4 == 0) {
                    particle(palette.accent(), chest.add(0.0D, progress * 0.60D, 0.0D),
                            new Vec3(0.0D, 0.03D, 0.0D));
                }
            }
            case CLAW_SLASH -> {
                Vec3 outward = new Vec3(-direction.z, 0.0D, direction.x).normalize();
                for (int finger = -1; finger <= 1; finger++) {
                    for (int step = 0; step < 5; step++) {
                        // The arc sweeps from -1.2 radians toward +1.2 over the duration, five
                        // steps per tick. With duration 4, age 0 and step 0, the arc is (0 / 20 -
                        // 0.5) * 2.4 = -1.2.
                        double arc = ((age * 5 + step) / (effect.duration() * 5.0D) - 0.5D) * 2.4D;
                        // Three claw tracks 0.15 apart sideways, dropped 0.35 below the arc's
                        // height.
                        Vec3 point = origin.add(outward.scale(Math.sin(arc) * radius + finger * 0.15D))
                                .add(0.0D, Math.cos(arc) * radius - 0.35D + finger * 0.05D, 0.0D);
                        particle(finger == 0 ? palette.accent() : palette.main(),
                                point, direction.scale(0.015D));
                    }
                }
            }
            case CLAW_EXTEND -> {
                // Every third tick, small spark bursts 0.48 to each side of the chest.
                if (age % 3 == 0) {
                    Vec3 outward = new Vec3(-direction.z, 0.0D, direction.x)
                            .normalize().scale(0.48D);
                    sparks(palette.main(), chest.add(outward), 0.25D, 5, phase);
                    sparks(palette.main(), chest.subtract(outward), 0.25D, 5, phase);
                }
            }
            case FIRE_CAST, FIRE_IMPACT -> {
                // Casts appear 0.75 ahead at height 1.35, and impacts at the origin. The flame
                // sphere shrinks to 40% of the radius over time.
                Vec3 fire = effect.kind() == MutationVisuals.Kind.FIRE_CAST
                        ? origin.add(0.0D, 1.35D, 0.0D).add(direction.scale(0.75D)) : origin;
                if (age % 2 == 0) {
                    sparks(ParticleTypes.FLAME, fire, radius * (1.0D - progress * 0.6D), 9, phase);
                    sparks(palette.accent(), fire, radius, 6, -phase);
                    particle(ParticleTypes.SMOKE, fire, new Vec3(0.0D, 0.045D, 0.0D));
                }
            }
            case FIRE_WAVE, SONIC -> {
                if (age % 2 != 0) break;
                boolean heat = effect.kind() == MutationVisuals.Kind.FIRE_WAVE;
                // The wave front travels forward up to the full radius from height 1.35, while its
                // two rings widen as it goes.
                Vec3 wave = origin.add(0.0D, 1.35D, 0.0D).add(direction.normalize().scale(progress * radius));
                ring(heat ? ParticleTypes.FLAME : palette.accent(), wave,
                        direction.normalize(), 0.15D + progress * radius * 0.48D, 32, phase);
                ring(heat ? palette.accent() : palette.main(),
                        wave.subtract(direction.normalize().scale(0.14D)),
                        direction.normalize(), 0.10D + progress * radius * 0.45D, 24, -phase);
            }
            case ICE_CAST, ICE_IMPACT -> {
                // Casts sit in front of the owner like fire casts. Ice chips and the facing ring
                // spawn only on the first tick.
                Vec3 ice = effect.kind() == MutationVisuals.Kind.ICE_CAST
                        ? origin.add(0.0D, 1.35D, 0.0D).add(direction.scale(0.75D)) : origin;
                if (age % 2 == 0) sparks(palette.accent(), ice, radius, 8, phase);
                if (age == 0) {
                    sparks(ICE_CHIP, ice, radius, 14, phase);
                    ring(palette.main(), ice, direction, radius, 28, phase);
                }
            }
            case FREEZE, ICE_WALL -> {
                if (age % 3 != 0) break;
                // Every third tick a slightly shrinking helix, a ground ring and snowflakes around
                // the chest.
                helix(palette.main(), origin, radius * (1.0D - progress * 0.2D), phase, 2);
                ring(palette.accent(), origin.add(0.0D, 0.08D, 0.0D), up, radius, 24, phase);
                sparks(ParticleTypes.SNOWFLAKE, chest, radius, 5, phase);
            }
            case TELEPORT -> {
                if (age == 0) {
                    sparks(ParticleTypes.POOF, chest, radius, 48, phase);
                    sparks(ParticleTypes.LARGE_SMOKE, chest, radius, 32, -phase);
                }
                // The envelope rises from 0.25 to 1.10 at mid-life and falls back to 0.25 at the
                // end, scaling the helix and rings.
                double envelope = 0.25D + Math.sin(progress * Math.PI) * 0.85D;
                helix(palette.main(), origin, radius * envelope, phase * 2.0D, 6);
                ring(palette.accent(), chest, direction, radius * envelope, 48, phase);
                ring(palette.dim(), chest, up, radius * envelope * 0.8D, 36, -phase);
                sparks(palette.main(), chest, radius, 24, phase);
                // Rising smoke columns are added only during the first 16 ticks.
                if (age < 16) {
                    for (int smoke = 0; smoke < 10; smoke++) {
                        double angle = phase + smoke * Math.PI / 5.0D;
                        Vec3 location = origin.add(Math.cos(angle) * radius * 0.60D,
                                0.10D + smoke * 0.17D, Math.sin(angle) * radius * 0.60D);
                        Vec3 velocity = new Vec3(Math.cos(angle) * 0.025D, 0.035D,
                                Math.sin(angle) * 0.025D);
                        particle(ParticleTypes.SMOKE, location, velocity);
                    }
                }
            }
            case RETURN_MARK -> {
                if (age % 4 != 0) break;
                ring(palette.main(), origin.add(0.0D, 0.08D, 0.0D), up, radius, 24, phase);
                // Four short vertical strokes mark the compass points of the ground ring.
                for (int point = 0; point < 4; point++) {
                    double angle = point * Math.PI / 2.0D;
                    Vec3 location = origin.add(Math.cos(angle) * radius, 0.10D,
                            Math.sin(angle) * radius);
                    stroke(palette.accent(), location, location.add(0.0D, 0.20D, 0.0D), 3);
                }
            }
            case OPTIC_IMPACT -> {
                if (age % 2 != 0) break;
                // The ring grows with progress and faces the impact direction.
                ring(palette.main(), origin, direction, radius * progress, 24, phase);
                sparks(palette.accent(), origin, radius, 6, phase);
            }
            case DIAMOND_HIT, METAL_IMPACT -> {
                // One-shot burst on the first tick only, with diamond hits using ice chips and
                // metal impacts metal chips.
                if (age != 0) break;
                sparks(effect.kind() == MutationVisuals.Kind.DIAMOND_HIT ? ICE_CHIP : METAL_CHIP,
                        origin, radius, 18, phase);
                sparks(palette.accent(), origin, radius, 12, phase);
                ring(palette.accent(), origin, direction, radius, 20, phase);
            }
            case VANISH -> {
                if (age % 3 != 0) break;
                // The helix spins backwards and narrows to nothing as progress reaches 1.
                helix(palette.accent(), origin, radius * (1.0D - progress), -phase, 2);
                if (age == 0) sparks(ParticleTypes.POOF, chest, 0.5D, 16, phase);
            }
            case PSYCHIC -> {
                if (age % 2 != 0) break;
                // One flat ring and one ring tilted by a phase-driven axis, plus a helix around
                // the body.
                ring(palette.accent(), chest, up, radius, 24, phase);
                ring(palette.main(), chest, new Vec3(Math.cos(phase), 0.3D, Math.sin(phase)),
                        radius, 24, -phase);
                helix(palette.main(), origin, radius, phase, 1);
            }
            case LEAP -> {
                if (age % 2 != 0) break;
                // The ground ring grows from 0.3 to 1.3 times the radius.
                ring(palette.accent(), origin.add(0.0D, 0.08D, 0.0D), up,
                        radius * (0.3D + progress), 22, phase);
                sparks(ParticleTypes.CLOUD, origin, 0.1D, 3, phase);
            }
        }
    }

    private static void lightning(Vec3 origin, Vec3 toTarget, double phase, Palette palette) {
        // Builds a particle bolt from the origin to the tip of toTarget, using a perpendicular
        // side and up pair as in ring.
        Vec3 direction = toTarget.normalize();
        Vec3 side = direction.cross(Math.abs(direction.y) > 0.9D
                ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 up = direction.cross(side);
        Vec3 previous = origin;
        // Two points per block, clamped to 6 to 32; a 5-block bolt gets 10 points.
        int points = Math.min(32, Math.max(6, (int)(toTarget.length() * 2.0D)));
        for (int point = 1; point <= points; point++) {
            double along = (double)point / points;
            // The sideways jitter is zero at both ends and peaks at 0.23 in the middle, so the
            // bolt stays attached to its start and end.
            double envelope = Math.sin(along * Math.PI) * 0.23D;
            Vec3 current = origin.add(toTarget.scale(along))
                    .add(side.scale(Math.sin(point * 5.7D + phase) * envelope))
                    .add(up.scale(Math.cos(point * 3.9D - phase) * envelope));
            stroke(point % 2 == 0 ? palette.main() : palette.dim(), previous, current, 2);
            // Every fourth point adds a short branch angled back and sideways, plus an electric
            // spark.
            if (point % 4 == 0) {
                stroke(palette.accent(), current, current.add(side.scale(0.30D))
                        .add(direction.scale(-0.3D)), 4);
                particle(ParticleTypes.ELECTRIC_SPARK, current, Vec3.ZERO);
            }
            previous = current;
        }
    }

    /** Renders a small, dense mutant energy signature attached to a live projectile. */
    static void projectile(MutationModel model, Vec3 position, Vec3 motion,
                           double phase, int colour) {
        // Metal projectiles are drawn entirely by MagneticClient.
        if (model == MutationModel.METAL_ROD || model == MutationModel.METAL_RUBBLE) {
            MagneticClient.projectile(model, position, motion, phase, colour);
            return;
        }
        Palette palette = Palette.of(colour, 1.0F);
        double spin = phase * 1.5D;
        // side and up form a frame around the direction of motion for the circling motes.
        Vec3 side = motion.normalize().cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 up = motion.normalize().cross(side);
        boolean ice = model == MutationModel.ICE_SHARD || model == MutationModel.ICE_SHARD_LARGE;
        // Three motes 120 degrees apart on a 0.13 circle that turns with phase, trailing against
        // the motion at 4% of its speed. Ice shards also get a central accent particle.
        for (int mote = 0; mote < 3; mote++) {
            double angle = spin + mote * Math.PI * 2.0D / 3.0D;
            Vec3 radial = side.scale(Math.cos(angle) * 0.13D).add(up.scale(Math.sin(angle) * 0.13D));
            particle(ice ? palette.main() : palette.dim(), position.add(radial),
                    motion.scale(-0.04D));
        }
        if (ice) {
            particle(palette.accent(), position, motion.scale(-0.025D));
        }
    }
}
