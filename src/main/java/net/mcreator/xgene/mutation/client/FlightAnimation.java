/*
 * Animates flight posture for players on screen. accept stores replicated FlightNetwork states per
 * entity id in ACTIVE. On each client tick, tick feeds those states, together with each player's
 * observed movement, into a Motion that eases a pose and weight and keeps the frames from the last
 * two ticks. orient and model blend those frames by partial tick and apply them to the pose stack
 * and to the model's parts. world() clears both maps whenever the level instance changes, logout
 * clears them, and preview swaps in a fixed frame for one player only while its callback runs.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.mcreator.xgene.mutation.FlightNetwork;
import net.mcreator.xgene.mutation.FlightStyle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Flight posture for players on screen. Replicated {@link FlightNetwork} state is
 * combined with each flier's observed motion into an eased pose and weight, with a
 * landing transition, and applied to the player's pose stack and model.
 * {@link #preview} renders a fixed pose for one player.
 *
 * <p>Clientside; mutates nothing but its own maps and the models it is handed.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class FlightAnimation {
    private FlightAnimation() {}

    /** An observed, or previewed, posture at one frame. */
    private record Frame(FlightPose pose, float weight) {
        /**
         * REST has zero weight, so orient and model do nothing for it.
         */
        static final Frame REST = new Frame(FlightPose.REST, 0);

        /**
         * The pose blends through FlightPose.towards and the weight linearly, with t = 0 giving
         * this frame and t = 1 giving other.
         */
        Frame towards(Frame other, float t) {
            return new Frame(this.pose.towards(other.pose, t), Mth.lerp(t, this.weight, other.weight));
        }
    }

    /** A fixed frame shown for one player while a preview draws. */
    private record Preview(AbstractClientPlayer actor, Frame frame) {}

    /** Animation state derived from one flier's own observed motion. */
    private static final class Motion {
        /**
         * The last observed position, used to measure each tick's displacement.
         */
        Vec3 position;
        /** Smoothed per-tick displacement, so a one-tick position stutter cannot jerk the pose. */
        Vec3 velocity = Vec3.ZERO;
        /**
         * The eased flight pose; it is kept while flight is not replicated, so a landing blends
         * away from the last pose held in the air.
         */
        FlightPose posture = FlightPose.REST;
        /**
         * The frames from the last two steps, which rendering interpolates between by partial
         * tick.
         */
        Frame previous = Frame.REST;
        Frame current = Frame.REST;
        /** 0 grounded to 1 flying, eased over a few ticks from the replicated flying state. */
        float flight;
        /** Eased boost weight, only while flying. */
        float boost;
        /** Landing age in ticks, negative when no landing is running; 0 is the touchdown. */
        int landing = -100;
        /**
         * The game time of the last step; tick drops the entry once it is more than 22 ticks old.
         */
        long seen;
        /** Whether flight was seen and has not yet ended in a landing. */
        boolean airborne;

        Motion(Vec3 position) {
            this.position = position;
        }

        /** Start the landing transition unless one is already running. */
        void land() {
            // A landing already in progress is not restarted; clearing airborne lets tick drop the
            // entry once the landing ends.
            if (landing >= 0) return;
            landing = 0;
            airborne = false;
        }

        /** Advance one client tick from the flier's observed motion and the latest replicated state. */
        void step(AbstractClientPlayer player, FlightStyle style, boolean replicated, boolean boosted, long now) {
            var observed = player.position().subtract(this.position);
            this.position = player.position();
            this.previous = this.current;
            // A displacement whose squared length exceeds 16 is treated as a teleport.
            if (observed.lengthSqr() > 4 * 4) {
                // A jump of more than four blocks in one tick restarts from rest.
                this.boost = 0;
                this.flight = 0;
                this.airborne = false;
                this.landing = -100;
                this.previous = this.current = Frame.REST;
                this.posture = FlightPose.REST;
                this.velocity = Vec3.ZERO;
            } else this.velocity = this.velocity.lerp(observed, 0.45);
            // Replicated flight cancels any landing in progress.
            if (replicated) {
                this.airborne = true;
                this.landing = -100;
            } else if (this.airborne && player.onGround()) land();
            // Flight weight rises by 0.11 a tick, reaching 1 after 10 ticks, and falls by 0.12,
            // reaching 0 after 9 ticks.
            this.flight = Mth.clamp(this.flight + (replicated ? 0.11F : -0.12F), 0, 1);
            // Boost eases 23% a tick toward 1 only while both boosted and flying, and toward 0
            // otherwise.
            this.boost = Mth.lerp(0.23F, this.boost, boosted && replicated ? 1 : 0);

            if (replicated) {
                // Yaw is converted to radians to build horizontal unit vectors for facing forward
                // and facing right.
                var heading = player.getYRot() * Mth.DEG_TO_RAD;
                var forward = new Vec3(-Mth.sin(heading), 0, Mth.cos(heading));
                var right = new Vec3(-Mth.cos(heading), 0, -Mth.sin(heading));
                // Vertical speed of 0.35 a tick counts as full climb; the local pilot's
                // jump and sneak keys override it.
                var speed = (float) Math.max(0.29, this.velocity.horizontalDistance());
                // For example, a smoothed vertical speed of 0.175 gives a lift of 0.5.
                var lift = Mth.clamp((float) this.velocity.y / 0.35F, -1, 1);
                // The keys take over only when exactly one of jump and sneak is held; with both or
                // neither, the measured lift stays.
                if (player instanceof LocalPlayer piloted && piloted.input.jumping != piloted.input.shiftKeyDown)
                    lift = piloted.input.jumping ? 1 : -1;
                // Forward and sideways movement are divided by the horizontal speed, floored at
                // 0.29, so slow drift scales down instead of saturating; for example, 0.1 forward
                // gives about 0.34.
                var target = FlightPose.flight(
                    style,
                    player.getMainArm() == HumanoidArm.LEFT,
                    Mth.clamp((float) this.velocity.dot(forward) / speed, -1, 1),
                    Mth.clamp((float) this.velocity.dot(right) / speed, -1, 1),
                    lift,
                    this.boost,
                    player.tickCount);
                // The first target is taken directly from rest, and later targets are eased in at
                // 27% a tick.
                this.posture = this.posture == FlightPose.REST ? target : this.posture.towards(target, 0.27F);
            }
            // The landing weight multiplies two smoothed factors whose inputs reach 1 at age 2 and
            // at age 14, and it is forced to 0 outside ages 0–13.
            var landingWeight = this.landing < 0 || this.landing >= 14
                ? 0F
                : FlightPose.smooth((this.landing + 1) / 3F) * (1 - FlightPose.smooth((this.landing - 3) / 11F));
            // The age stops at 45, which tick treats as the end of a landing.
            if (this.landing >= 0 && this.landing < 45) this.landing++;
            // The pose is pulled toward LANDING by the landing weight; the frame weight is the
            // smoothed flight weight reduced by up to 70% while landing, but never below the
            // landing weight itself.
            this.current = new Frame(
                this.posture.towards(FlightPose.LANDING, landingWeight),
                Math.max(FlightPose.smooth(this.flight) * (1 - 0.7F * landingWeight), landingWeight));
            this.seen = now;
        }
    }

    /**
     * Both maps are keyed by entity id, which only means something within one level, so world()
     * clears them when the level changes.
     */
    private static final Map<Integer, FlightNetwork.State> ACTIVE = new HashMap<>();
    private static final Map<Integer, Motion> MOTION = new HashMap<>();
    private static ClientLevel world;
    /**
     * Non-null only while preview is running its draw callback.
     */
    private static Preview preview;

    /**
     * Called at every entry point, so stale ids from a previous level never match entities in a
     * new one.
     */
    private static void world() {
        var level = Minecraft.getInstance().level;
        if (world != level) {
            ACTIVE.clear();
            MOTION.clear();
            world = level;
        }
    }

    /** Store replicated flight state for entities in the current dimension. */
    public static void accept(FlightNetwork.State state) {
        world();
        // States from other dimensions are ignored, and an unpowered state removes the entity's
        // entry.
        if (world == null || !world.dimension().equals(state.dimension())) return;
        if (state.powered()) ACTIVE.put(state.entity(), state);
        else ACTIVE.remove(state.entity());
    }

    /** Start the landing transition for a player that touched down. */
    static void touchdown(int entity) {
        world();
        // A Motion is created if missing so the landing still plays, starting from the player's
        // current position.
        if (world == null || !(world.getEntity(entity) instanceof AbstractClientPlayer player)) return;
        MOTION.computeIfAbsent(entity, id -> new Motion(player.position())).land();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        world();
        var minecraft = Minecraft.getInstance();
        if (world == null || minecraft.isPaused()) return;
        var now = world.getGameTime();
        for (var player : world.players()) {
            var id = player.getId();
            var state = ACTIVE.get(id);
            var motion = MOTION.get(id);
            // Players with neither replicated state nor motion are skipped.
            if (state == null && motion == null) continue;
            // No flight pose while dead, spectating, riding, gliding, sleeping or swimming.
            if (!player.isAlive()
                || player.isSpectator()
                || player.isPassenger()
                || player.isFallFlying()
                || player.isSleeping()
                || player.isSwimming()) {
                // Dropping the motion snaps the pose to rest, while the replicated state is kept.
                MOTION.remove(id);
                continue;
            }
            var local = player == minecraft.player;
            var localFlying = local ? player.getAbilities().flying : false;
            // For the local player, the client's own flying flag replaces the replicated one.
            var replicated = state != null && !player.onGround() && (local ? localFlying : state.flying());
            // The local player also counts as boosted while sprinting, but only when a replicated
            // state exists.
            var boosted = state != null && (state.boosted() || local && player.isSprinting());
            var style = state == null ? FlightStyle.LEVITATION : state.style();
            // Tracking begins only once flight is seen, though existing entries keep stepping
            // through a landing.
            if (motion == null && !replicated) continue;
            if (motion == null) {
                // Seeding the position one movement step back makes the first observed
                // displacement match the current velocity instead of zero.
                motion = new Motion(player.position().subtract(player.getDeltaMovement()));
                MOTION.put(id, motion);
            }
            motion.step(player, style, replicated, boosted, now);
            // Drop entries that are grounded, weightless and not mid-landing.
            if (!motion.airborne
                && motion.current.weight == 0
                && motion.previous.weight == 0
                && (motion.landing < 0 || motion.landing >= 45)) MOTION.remove(id);
        }
        // Entries not stepped for over 22 ticks, such as for players no longer in the level, are
        // dropped.
        MOTION.values().removeIf(motion -> now - motion.seen > 22);
        // State for entities not present and without motion is pruned every 40 ticks.
        ACTIVE.keySet().removeIf(id -> world.getEntity(id) == null && !MOTION.containsKey(id) && now % 40 == 0);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        world = null;
        ACTIVE.clear();
        MOTION.clear();
    }

    private static Frame frame(AbstractClientPlayer player, float partial) {
        // A preview for this exact player, compared by identity, overrides everything else.
        if (preview != null && preview.actor == player) return preview.frame;
        // A player from any level other than the bound one renders at rest.
        if (player.level() != world) return Frame.REST;
        var motion = MOTION.get(player.getId());
        // frame clamps the blend factor to 0–1, so values outside one tick pin to the previous or
        // current frame.
        return motion == null
            ? Frame.REST
            : motion.previous.towards(motion.current, Mth.clamp(partial, 0, 1));
    }

    /** Roll, tilt and depress the body around the model's hip. */
    public static void orient(AbstractClientPlayer player, PoseStack stack, float partial) {
        var frame = frame(player, partial);
        // A near-zero weight skips the transforms entirely.
        if (frame.weight < .001F) return;
        var pose = frame.pose;
        // The body pivots at 0.88: it moves up to the pivot lowered by sink * weight, banks about
        // Z, tilts about X, then moves back; for example, sink 0.2 at weight 0.5 puts the pivot at
        // 0.78.
        stack.translate(0, 0.88 - pose.sink() * frame.weight, 0);
        stack.mulPose(Axis.ZP.rotationDegrees(pose.bank() * frame.weight));
        stack.mulPose(Axis.XP.rotationDegrees(-pose.tilt() * frame.weight));
        stack.translate(0, -0.88, 0);
    }

    /** Ids whose pose stack pre pushed around the body, so post pops only those. */
    private static final Set<Integer> ORIENTED = new HashSet<>();

    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        event.getPoseStack().pushPose();
        ORIENTED.add(player.getId());
        orient(player, event.getPoseStack(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post event) {
        if (ORIENTED.remove(event.getEntity().getId())) event.getPoseStack().popPose();
    }

    /** Blend the flight pose into the model's head, body, arm and leg rotations. */
    public static void model(HumanoidModel<?> model, LivingEntity entity, float partial) {
        if (!(entity instanceof AbstractClientPlayer player)) return;
        // Subtracting tickCount from the incoming value leaves a within-tick fraction, which frame
        // clamps to 0–1.
        var frame = frame(player, partial - player.tickCount);
        var weight = frame.weight;
        if (weight < .001F) return;
        var pose = frame.pose;
        // Head pitch is offset additively by headLift rather than blended, so the head keeps its
        // look direction.
        model.head.xRot -= pose.headLift() * Mth.DEG_TO_RAD * weight;
        // The hat is copied after the head changes so the overlay follows it.
        model.hat.copyFrom(model.head);
        model.body.xRot = angle(model.body.xRot, pose.chest(), weight);
        model.rightArm.xRot = angle(model.rightArm.xRot, pose.rightArm(), weight);
        model.leftArm.xRot = angle(model.leftArm.xRot, pose.leftArm(), weight);
        model.rightArm.zRot = angle(model.rightArm.zRot, pose.rightSpread(), weight);
        // The left side takes the negated spread, mirroring the right.
        model.leftArm.zRot = angle(model.leftArm.zRot, -pose.leftSpread(), weight);
        // Arm yaw fades out as the flight weight rises.
        model.rightArm.yRot *= 1 - weight;
        model.leftArm.yRot *= 1 - weight;
        model.rightLeg.xRot = angle(model.rightLeg.xRot, pose.rightLeg(), weight);
        model.leftLeg.xRot = angle(model.leftLeg.xRot, pose.leftLeg(), weight);
        model.rightLeg.zRot = angle(model.rightLeg.zRot, pose.legSpread(), weight);
        model.leftLeg.zRot = angle(model.leftLeg.zRot, -pose.legSpread(), weight);
    }

    /**
     * This blends from the model's angle in radians toward the pose's angle given in degrees; for
     * example, ridden 0.2, flying 90 and weight 0.5 give about 0.885.
     */
    private static float angle(float ridden, float flying, float weight) {
        return Mth.lerp(weight, ridden, flying * Mth.DEG_TO_RAD);
    }

    /** Render with a fixed pose and weight for the given player while {@code draw} runs. */
    static void preview(AbstractClientPlayer player, FlightPose pose, float weight, Runnable draw) {
        // finally clears the preview even if draw throws, so later frames never keep the fixed
        // pose.
        preview = new Preview(player, new Frame(pose, weight));
        try {
            draw.run();
        } finally {
            preview = null;
        }
    }
}
