/*
 * Simulates MAG_ORBIT metal shots on the server in one shared static list. release queues
 * staggered, fanned shots; tick must be called with the game time used by MutationManager.now.
 * tick advances each launched shot by up to 1.8 blocks, damages traced entities or constructs, and
 * drops shots on impact, full range, shield interception, unloaded chunks, or when the owner dies,
 * leaves, changes dimension or loses the ability. The client model is started on a shot's first
 * move and ended through stop.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Small server-side projectile simulation. */
final class MagneticShots
{
    private static final class Shot
    {
        final ServerPlayer owner; final ResourceKey<Level> dimension; final float damage; final long launch; final Vec3 direction; final double range;
        /**
         * Each shot takes the next number counting down from -1,000,000, giving it a distinct id.
         * The same id is used by the start and stop model messages.
         */
        final int id = --nextId;
        Vec3 at; double travelled; boolean shown;
        Shot(ServerPlayer owner, float damage, Vec3 at, Vec3 direction, int delay)
        {
            this.owner = owner; dimension = owner.level().dimension(); this.damage = damage; this.at = at;
            // launch is the owner's clock plus the stagger delay, and tick compares it with its
            // time argument.
            this.direction = direction.normalize(); launch = MutationManager.now(owner) + delay;
            range = MagneticSettings.range(Ability.MAG_ORBIT);
        }
    }
    private static final List<Shot> SHOTS = new ArrayList<>();
    private static int nextId = -1_000_000;

    private MagneticShots() { }

    static void release(ServerPlayer owner, int count)
    {
        // At most 256 shots are in flight at once.
        for (int i = 0; i < count && SHOTS.size() < 256; i++)
        {
            // Spreads shots symmetrically around the look direction. With count 3 the yaw offsets
            // are -0.025, 0 and 0.025 radians.
            Vec3 direction = owner.getLookAngle().yRot((i - (count - 1) * 0.5F) * 0.025F);
            // Damage is fixed at release from the current mastery level, and each shot waits 2
            // more ticks than the previous one (0, 2, 4 …).
            SHOTS.add(new Shot(owner, (float) MagneticSettings.damage(Ability.MAG_ORBIT, MutationData.of(owner).level(Mutation.MAGNETISM)), owner.getEyePosition(), direction, i * 2));
        }
    }

    static void tick(long time)
    {
        Iterator<Shot> it = SHOTS.iterator();
        while (it.hasNext())
        {
            Shot shot = it.next();
            // Checked before the launch wait, so pending shots are also discarded when their owner
            // becomes invalid.
            if (!shot.owner.isAlive() || shot.owner.hasDisconnected()
                || shot.owner.level().dimension() != shot.dimension
                || !Ability.MAG_ORBIT.available(MutationData.of(shot.owner), Mutation.MAGNETISM))
            {
                stop(shot); it.remove(); continue;
            }
            if (time < shot.launch) continue;
            if (!shot.shown)
            {
                shot.shown = true;
                // The client animates with a step of 1.8 per tick for ceil(range / 1.8) + 1 ticks;
                // for example, range 20 gives 12 + 1 = 13.
                MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(shot.id, MutationModel.METAL_RUBBLE,
                    shot.dimension, shot.at, shot.direction.scale(1.8D), (int) Math.ceil(shot.range / 1.8D) + 1,
                    EnergyColour.of(shot.owner)));
            }
            // The last step is shortened to the remaining distance. Range 20 takes eleven 1.8
            // steps to 19.8, then a 0.2 step, so travelled ends exactly at range.
            Vec3 next = shot.at.add(shot.direction.scale(Math.min(1.8D, shot.range - shot.travelled)));
            // Shots end when they would enter an unloaded chunk.
            if (!shot.owner.serverLevel().hasChunkAt(BlockPos.containing(next)))
            {
                stop(shot); it.remove(); continue;
            }
            MutationEffects.Trace trace = MutationEffects.trace(shot.owner, shot.at, next,
                candidate -> true, .20F);
            // Uses the trace end rather than next, so a shield beyond the first thing the trace
            // hits does not absorb the shot.
            ShieldCombat.Contact interception = ShieldCombat.intercept(shot.owner.serverLevel(), shot.owner,
                shot.at, trace.end(), .20F, false, true);
            if (interception != null)
            {
                // A shield in the path absorbs the shot.
                ShieldCombat.impact(interception);
                stop(shot); it.remove(); continue;
            }
            // An entity hit and a construct hit can both be applied in the same step before the
            // shot is ended.
            if (trace.target() != null) MagneticPowers.damage(shot.owner, trace.target(), shot.damage, false);
            if (trace.block() != null)
                MagneticConstructs.hit(shot.owner, shot.owner.serverLevel(), trace.block().getBlockPos(), shot.damage);
            shot.travelled += shot.at.distanceTo(next); shot.at = next;
            if (trace.impacted() || shot.travelled >= shot.range) { stop(shot); it.remove(); }
        }
    }

    private static void stop(Shot shot)
    {
        // Only shots whose model was started get an end message of zero velocity and zero
        // lifetime, so waiting shots send nothing.
        if (shot.shown)
            MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(shot.id, MutationModel.METAL_RUBBLE,
                shot.dimension, shot.at, Vec3.ZERO, 0, EnergyColour.of(shot.owner)));
    }

    static void clear(ServerPlayer owner)
    {
        // Removes only this owner's shots, ending any displayed models.
        SHOTS.removeIf(shot -> { if (shot.owner != owner) return false; stop(shot); return true; });
    }
    /**
     * Drops every shot without sending end messages.
     */
    static void clear() { SHOTS.clear(); }
}
