/*
 * Provides the server-side helpers that mutation powers share: choosing targets by ray or area,
 * dealing damage and effects, pushing and dashing, drawing particles and teleporting with checks.
 * Ray traces clip against blocks first and then search for the nearest entity only up to that
 * block point, so the closer of the two ends the beam and is reported as a Trace. The damage and
 * area helpers all filter through eligible, so allies, spectators, invulnerable entities and
 * protected players are skipped the same way everywhere. Helpers that move the player set
 * hurtMarked and push back the movementExcludedUntil deadline on MutationRuntime so the new motion
 * is accepted.
 */
package net.mcreator.xgene.mutation;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.mcreator.xgene.XgeneMod;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

import org.joml.Vector3f;

/** Common targeting, damage, movement and presentation helpers for mutation powers. */
final class MutationEffects {
    /**
     * Dust colours are RGB floats from 0 to 1, and the second argument is the particle size.
     */
    static final ParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0.08f, 0.08f), 1f);

    static final ParticleOptions DIM_RED = new DustParticleOptions(new Vector3f(0.6f, 0.025f, 0.05f), 0.7f);

    static final ParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.32f, 0.65f, 1f), 0.85f);

    static final ParticleOptions SILVER = new DustParticleOptions(new Vector3f(0.72f, 0.77f, 0.84f), 0.9f);

    /**
     * Has the same colour and size as SILVER but is a separate instance.
     */
    static final ParticleOptions MAGNETIC = new DustParticleOptions(new Vector3f(0.72f, 0.77f, 0.84f), 0.9f);

    static final ParticleOptions PSYCHIC = new DustParticleOptions(new Vector3f(0.8f, 0.27f, 0.8f), 0.9f);

    static final ParticleOptions HEAL = new DustParticleOptions(new Vector3f(0.3f, 0.95f, 0.4f), 0.8f);

    /**
     * Used only by clawExtension, in two shades so each claw shows a bright and a dark layer.
     */
    private static final net.minecraft.core.particles.ParticleOptions CLAW_RED =
            new DustParticleOptions(new Vector3f(0.84f, 0.028f, 0.035f), 0.72f);

    private static final net.minecraft.core.particles.ParticleOptions CLAW_DARK_RED =
            new DustParticleOptions(new Vector3f(0.40f, 0.009f, 0.018f), 0.66f);

    /**
     * end is where the beam stopped. block is set only when a block ended the beam with no entity
     * in front of it. hitEntity is true whenever an entity stopped the beam, and target stays null
     * when that entity was not eligible.
     */
    record Trace(Vec3 end, LivingEntity target, BlockHitResult block, boolean hitEntity) {

        /**
         * Null when the beam ended on an entity or ran its full length through air.
         */
        Direction blockFace() {
            return block != null ? block.getDirection() : null;
        }

        /**
         * False only when the beam reached its requested end point without touching a block or an
         * entity.
         */
        boolean impacted() {
            return block != null || hitEntity;
        }
    }

    /**
     * A player is hit only when not in creative and canHarmPlayer allows it. Non-players only need
     * to be alive, non-spectator, vulnerable, not the source and not allied.
     */
    static boolean eligible(ServerPlayer source, LivingEntity entity) {
        return entity.isAlive()
                && entity != source
                && !entity.isSpectator()
                && !entity.isInvulnerable()
                && !source.isAlliedTo(entity)
                && (!(entity instanceof ServerPlayer other)
                        || !other.isCreative() && source.canHarmPlayer(other));
    }

    /** Finds the first eligible living target and stops the beam at the closer block. */
    static Trace trace(ServerPlayer source, Vec3 from, Vec3 to, Predicate<LivingEntity> accepted, float inflate) {
        // Eligibility is part of the search predicate, so ineligible or rejected entities do not
        // stop this beam and an entity behind them can still be found.
        return traceCollision(source, from, to,
                candidate -> candidate instanceof LivingEntity living
                        && eligible(source, living)
                        && accepted.test(living), inflate);
    }

    static Trace traceOpticBeam(ServerPlayer source, Vec3 from, Vec3 to, float inflate) {
        return traceOpticBeam(source.serverLevel(), source, from, to, inflate);
    }

    /** Traces an optic beam without excluding any entity; the source player may be null. */
    static Trace traceOpticBeam(ServerLevel level, ServerPlayer source,
            Vec3 from, Vec3 to, float inflate) {
        // With an empty excluded set, every pickable non-projectile entity can stop the beam.
        return traceOpticChain(level, source, from, to, inflate, Set.of());
    }

    /** Any pickable non-projectile entity stops the beam, except those in the excluded set; only
     *  eligible living entities become the target. */
    static Trace traceOpticChain(ServerLevel level, ServerPlayer source, Vec3 from, Vec3 to,
            float inflate, Set<UUID> excluded) {
        // Blocks are tested by their collision shapes and fluids are ignored, so a beam passes
        // through water.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        // On a miss the beam runs to the requested end.
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        BlockHitResult blockHit = block.getType() == HitResult.Type.BLOCK ? block : null;
        // The entity search covers only the segment up to the block point, so entities behind a
        // wall are never found. Unlike trace, an ineligible entity such as an ally still stops the
        // beam here.
        EntityHitResult hit = traceEntity(level, source, from, end, candidate ->
                !(candidate instanceof Projectile)
                        && candidate.isPickable()
                        && !candidate.isSpectator()
                        && !excluded.contains(candidate.getUUID()), inflate);
        if (hit == null) {
            return new Trace(end, null, blockHit, false);
        }
        LivingEntity living = hit.getEntity() instanceof LivingEntity candidate
                && opticEligible(level, source, candidate) ? candidate : null;
        // The location is where the segment enters the inflated box, not the entity's centre, and
        // block is dropped because the entity lies in front of it.
        return new Trace(hit.getLocation(), living, null, true);
    }

    /** Without a source player, players are only hit when the server allows PvP. */
    static boolean opticEligible(ServerLevel level, ServerPlayer source, LivingEntity entity) {
        // With a source player this falls back to the full eligible check, including alliance and
        // canHarmPlayer.
        if (source != null) return eligible(source, entity);
        return entity.isAlive()
                && !entity.isSpectator()
                && !entity.isInvulnerable()
                && (!(entity instanceof ServerPlayer other)
                        || !other.isCreative() && level.getServer().isPvpAllowed());
    }

    private static Trace traceCollision(ServerPlayer source, Vec3 from, Vec3 to,
            Predicate<net.minecraft.world.entity.Entity> candidate, float inflate) {
        // Shares its block-then-entity order with traceOpticChain but uses the caller's predicate
        // to decide which entities can stop the beam.
        ServerLevel level = source.serverLevel();
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        EntityHitResult hit = traceEntity(level, source, from, end, candidate, inflate);
        if (hit == null) {
            return new Trace(end, null, block.getType() == HitResult.Type.BLOCK ? block : null, false);
        }
        LivingEntity living = hit.getEntity() instanceof LivingEntity target && eligible(source, target)
                ? target : null;
        return new Trace(hit.getLocation(), living, null, true);
    }

    /** Returns the closest entity whose inflated bounding box the segment enters. */
    private static EntityHitResult traceEntity(ServerLevel level, net.minecraft.world.entity.Entity origin,
            Vec3 from, Vec3 to, Predicate<net.minecraft.world.entity.Entity> candidate, float inflate) {
        EntityHitResult nearest = null;
        // The search starts from the squared segment length, so only entry points strictly nearer
        // than the end are accepted.
        double distance = from.distanceToSqr(to);
        // The broad phase is the inflated box around the whole segment, which excludes the origin
        // entity. The exact test below then keeps only boxes that the segment really crosses.
        for (net.minecraft.world.entity.Entity entity : level.getEntities(origin,
                new AABB(from, to).inflate(inflate), candidate)) {
            AABB box = entity.getBoundingBox().inflate(inflate);
            // A segment starting inside a box counts as hitting at from with distance 0, which
            // beats any other candidate.
            Vec3 point = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (point == null) continue;
            double candidateDistance = from.distanceToSqr(point);
            // For example, with from at the origin and to at (10,0,0) the limit is 100. An entity
            // entered at x=3 gives 9 and becomes nearest, and one entered at x=5 then gives 25 and
            // is ignored.
            if (candidateDistance < distance) {
                nearest = new EntityHitResult(entity, point);
                distance = candidateDistance;
            }
        }
        return nearest;
    }

    static Trace aim(ServerPlayer source, double range, float inflate) {
        Vec3 from = source.getEyePosition();
        // Accepts every eligible living entity along the look direction.
        return trace(source, from, from.add(source.getLookAngle().scale(range)), candidate -> true, inflate);
    }

    /** Finds any living entity in view, without eligibility checks. */
    static LivingEntity readTarget(ServerPlayer source, double range) {
        Vec3 from = source.getEyePosition();
        Vec3 to = from.add(source.getLookAngle().scale(range));
        // On a miss, the clip result's location is the requested end, so block.getLocation()
        // serves as the limit in both cases.
        BlockHitResult block = source.serverLevel().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        // Allied, invulnerable and protected entities can all be returned. The cast below holds
        // because the predicate admits only LivingEntity.
        EntityHitResult hit = traceEntity(source.serverLevel(), source, from,
                block.getLocation(),
                candidate -> candidate instanceof LivingEntity living
                        && living.isAlive() && !living.isSpectator(), 0.25f);
        return hit == null ? null : (LivingEntity) hit.getEntity();
    }

    static List<LivingEntity> nearby(ServerPlayer source, Vec3 center, double radius) {
        // The box is a cube with sides of twice the radius, used as a broad phase. The distance
        // check then trims it to a sphere measured to each entity's position. With radius 4, an
        // entity at a box corner about 6.9 away is dropped.
        return source.serverLevel().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                candidate -> eligible(source, candidate)
                        && candidate.distanceToSqr(center) <= radius * radius);
    }

    static List<LivingEntity> cone(ServerPlayer source, double range) {
        Vec3 eye = source.getEyePosition();
        Vec3 look = source.getLookAngle();
        return nearby(source, eye, range).stream()
                .filter(entity -> eye.vectorTo(entity.getBoundingBox().getCenter()).normalize().dot(look) >= 0.67
                        && source.hasLineOfSight(entity))
                .toList();
    }

    static List<LivingEntity> nearbyVisible(ServerPlayer source, double radius) {
        // Measured from the player's feet rather than the eye, unlike cone.
        return nearby(source, source.position(), radius).stream()
                .filter(source::hasLineOfSight)
                .toList();
    }

    /** The range grows by half only when both the current and the next entity are wet; the next
     *  entity must be visible from the current one. */
    static LivingEntity nearestChainTarget(ServerPlayer source, LivingEntity from, List<LivingEntity> skip,
            double compactRange) {
        // Candidates are gathered at the wider wet range and trimmed per pair below. With
        // compactRange 4 the search reaches 6, a dry pair must be within 4, and a pair that is wet
        // at both ends may be up to 6 apart. The nearest survivor wins, and null means the chain
        // ends.
        return nearby(source, from.position(), compactRange * 1.5).stream()
                .filter(entity -> !skip.contains(entity) && from.hasLineOfSight(entity))
                .filter(entity -> {
                    double range = WeatherZones.wet(from) && WeatherZones.wet(entity)
                            ? compactRange * 1.5 : compactRange;
                    return from.distanceToSqr(entity) <= range * range;
                })
                .min(Comparator.comparingDouble(from::distanceToSqr))
                .orElse(null);
    }

    static boolean hurt(ServerPlayer source, LivingEntity target, float amount) {
        // Eligibility is checked again so that a target that changed state since it was chosen is
        // not damaged.
        if (target == null || !eligible(source, target)) {
            return false;
        }
        // The source is both attacker and projectile. The result is false when the target refuses
        // the damage.
        return target.hurt(source.damageSources().mobProjectile(source, source), amount);
    }

    static boolean energyHurt(ServerPlayer source, LivingEntity target, float amount) {
        // A null target returns false without calling legacyEnergy, and the actual damage runs
        // only through the supplied callback.
        return target != null && EnergyPowers.legacyEnergy(target, () -> hurt(source, target, amount));
    }

    static void effect(LivingEntity entity, Holder<MobEffect> effect, int durationTicks, int amplifier) {
        // Neither ambient nor visible as particles, but the effect icon is shown.
        entity.addEffect(new MobEffectInstance(effect, durationTicks, amplifier, false, false, true));
    }

    static void push(LivingEntity entity, Vec3 awayFrom, double horizontalPower, double lift) {
        // Only the horizontal part of awayFrom is used. A vertical or zero vector normalizes to
        // zero, which leaves only the lift.
        Vec3 direction = new Vec3(awayFrom.x, 0, awayFrom.z).normalize().scale(horizontalPower);
        // Every component is scaled by 1 minus knockback resistance. For example, resistance 0.6
        // with power 1 and lift 0.5 gives 0.4 sideways and 0.2 up, and full resistance cancels the
        // push.
        double resistance = entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        entity.push(direction.x * (1 - resistance),
                lift * (1 - resistance),
                direction.z * (1 - resistance));
        // Marks the velocity to be sent to the client, which would otherwise not see the push.
        entity.hurtMarked = true;
    }

    static void move(ServerPlayer source, double horizontalSpeed, double vertical) {
        Vec3 look = source.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0, look.z).normalize().scale(horizontalSpeed);
        // Replaces the current velocity rather than adding to it. Looking straight up or down
        // gives no horizontal speed.
        source.setDeltaMovement(horizontal.x, vertical, horizontal.z);
        source.hurtMarked = true;
        // Exempts the player from movement checks for a short while.
        MutationRuntime.of(source).movementExcludedUntil = MutationManager.now(source) + 12L;
    }

    static void burst(ServerPlayer source, ParticleOptions particle, Vec3 center, int count, double spread) {
        // The particle is first passed through EnergyColour.particle for this player, so the
        // per-player colour applies to every player-based burst, line and ring.
        burst(source.serverLevel(), EnergyColour.particle(source, particle), center, count, spread);
    }

    static void burst(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double spread) {
        // spread is the offset on every axis, and 0.025 is the particle speed.
        level.sendParticles(particle, center.x, center.y, center.z, count, spread, spread, spread, 0.025);
        // Light is added only for multi-particle bursts of the flame, spark and firework types.
        // The single-particle bursts made by line and ring never add light themselves.
        if (count > 1 && luminous(particle)) {
            MutationVisuals.emit(level, MutationVisuals.Kind.ENERGY_LIGHT, center, Vec3.ZERO,
                    15, 5, -1, 0xFFFFFF);
        }
    }

    /** Shows an impact marker facing away from the hit surface, always in the fixed red colour. */
    static void opticImpact(ServerLevel level, Vec3 origin, Trace beam,
            boolean cubeCollapse, boolean airImpact, int rgb) {
        int colour = EnergyColour.OPTIC_RED;
        if (!beam.impacted()) return;
        // A block hit faces out along the block face. An entity hit faces back toward the beam
        // origin.
        Vec3 normal = beam.blockFace() == null
                ? origin.subtract(beam.end()).normalize()
                : Vec3.atLowerCornerOf(beam.blockFace().getNormal());
        // Offsets the marker 0.14 along the normal so it sits just outside the surface.
        Vec3 marker = beam.end().add(normal.scale(0.14));
        double scale = cubeCollapse ? 0.85 : 0.40;
        MutationVisuals.emit(level, MutationVisuals.Kind.OPTIC_IMPACT, marker, normal,
                scale, airImpact ? 5 : 10, -1, colour);
        // For example, an ordinary hit uses 22 particles and then 22 * 2 / 3 = 14 in the darker
        // layer, because integer division truncates.
        int burst = cubeCollapse ? 30 : airImpact ? 12 : 22;
        double spread = cubeCollapse ? 0.28 : 0.16;
        burst(level, new DustParticleOptions(EnergyColour.vector(colour), 1.0f),
                marker, burst, spread);
        // The second layer uses 60% brightness, a smaller size and 1.35 times the spread. Neither
        // layer is a luminous type, so no light is emitted here.
        burst(level, new DustParticleOptions(EnergyColour.vector(colour).mul(0.6f), 0.7f),
                marker, burst * 2 / 3, spread * 1.35);
    }

    /** Draws red particles for two claws at the player's sides. */
    static void clawExtension(ServerPlayer source) {
        double yaw = Math.toRadians(source.yBodyRot);
        // (cos, sin) of the body yaw is perpendicular to the facing, so the two bases sit 0.5
        // blocks to either side at 46% of the body height.
        Vec3 right = new Vec3(Math.cos(yaw), 0D, Math.sin(yaw)).scale(0.50D);
        Vec3 center = source.position().add(0D, source.getBbHeight() * 0.46D, 0D);
        for (Vec3 base : List.of(center.add(right), center.subtract(right))) {
            burst(source, CLAW_RED, base, 7, 0.10D);
            burst(source, CLAW_DARK_RED, base, 7, 0.10D);
        }
    }

    static void line(ServerPlayer source, ParticleOptions particle, Vec3 start, Vec3 end, double spacing, double spread) {
        line(source.serverLevel(), EnergyColour.particle(source, particle), start, end, spacing, spread);
    }

    static void line(ServerLevel level, ParticleOptions particle, Vec3 start, Vec3 end, double spacing, double spread) {
        // The light is emitted once for the whole segment, with the segment's direction, rather
        // than once per point.
        if (luminous(particle)) {
            MutationVisuals.emit(level, MutationVisuals.Kind.ENERGY_LIGHT, start, end.subtract(start),
                    15, 4, -1, 0xFFFFFF);
        }
        // For example, a distance of 5 with spacing 0.5 gives 10 steps, drawn as 11 points
        // including both ends. Long lines are capped at 60 steps and grow sparser, and a
        // zero-length line still draws two points at start.
        int steps = Math.min(60, Math.max(1, (int) Math.ceil(start.distanceTo(end) / spacing)));
        for (int step = 0; step <= steps; step++) {
            burst(level, particle, start.lerp(end, (double) step / steps), 1, spread);
        }
    }

    private static boolean luminous(ParticleOptions particle) {
        // Compares identity with the simple particle singletons, so dust options never count as
        // luminous.
        return particle == ParticleTypes.FLAME
                || particle == ParticleTypes.SOUL_FIRE_FLAME
                || particle == ParticleTypes.ELECTRIC_SPARK
                || particle == ParticleTypes.FIREWORK;
    }

    static void ring(ServerPlayer source, ParticleOptions particle, Vec3 center, double radius) {
        // Eighteen points spaced 20 degrees apart, raised 0.1 above the centre.
        for (int point = 0; point < 18; point++) {
            double angle = Math.PI * 2 * point / 18;
            burst(source, particle, center.add(radius * Math.cos(angle), 0.1, radius * Math.sin(angle)), 1, 0.05);
        }
    }

    /** Delayed rings are skipped once the player dies, disconnects or changes dimension. */
    static void wave(ServerPlayer source, ParticleOptions particle, Vec3 center, double radius) {
        // The dimension is captured now so that each delayed task can tell whether the player has
        // changed dimension.
        ResourceKey<net.minecraft.world.level.Level> dimension = source.level().dimension();
        for (int wave = 1; wave <= 3; wave++) {
            // A copy the lambda can capture, because the loop variable itself changes.
            final int elapsed = wave;
            // The three rings are queued with delays of 2, 4 and 6 and grow to a third, two thirds
            // and the full radius.
            XgeneMod.queueServerWork(wave * 2, () -> {
                if (!source.isAlive() || source.hasDisconnected() || source.level().dimension() != dimension) {
                    return;
                }
                // 256 is 16 squared, so rings are drawn only while the player is within 16 blocks
                // of the centre.
                if (source.position().distanceToSqr(center) < 256.0) {
                    ring(source, particle, center, radius * elapsed / 3.0);
                }
            });
        }
    }

    static void sound(ServerPlayer source, SoundEvent sound, float pitch) {
        // A null player in playSound means the source hears the sound as well, at volume 0.65.
        source.serverLevel().playSound(null, source.blockPosition(), sound, SoundSource.PLAYERS, 0.65F, pitch);
    }

    /** Returns the farthest safe destination along the look direction, also trying one block higher. */
    static Vec3 blinkDestination(ServerPlayer source, double maxDistance) {
        Vec3 eye = source.getEyePosition();
        Vec3 look = source.getLookAngle();
        Vec3 end = eye.add(look.scale(maxDistance));
        BlockHitResult block = source.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        double near = 1.0;
        // Stops 0.4 short of a blocking surface. For example, with maxDistance 10 and a wall 6
        // from the eye, the candidates run 5.6, 5.1, 4.6 and so on down to 1.1. If far is below 1,
        // nothing is tried and the result is null.
        double far = block.getType() == HitResult.Type.MISS ? maxDistance : eye.distanceTo(block.getLocation()) - 0.4;
        for (double distance = far; distance >= near; distance -= 0.5) {
            // Candidates are offset from the feet position, although the clip is measured from the
            // eye.
            Vec3 candidate = source.position().add(look.scale(distance));
            if (safe(source, candidate)) {
                return candidate;
            }
            Vec3 raised = candidate.add(0, 1, 0);
            if (safe(source, raised)) {
                return raised;
            }
        }
        return null;
    }

    private static boolean safe(ServerPlayer source, Vec3 position) {
        // Rejects NaN or infinite coordinates before any block lookup.
        if (!Double.isFinite(position.x) || !Double.isFinite(position.y) || !Double.isFinite(position.z)) {
            return false;
        }
        ServerLevel level = source.serverLevel();
        BlockPos block = BlockPos.containing(position);
        AABB box = source.getDimensions(Pose.STANDING).makeBoundingBox(position);
        // The standing-pose box must be in a loaded chunk and inside the world border and build
        // height. The player must be allowed to interact at that block, and the box must have no
        // collisions or liquid.
        if (!level.hasChunkAt(block)
                || !level.getWorldBorder().isWithinBounds(box)
                || position.y < level.getMinBuildHeight()
                || box.maxY >= level.getMaxBuildHeight()
                || !level.mayInteract(source, block)
                || !level.noCollision(source, box)
                || level.containsAnyLiquid(box)) {
            return false;
        }
        // Needs solid ground within 1.25 below the feet. Starting the ray 0.02 up lets it catch a
        // floor exactly at foot level.
        BlockHitResult foothold = level.clip(new ClipContext(position.add(0, 0.02, 0), position.add(0, -1.25, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        if (foothold.getType() == HitResult.Type.MISS) {
            return false;
        }
        BlockState below = level.getBlockState(foothold.getBlockPos());
        // Ground of magma, cactus or a lit campfire is refused even when there is room.
        return !below.is(Blocks.MAGMA_BLOCK) && !below.is(Blocks.CACTUS) && !CampfireBlock.isLitCampfire(below);
    }

    static boolean teleport(ServerPlayer source, Vec3 destination) {
        if (destination == null || !safe(source, destination)) {
            return false;
        }
        EntityTeleportEvent.TeleportCommand event = new EntityTeleportEvent
                .TeleportCommand(source, destination.x, destination.y, destination.z);
        // Listeners can cancel the event or change its target, so the changed target is checked
        // again before moving.
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || !safe(source, event.getTarget())) {
            return false;
        }
        // Effects play at both the old and the new position. The fall distance is reset, and the
        // movement exemption lasts 20, longer than the 12 used by move.
        burst(source, ParticleTypes.PORTAL, source.position().add(0, 0.8, 0), 64, 0.65);
        MutationVisuals.at(source, MutationVisuals.Kind.TELEPORT, source.position(), 1.10, 28);
        source.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        MutationVisuals.at(source, MutationVisuals.Kind.TELEPORT, source.position(), 1.10, 28);
        source.resetFallDistance();
        MutationRuntime.of(source).movementExcludedUntil = MutationManager.now(source) + 20L;
        burst(source, ParticleTypes.PORTAL, source.position().add(0, 0.8, 0), 64, 0.65);
        sound(source, SoundEvents.ENDERMAN_TELEPORT, 1.18F);
        return true;
    }
}
