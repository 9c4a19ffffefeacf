/*
 * Runs projectile abilities (ice shards, firebolts, metal rods and metal rubble) on the server as
 * stepped shots kept in one static list. launch builds a Shot and, when the ability has a model, a
 * numbered client model effect. tick then moves every shot one step, removes finished ones and
 * sends a zero-lifetime update for their model. deflect lets another player's segment turn shots
 * in flight and resends their model along the new path. The list and the effect counter are static
 * and shared by all players and dimensions.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class MutationProjectiles {
    /**
     * Shots in flight for every player and dimension; tick removes a shot as soon as its advance
     * reports it finished.
     */
    private static final List<Shot> ACTIVE = new ArrayList<>();
    /**
     * Counter for client model-effect ids. It is pre-incremented, so the first id is 1 and each
     * launch or frost nova gets a new id.
     */
    private static int nextEffectId;

    /**
     * Picks speed, model and range for the ability and passes them to the private overload; level
     * is the gene level, and it changes the speed only for firebolts and the model only for ice
     * shards.
     */
    static void launch(ServerPlayer player, Ability ability, int level) {
        if (ability == Ability.METAL_RUBBLE) {
            // Three pieces fanned around the look direction, each a separate projectile.
            for (int i = -1; i <= 1; i++) {
                // yRot takes radians, so the three pieces leave at -0.25, 0 and 0.25 radians
                // around the vertical axis, each at 1.25 blocks per tick because the look vector
                // is unit length.
                Vec3 direction = player.getLookAngle().yRot(i * 0.25F);
                launch(player, ability, level, MutationModel.METAL_RUBBLE, direction.scale(1.25),
                        MagneticSettings.range(ability));
            }
            return;
        }
        // Blocks per tick: metal rods 1.65, firebolts 1.45 from level 4, everything else 1.15.
        double speed = ability == Ability.METAL ? 1.65 : ability == Ability.FIREBOLT && level >= 4 ? 1.45 : 1.15;
        MutationModel model = switch (ability) {
            case ICE_SHARD -> level >= 4 ? MutationModel.ICE_SHARD_LARGE : MutationModel.ICE_SHARD;
            case METAL -> MutationModel.METAL_ROD;
            // Firebolts and any other unlisted ability get no model, so they send no model effect
            // and show only the particle trail drawn in advance.
            default -> null;
        };
        // Range is 18 blocks, except metal rods, which use the configured magnetic range.
        launch(player, ability, level, model, player.getLookAngle().scale(speed),
                ability == Ability.METAL ? MagneticSettings.range(ability) : 18);
    }

    private static void launch(ServerPlayer player, Ability ability, int level, MutationModel model, Vec3 velocity,
                               double range) {
        // Starts at the eye so the shot leaves along the look line.
        Vec3 origin = player.getEyePosition();
        var dimension = player.level().dimension();
        // Lifetime is the number of steps needed to cover the range, plus one: range 18 at 1.15
        // per tick gives ceil(15.65) + 1 = 17 ticks, while advance ends that shot on its 16th
        // step.
        MutationNetwork.ModelEffect visual = model == null ? null :
                new MutationNetwork.ModelEffect(++nextEffectId, model, dimension, origin, velocity,
                        (int) Math.ceil(range / velocity.length()) + 1,
                        ability == Ability.ICE_SHARD ? EnergyColour.ICE_BLUE : EnergyColour.of(player));
        // The Shot keeps the effect so that tick and deflect can later address it by the same id.
        ACTIVE.add(new Shot(player, dimension, ability, level, origin, velocity, range, visual));
        if (visual != null) MutationNetwork.modelEffect(visual);
    }

    /**
     * Sends a short-lived ice shard cluster model at the player's position.
     */
    static void frostNovaVisual(ServerPlayer player) {
        // A stationary 12-tick model at the player's feet; it is not added to ACTIVE, so tick
        // never ends it early.
        MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(++nextEffectId,
                MutationModel.ICE_SHARD_CLUSTER, player.level().dimension(), player.position(), Vec3.ZERO, 12, EnergyColour.ICE_BLUE));
    }

    static void tick() {
        // advance returns true when the shot is done, which both removes it and sends the end
        // update below.
        ACTIVE.removeIf(shot -> {
            if (!shot.advance()) return false;
            // A zero-lifetime update ends the client model effect of a finished shot.
            if (shot.visual != null) {
                var v = shot.visual;
                // Reuses the stored id, model, dimension and colour so the update targets the
                // effect started at launch or at the last deflection.
                MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(v.id(), v.model(), v.dimension(),
                        v.origin(), Vec3.ZERO, 0, v.colour()));
            }
            return true;
        });
    }

    static void clear() {
        // Drops every shot without sending end updates for their models.
        ACTIVE.clear();
    }

    /**
     * Turns other players' shots that cross the given segment toward the facing direction,
     * unless they were deflected recently or already travel along it.
     */
    static void deflect(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to, Vec3 facing,
                        float hitbox, long gameTime) {
        for (Shot shot : ACTIVE) {
            // Skips the caller's own shots, shots in another dimension, shots still inside their
            // 6-tick deflect window, and shots whose heading already has a dot product above 0.65
            // with facing (within about 49 degrees when facing is unit length).
            if (shot.owner == player || shot.dimension != level.dimension() || gameTime < shot.deflectedUntil
                    || shot.velocity.normalize().dot(facing) > 0.65) continue;
            // Tests the caller's segment against the shot's next one-tick step, widened by the
            // hitbox plus 0.2.
            Vec3 hit = OpticBeamCombat.projectileContact(from, to, shot.position, shot.position.add(shot.velocity),
                    hitbox + 0.2);
            if (hit != null) {
                shot.deflect(facing, gameTime);
                OpticBeamCombat.sparks(level, hit, false, EnergyColour.OPTIC_RED);
            }
        }
    }

    /**
     * One projectile in flight, with a fixed owner, dimension, ability and gene level. Its
     * position, velocity, remaining range and model effect change as it advances or is deflected.
     */
    private static final class Shot {
        private final ServerPlayer owner;
        private final ResourceKey<Level> dimension;
        private final Ability ability;
        private final int level;
        private Vec3 position;
        private Vec3 velocity;
        /**
         * Blocks of range left; every step takes away the full speed.
         */
        private double remaining;
        private MutationNetwork.ModelEffect visual;
        /**
         * Game time before which the shot cannot be deflected again.
         */
        private long deflectedUntil;

        private Shot(ServerPlayer owner, ResourceKey<Level> dimension, Ability ability, int level, Vec3 position,
                     Vec3 velocity, double remaining, MutationNetwork.ModelEffect visual) {
            this.owner = owner;
            this.dimension = dimension;
            this.ability = ability;
            this.level = level;
            this.position = position;
            this.velocity = velocity;
            this.remaining = remaining;
            this.visual = visual;
        }

        private void deflect(Vec3 facing, long gameTime) {
            // The new heading is facing tilted up by 0.1 and then normalised. Speed drops to 75%
            // but never below 0.75, so 1.65 becomes 1.2375 and 0.9 becomes 0.75.
            velocity = facing.add(0, 0.1, 0).normalize().scale(Math.max(0.75, velocity.length() * 0.75));
            // The 6-tick window stops the same segment from turning the shot again on the ticks
            // that follow.
            deflectedUntil = gameTime + 6;
            if (visual != null) {
                // Restarts the model from the current position with the new velocity. It keeps the
                // id and colour, and sets a lifetime fitted to the remaining range.
                visual = new MutationNetwork.ModelEffect(visual.id(), visual.model(), dimension, position, velocity,
                        (int) Math.ceil(remaining / velocity.length()) + 1, visual.colour());
                MutationNetwork.modelEffect(visual);
            }
        }

        /**
         * Moves the shot one step and applies whatever it meets; returns true when the shot should
         * be removed.
         */
        private boolean advance() {
            // Ends the shot if its owner died, disconnected or changed dimension.
            if (!owner.isAlive() || owner.hasDisconnected() || owner.level().dimension() != dimension) return true;
            MutationData data = MutationData.of(owner);
            Mutation gene = switch (ability) {
                case ICE_SHARD -> Mutation.CRYOKINESIS;
                case FIREBOLT -> Mutation.PYROKINESIS;
                default -> Mutation.MAGNETISM;
            };
            // Also ends the shot when the owner is no longer a mutant or the gene level is below
            // the ability's unlock level, so losing the power cancels shots already in flight.
            if (!data.mutant() || data.level(gene) < ability.unlock) return true;

            Vec3 heading = velocity.normalize();
            // The step is cut to the remaining range, so the shot never goes past it.
            Vec3 next = position.add(heading.scale(Math.min(remaining, velocity.length())));
            // A shot that would enter an unloaded chunk ends there instead of tracing into it.
            if (!owner.serverLevel().hasChunkAt(BlockPos.containing(next))) return true;
            // Traces the step with a 0.2 margin; the filter accepts every entity.
            MutationEffects.Trace trace = MutationEffects.trace(owner, position, next, entity -> true, 0.2F);
            ParticleOptions particle = switch (ability) {
                case ICE_SHARD -> ParticleTypes.SNOWFLAKE;
                case FIREBOLT -> ParticleTypes.FLAME;
                default -> MutationEffects.MAGNETIC;
            };
            ShieldCombat.Contact barrier = ShieldCombat.intercept(owner.serverLevel(), owner, position, trace.end(), 0.2F,
                    false, ability == Ability.METAL || ability == Ability.METAL_RUBBLE);
            if (barrier != null) {
                ShieldCombat.impact(barrier);
                MutationEffects.line(owner, particle, position, barrier.point(), 0.28, 0.05);
                MutationEffects.burst(owner, MutationEffects.SILVER, barrier.point(), 6, 0.12);
                return true;
            }
            MutationEffects.line(owner, particle, position, trace.end(), 0.28, 0.05);
            LivingEntity hit = trace.target();
            boolean stopped = trace.impacted();
            // On impact, shows a burst and an impact effect facing back along the shot's path.
            if (stopped) {
                MutationEffects.burst(owner, particle, trace.end(), 7, 0.18);
                MutationVisuals.Kind impact = switch (ability) {
                    case ICE_SHARD -> MutationVisuals.Kind.ICE_IMPACT;
                    case FIREBOLT -> MutationVisuals.Kind.FIRE_IMPACT;
                    default -> MutationVisuals.Kind.METAL_IMPACT;
                };
                MutationVisuals.emit(owner, impact, trace.end(), heading.reverse(), 0.7, 10, -1);
            }
            if (trace.block() != null) {
                IceWallBlock.chip(owner.serverLevel(), trace.block().getBlockPos());
                // Block hits chip ice walls and damage magnetic constructs, using the configured
                // magnetic damage when set and 4 otherwise.
                MagneticConstructs.hit(owner, owner.serverLevel(), trace.block().getBlockPos(),
                        (float) (MagneticSettings.configured(ability) ? MagneticSettings.damage(ability, level) : 4.0));
            }
            // Three gene experience is awarded only when hit reports that the damage landed.
            if (hit != null && hit(hit)) MutationManager.award(owner, gene, ability.name(), 3);
            // At 1.15 per tick and range 18, remaining is 0.75 after 15 steps. The 16th step moves
            // 0.75, remaining becomes -0.4, and the shot ends.
            remaining -= velocity.length();
            position = next;
            return stopped || remaining <= 0;
        }

        /**
         * Ice deals 3 (5 from level 4), and from level 2 adds slowness with amplifier 1 for 60 or
         * 100 ticks. Fire deals 4 (6 from level 4), and from level 2 sets the target burning for 3
         * seconds. Metal shots use the configured magnetic damage; anything else deals 6. Returns
         * whether the damage landed.
         */
        private boolean hit(LivingEntity target) {
            return switch (ability) {
                case ICE_SHARD -> {
                    boolean struck = MutationEffects.energyHurt(owner, target, level >= 4 ? 5 : 3);
                    if (struck && level >= 2) {
                        MutationEffects.effect(target, MobEffects.MOVEMENT_SLOWDOWN, level >= 4 ? 100 : 60, 1);
                    }
                    yield struck;
                }
                case FIREBOLT -> {
                    boolean struck = MutationEffects.energyHurt(owner, target, level >= 4 ? 6 : 4);
                    if (struck && level >= 2) target.igniteForSeconds(3);
                    yield struck;
                }
                default -> ability == Ability.METAL || ability == Ability.METAL_RUBBLE
                        ? MagneticPowers.damage(owner, target, (float) MagneticSettings.damage(ability, level),
                        false)
                        : MutationEffects.hurt(owner, target, 6);
            };
        }
    }
}
