/*
 * Runs server-side optic beams for players and dispensers. Each beam sits in a shared map keyed by
 * entity id, or by a negative id for dispensers. cast and fireDispenser create or extend beams.
 * Each tick, tick drops expired beams, re-aims the rest, pairs opposing beams into clashes,
 * advances clashes and lets unpaired beams emit damage, particles, ricochets and projectile
 * deflection. A clash holds both beams until a power gap, energy payment or built-up pressure
 * picks a winner. The winner then fires and the loser is retired.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class OpticBeamCombat {
    /**
     * COUNTER_TICKS is the window after a beam starts in which it can still be paired into a clash
     * before it deals damage, and it is also the dispenser particle period.
     * CLASH_ENERGY_PER_SECOND is charged to each player at every 20-tick drain.
     */
    private static final int COUNTER_TICKS = 5, CLASH_ENERGY_PER_SECOND = 5;
    /**
     * Player beams use the player's entity id; dispenser beams use ids counting down from -1, so
     * one player never owns two beams at once.
     */
    private static final Map<Integer, Beam> ACTIVE = new HashMap<>();
    private static final List<Clash> CLASHES = new ArrayList<>();
    /**
     * Weak keys let dead projectiles drop out on their own; the value is the game time until which
     * that projectile cannot be deflected again.
     */
    private static final Map<Projectile, Long> DEFLECTED = new WeakHashMap<>();
    private static final Map<LivingEntity, Pushback> PUSHBACK = new HashMap<>();
    /**
     * Non-null only while hit() is inside target.hurt, so isApplyingHit can tell that damage comes
     * from a beam.
     */
    private static LivingEntity damageTarget;
    /**
     * Ricochet ids start at -20,000,000 and count down, which keeps them apart from dispenser beam
     * ids for any realistic number of dispensers.
     */
    private static int nextDispenserId, nextRicochetId = -20_000_000;
    private OpticBeamCombat() {}

    /**
     * During a clash a recast never replaces the beam, because the Clash holds references to it.
     * It only upgrades ability and level when the new power is higher: a clashing level 6
     * continuous beam (power 6) becomes a level 6 charged beam (power 7), but another level 6
     * continuous cast changes nothing.
     */
    static void cast(ServerPlayer player, Ability ability, int level, boolean damage, boolean particles) {
        long time = MutationManager.now(player);
        Beam active = ACTIVE.get(player.getId());
        if (active != null && active.clash != null) {
            if (level + (ability == Ability.CHARGED ? 1 : 0) > active.power()) {
                active.ability = ability; active.level = level;
                active.launchMode = ability == Ability.CHARGED && level >= 10 && player.isShiftKeyDown();
            }
            return;
        }
        // Holding continuous refreshes the existing beam, so its resolveAt and counter window are
        // not restarted; any other cast starts a new beam with a fresh window.
        if (ability == Ability.CONTINUOUS && active != null && active.continuous()) active.refresh(time, damage, particles);
        else {
            ACTIVE.put(player.getId(), new Beam(player, ability, level, time, damage, particles));
            if (ability != Ability.CONTINUOUS)
                MutationEffects.sound(player, SoundEvents.GUARDIAN_ATTACK, 1.22F);
        }
    }

    /**
     * Firing a dispenser that already has a beam only pushes back its expiry; finding it is a
     * linear scan over all beams.
     */
    static void fireDispenser(ServerLevel level, DispenserBlockEntity dispenser, int power, int ticks) {
        long time = level.getGameTime();
        for (Beam beam : ACTIVE.values()) if (beam.dispenser == dispenser) {
            beam.expires = time + ticks; return;
        }
        int id = --nextDispenserId;
        ACTIVE.put(id, new Beam(id, level, dispenser, power, time, ticks));
    }

    static boolean isClashing(ServerPlayer player) {
        Beam beam = ACTIVE.get(player.getId());
        return beam != null && beam.clash != null;
    }

    /**
     * Dropping the player's beam also dissolves its clash, and separate gives the opposing beam a
     * short grace period instead of ending it.
     */
    static void clear(ServerPlayer player) {
        Beam beam = ACTIVE.remove(player.getId());
        if (beam == null) return;
        beam.stopShowing();
        if (beam.clash != null) { Clash clash = beam.clash; CLASHES.remove(clash); clash.separate(MutationManager.now(player)); }
    }

    static void clear() {
        for (Beam beam : ACTIVE.values()) beam.stopShowing();
        ACTIVE.clear(); CLASHES.clear(); DEFLECTED.clear(); PUSHBACK.clear(); damageTarget = null;
    }

    static boolean isApplyingHit(LivingEntity entity) { return damageTarget == entity; }

    /**
     * Order matters: expire first, then aim so traces are current, then pair, then advance clashes
     * (new ones advance on the same tick), then emit. A beam that won a clash this tick has its
     * clash cleared and so emits at once.
     */
    static void tick(long now) {
        PUSHBACK.values().removeIf(value -> !value.advance(now));
        if (ACTIVE.isEmpty()) return;
        // The work runs on a snapshot, because retire and removal change ACTIVE while the clashes
        // advance.
        List<Beam> beams = new ArrayList<>(ACTIVE.values());
        beams.removeIf(beam -> {
            // A player beam in a clash is kept past its expiry so the clash, not the timer, ends
            // it. Dispenser beams still expire on time.
            if (beam.valid() && (now < beam.expires || beam.player != null && beam.clash != null)) return false;
            // The two-argument remove only removes the entry if it still maps to this exact beam,
            // so a newer beam under the same id survives.
            ACTIVE.remove(beam.id, beam); beam.stopShowing(); return true;
        });
        beams.forEach(Beam::aim);
        pairBeams(beams, now);
        CLASHES.removeIf(clash -> !clash.advance(now));
        for (Beam beam : beams) if (ACTIVE.get(beam.id) == beam && beam.clash == null) beam.emit(now);
    }

    /**
     * Greedy pairing in list order: each free beam takes the later free beam whose contact point
     * lies nearest its own origin. Once paired, a beam fails canClash and is skipped, and each
     * unordered pair is examined once.
     */
    private static void pairBeams(List<Beam> beams, long now) {
        for (int i = 0; i < beams.size(); i++) {
            Beam first = beams.get(i);
            if (!first.canClash(now)) continue;
            Beam best = null; double distance = Double.POSITIVE_INFINITY;
            for (int j = i + 1; j < beams.size(); j++) {
                Beam second = beams.get(j);
                if (!second.canClash(now)) continue;
                Vec3 point = contact(first, second);
                if (point == null) continue;
                double candidate = first.origin.distanceToSqr(point);
                if (candidate < distance) { distance = candidate; best = second; }
            }
            if (best != null) {
                Clash clash = new Clash(first, best, now); first.clash = clash; best.clash = clash; CLASHES.add(clash);
            }
        }
    }

    private static Vec3 contact(Beam a, Beam b) {
        // Beams must share a world and roughly oppose each other. For unit directions, a dot above
        // -0.3 rejects them, so the angle between them must exceed about 107 degrees.
        if (a.world != b.world || a.direction.dot(b.direction) > -0.3) return null;
        Contact contact = closest(a.origin, a.trace.end(), b.origin, b.trace.end());
        // Beams touch when their traced segments come within the sum of their widths, for example
        // 0.48 + 0.18 = 0.66 for a charged beam against a continuous one. The contact point is the
        // midpoint of the closest pair.
        double radius = a.width() + b.width();
        return contact.distanceSquared() <= radius * radius ? contact.a().lerp(contact.b(), 0.5) : null;
    }

    private record Contact(Vec3 a, Vec3 b) { double distanceSquared() { return a.distanceToSqr(b); } }

    // Closest points between segments a0-a1 and b0-b1.
    private static Contact closest(Vec3 a0, Vec3 a1, Vec3 b0, Vec3 b1) {
        // aa and bb are the squared segment lengths and cross is their dot product. A segment
        // shorter than about 3e-5 is treated as a point and projected onto the other.
        Vec3 aD = a1.subtract(a0), bD = b1.subtract(b0);
        double aa = aD.lengthSqr(), bb = bD.lengthSqr(), cross = aD.dot(bD);
        if (aa < 1.0e-9) return new Contact(a0, project(a0, b0, bD));
        if (bb < 1.0e-9) return new Contact(project(b0, a0, aD), b0);
        Vec3 offset = a0.subtract(b0);
        double aOffset = aD.dot(offset), bOffset = bD.dot(offset);
        // The denominator equals aa*bb*sin² of the angle between the segments, so the relative
        // threshold detects nearly parallel segments whatever their length.
        double denominator = aa * bb - cross * cross;
        if (denominator < 1.0e-7 * aa * bb) {
            // Nearly parallel: use the middle of the overlapping range.
            double first = -aOffset / aa, last = first + cross / aa;
            double low = Math.max(0.0, Math.min(first, last)), high = Math.min(1.0, Math.max(first, last));
            if (low <= high) {
                Vec3 point = a0.add(aD.scale((low + high) / 2.0));
                return new Contact(point, project(point, b0, bD));
            }
        } else {
            // Closed-form parameters of the closest points on the infinite lines. They come from
            // setting the derivatives of |offset + s*aD - t*bD|² to zero, and are kept only when
            // both fall inside their segments.
            double s = (cross * bOffset - bb * aOffset) / denominator;
            double t = (aa * bOffset - cross * aOffset) / denominator;
            if (s >= 0.0 && s <= 1.0 && t >= 0.0 && t <= 1.0) return new Contact(a0.add(aD.scale(s)), b0.add(bD.scale(t)));
        }
        // Otherwise the nearest pair involves an endpoint.
        Contact best = new Contact(a0, project(a0, b0, bD));
        // Each segment endpoint is projected onto the other segment, and the nearest of the four
        // pairs is kept.
        for (Contact candidate : List.of(new Contact(a1, project(a1, b0, bD)),
                new Contact(project(b0, a0, aD), b0), new Contact(project(b1, a0, aD), b1)))
            if (candidate.distanceSquared() < best.distanceSquared()) best = candidate;
        return best;
    }

    /**
     * Clamped projection onto the segment: a point past the end gives amount 1 and returns the end
     * point, and a point behind the start returns start.
     */
    private static Vec3 project(Vec3 point, Vec3 start, Vec3 direction) {
        double lengthSqr = direction.lengthSqr();
        if (lengthSqr < 1.0e-9) return start;
        double amount = Math.max(0.0, Math.min(1.0, point.subtract(start).dot(direction) / lengthSqr));
        return start.add(direction.scale(amount));
    }

    /**
     * Returns the point on the first segment, so callers get a position on the beam rather than on
     * the other path.
     */
    static Vec3 projectileContact(Vec3 firstA, Vec3 firstB, Vec3 secondA, Vec3 secondB, double radius) {
        Contact contact = closest(firstA, firstB, secondA, secondB);
        return contact.distanceSquared() <= radius * radius ? contact.a() : null;
    }

    /**
     * strong raises the impact scale from 0.45 to 1.1 and the particle counts from 16 and 10 to 28
     * and 18.
     */
    static void sparks(ServerLevel world, Vec3 point, boolean strong, int colour) {
        int highlight = EnergyColour.OPTIC_RED;
        MutationVisuals.emit(world, MutationVisuals.Kind.OPTIC_IMPACT, point, new Vec3(0.0, 1.0, 0.0),
                strong ? 1.1 : 0.45, 8, -1, highlight);
        MutationEffects.burst(world, new DustParticleOptions(EnergyColour.vector(highlight), 0.8F),
                point, strong ? 28 : 16, strong ? 0.26 : 0.15);
        MutationEffects.burst(world, new DustParticleOptions(EnergyColour.vector(highlight).mul(0.6F), 0.6F),
                point, strong ? 18 : 10, 0.22);
    }

    /**
     * Re-applies the push every tick until expiry, the target's death or a change of level;
     * returning false makes tick drop it.
     */
    private record Pushback(LivingEntity target, Level world, Vec3 direction, double strength, long expires) {
        boolean advance(long now) {
            if (!target.isAlive() || target.level() != world || now >= expires) return false;
            MutationEffects.push(target, direction, strength, 0.0); return true;
        }
    }

    /**
     * Player hits always originate at the eye position.
     */
    static boolean hit(ServerPlayer player, LivingEntity target, Vec3 direction, float damage, boolean charged) {
        return hit(player.serverLevel(), player, player.getEyePosition(), target, direction, damage, charged);
    }

    /**
     * A null player means a dispenser beam. It gets a mob-projectile damage source with no
     * attacker, positioned at the beam origin.
     */
    private static boolean hit(ServerLevel world, ServerPlayer player, Vec3 origin, LivingEntity target, Vec3 direction, float damage, boolean charged) {
        if (target == null || !MutationEffects.opticEligible(world, player, target)) return false;
        DamageSource source = player == null
                ? new DamageSource(world.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DamageTypes.MOB_PROJECTILE), origin)
                : player.damageSources().mobProjectile(player, player);
        // damageTarget is set only for the duration of hurt; the finally block clears it even if
        // hurt throws.
        boolean damaged; damageTarget = target;
        try {
            damaged = EnergyPowers.legacyEnergy(target, () -> target.hurt(source, damage));
        } finally { damageTarget = null; }
        // Only damage that lands queues recoil: 0.12 for 9 ticks when charged, else 0.07 for 7.
        // PUSHBACK is keyed by target, so a newer hit replaces the older push.
        if (damaged) {
            double recoil = charged ? 0.12 : 0.07;
            PUSHBACK.put(target, new Pushback(target, target.level(), direction, recoil,
                    world.getGameTime() + (charged ? 9 : 7)));
        }
        return damaged;
    }

    private static final class Clash {
        /**
         * pressure is signed: positive favours a and negative favours b, and a magnitude of 1 ends
         * the clash.
         */
        private final Beam a, b; private final long started; private long nextDrain; private double pressure;
        /**
         * The first energy drain comes one second (20 ticks) after the clash starts.
         */
        Clash(Beam a, Beam b, long started) { this.a = a; this.b = b; this.started = started; nextDrain = started + 20L; }

        boolean advance(long now) {
            // If either beam has left ACTIVE or been replaced, the clash ends without a winner.
            boolean aLive = ACTIVE.get(a.id) == a, bLive = ACTIVE.get(b.id) == b;
            if (!aLive || !bLive) { separate(now); return false; }
            Vec3 impact = OpticBeamCombat.contact(a, b);
            if (impact == null) { separate(now); return false; }

            int difference = a.power() - b.power();
            // A power gap of 5 or more wins at once, for example a level 10 charged beam (11)
            // against a level 6 continuous beam (6).
            if (Math.abs(difference) >= 5) {
                sparks(a.world, impact, true, a.colour());
                win(difference > 0 ? a : b, now); return false;
            }
            // Every 20 ticks both sides pay; dispenser beams always count as paid. If exactly one
            // side pays, that side wins; if neither pays, both beams are retired with weak sparks.
            if (now >= nextDrain) {
                nextDrain = now + 20L;
                boolean firstPaid = pay(a.player, now), secondPaid = pay(b.player, now);
                if (firstPaid != secondPaid) {
                    sparks(a.world, impact, true, a.colour());
                    win(firstPaid ? a : b, now); return false;
                }
                if (!firstPaid) {
                    retire(a); retire(b);
                    sparks(a.world, impact, false, a.colour());
                    return false;
                }
            }
            // A gap of 2 to 4 adds 0.07 per point above 1 each tick: 0.07, 0.14 or 0.21. At a gap
            // of 2, pressure reaches 1.05 on the 15th tick. Gaps of 0 or 1 never move it.
            if (Math.abs(difference) >= 2) pressure += Math.copySign(Math.min(0.24,
                    0.07 * (Math.abs(difference) - 1)), difference);
            // At zero pressure, a counts as winning.
            Beam winning = pressure < 0.0 ? b : a;
            if (Math.abs(pressure) >= 1.0) {
                sparks(a.world, winning.trace.end(), true, a.colour());
                win(winning, now); return false;
            }
            // The shown end point slides from the contact point toward the winning beam's trace
            // end by |pressure|; at 0.5 it sits halfway. Both beams are drawn to it.
            Vec3 current = impact.lerp(winning.trace.end(), Math.abs(pressure));
            a.show(current, now); b.show(current, now);
            // Sparks every fourth tick of the clash; they are strong only on the tick the clash
            // starts.
            if ((now - started) % 4L == 0L)
                sparks(a.world, current, now == started, a.colour());
            return true;
        }

        /**
         * Success needs both the spend and energy left above zero, so spending the last energy
         * still loses. The client is synced only after a successful spend.
         */
        private boolean pay(ServerPlayer player, long now) {
            if (player == null) return true;
            MutationData data = MutationData.of(player);
            boolean paid = MutationManager.spend(data, now, CLASH_ENERGY_PER_SECOND, false);
            if (paid) MutationNetwork.sync(player);
            return paid && data.energy() > 0;
        }

        /**
         * resolveAt = now lets a non-continuous beam pass the window check in emit right away.
         * Player beams get at least 2 more ticks, because the clash may have held them past their
         * expiry.
         */
        private void separate(long now) {
            for (Beam beam : List.of(a, b)) {
                beam.clash = null; beam.resolveAt = now;
                if (beam.player != null) beam.expires = Math.max(beam.expires, now + 2L);
            }
        }
        /**
         * The winner emits on this tick with damage and particles forced on; a player winner stays
         * alive for at least 5 more ticks.
         */
        private void win(Beam winner, long now) {
            Beam loser = winner == a ? b : a;
            retire(loser); winner.clash = null; winner.resolveAt = now;
            if (winner.player != null) winner.expires = Math.max(winner.expires, now + 5L);
            winner.damageNow = winner.particles = true;
        }
        /**
         * Retiring also ends the player's held ability, so a continuous beam is not rebuilt by the
         * next held tick.
         */
        private void retire(Beam beam) {
            beam.clash = null; ACTIVE.remove(beam.id, beam); beam.stopShowing();
            if (beam.player != null) MutationRuntime.of(beam.player).stopHolding();
        }
    }

    private static final class Beam {
        final ServerPlayer player; final ServerLevel world; final DispenserBlockEntity dispenser; final int id;
        Ability ability; int level; Vec3 origin, direction; MutationEffects.Trace trace; Clash clash;
        /**
         * Seven network ids per player beam for chain segments. Dispenser beams leave them at
         * zero, but ricochet returns early without a player, so they are never sent.
         */
        long resolveAt, expires, started; final int[] ricochetIds = new int[7];
        int shownRicochets;
        boolean damageNow, particles, resolved, recoiled, shown, launchMode;

        Beam(ServerPlayer caster, Ability selected, int spellLevel, long time, boolean damage, boolean show) {
            player = caster; world = caster.serverLevel(); dispenser = null; id = caster.getId();
            for (int i = 0; i < ricochetIds.length; i++) ricochetIds[i] = --nextRicochetId;
            ability = selected; level = spellLevel;
            launchMode = selected == Ability.CHARGED && spellLevel >= 10 && caster.isShiftKeyDown();
            // resolveAt opens the COUNTER_TICKS window before the first damage, during which the
            // beam can still be paired.
            resolveAt = time + COUNTER_TICKS; refresh(time, damage, show);
        }

        Beam(int beamId, ServerLevel world, DispenserBlockEntity block, int spellLevel, long time, int ticks) {
            player = null; this.world = world; dispenser = block; id = beamId; ability = Ability.CONTINUOUS;
            // Dispenser beams are always continuous; their origin and direction are filled in by
            // aim.
            level = spellLevel; started = time; resolveAt = time + COUNTER_TICKS; expires = time + ticks;
        }

        /**
         * Reads the player's eye and look direction. The expiry of 2 ticks for continuous beams
         * means they end unless cast is repeated almost every tick; charged beams get 9 and others
         * 7.
         */
        void refresh(long time, boolean damage, boolean show) {
            origin = player.getEyePosition(); direction = player.getLookAngle();
            expires = time + (continuous() ? 2 : charged() ? 9 : 7);
            damageNow = damage; particles = show;
        }

        /**
         * A dispenser beam stays valid while its block is still a dispenser holding this same
         * block entity, the chunk is loaded and the machine is not disabled.
         */
        boolean valid() {
            if (dispenser != null) {
                BlockPos position = dispenser.getBlockPos();
                return !MagneticDisruption.machineDisabled(world, position) && !dispenser.isRemoved()
                        && world.hasChunkAt(position)
                        && world.getBlockState(position).is(Blocks.DISPENSER)
                        && world.getBlockEntity(position) == dispenser;
            }
            MutationData data = MutationData.of(player);
            if (continuous()) {
                MutationRuntime runtime = MutationRuntime.of(player);
                // A continuous player beam needs the continuous ability still held, or the charged
                // one while clashing, which covers a beam upgraded by cast mid-clash.
                if (runtime.held != Ability.CONTINUOUS && (clash == null || runtime.held != Ability.CHARGED)) return false;
            }
            return player.isAlive() && !player.hasDisconnected() && !player.isSpectator()
                    && player.level() == world && data.mutant()
                    && data.level(Mutation.OPTIC_BLASTS) > 0;
        }
        int colour() { return EnergyColour.OPTIC_RED; }
        boolean continuous() { return ability == Ability.CONTINUOUS; } boolean charged() { return ability == Ability.CHARGED; }
        int power() { return level + (charged() ? 1 : 0); } float width() { return charged() ? 0.48F : 0.18F; }
        /**
         * Non-continuous beams can only be paired until resolveAt; continuous beams never become
         * resolved, so they can pair at any time.
         */
        boolean canClash(long now) { return clash == null && !resolved && (continuous() || now <= resolveAt); }

        /**
         * Player beams keep the origin and direction from refresh; during a clash only the origin
         * follows the eyes. The beam is traced 15 blocks and then clipped by shields.
         */
        void aim() {
            if (dispenser != null) {
                BlockPos pos = dispenser.getBlockPos();
                direction = Vec3.atLowerCornerOf(world.getBlockState(pos).getValue(DispenserBlock.FACING).getNormal());
                // 0.501 places the origin just outside the dispenser's front face, so the trace
                // does not start inside its own block.
                origin = Vec3.atCenterOf(pos).add(direction.scale(0.501));
            } else if (clash != null) origin = player.getEyePosition();
            trace = ShieldCombat.clipBeam(world, player, origin,
                    MutationEffects.traceOpticBeam(world, player, origin, origin.add(direction.scale(MutationAbilities.OPTIC_RANGE)), width()),
                    width());
        }

        void show(Vec3 end, long now) {
            // A dispenser beam is drawn for the lesser of 2 ticks and its remaining lifetime;
            // player beams use 6 ticks for continuous and 2 otherwise.
            int duration = dispenser != null ? (int) Math.min(2L, expires - now) : continuous() ? 6 : 2;
            MutationNetwork.opticBeam(world, id, origin, end, charged(), duration, colour());
            shown = true;
            deflect(end, now);
            MutationProjectiles.deflect(world, player, origin, end, direction, width(), now);
        }

        /**
         * A zero-length, zero-duration send removes the client beam; it is sent only if the beam
         * was ever shown.
         */
        void stopShowing() { clearRicochets(0); if (shown) MutationNetwork.opticBeam(world, id, origin, origin, charged(), 0, colour()); }

        /**
         * Continuous player beams recoil every tick; other beams recoil once, and only when aimed
         * steeply down (y below -0.5) at an upward-facing block face.
         */
        void emit(long now) {
            show(trace.end(), now);
            if (player != null && (continuous() || (!recoiled && direction.y < -0.5
                    && trace.blockFace() == Direction.UP))) {
                MutationAbilities.opticRecoil(player, ability, direction.y < -0.5,
                        trace.blockFace() == Direction.UP, launchMode);
                recoiled = true;
            }
            // Before the window ends, or after a one-shot beam has fired, the beam is only drawn.
            if (resolved || now < resolveAt) { clearRicochets(0); return; }
            if (dispenser != null) {
                // Dispenser cadence counted from the window end: with started = 100, particles
                // fall on 105, 110, 115 and damage on 105, 115, 125.
                particles |= (now - started - COUNTER_TICKS) % COUNTER_TICKS == 0L;
                damageNow |= (now - started - COUNTER_TICKS) % 10L == 0L;
            }
            if (particles) {
                MutationEffects.line(world, new DustParticleOptions(EnergyColour.vector(colour()), 1.0F),
                        origin, trace.end(), continuous() ? 0.55 : 0.32, charged() ? 0.16 : 0.035);
                MutationEffects.line(world, new DustParticleOptions(EnergyColour.vector(colour()).mul(0.6F), 0.7F),
                        origin, trace.end(), 0.68, charged() ? 0.28 : 0.12);
                MutationEffects.opticImpact(world, origin, trace, charged(), continuous(), colour());
                particles = false;
            }
            LivingEntity target = trace.target();
            float damage = OpticSettings.damage(ability, level);
            if (launchMode) damage *= 0.5F;
            if (damageNow && trace.block() != null) {
                MagneticConstructs.hit(player, world, trace.block().getBlockPos(), damage);
                OpticTerrain.impact(world, player, trace.block());
            }
            final float finalDamage = damage;
            // Dispenser beams pass a budget of 0, while player beams pass their ability's energy
            // cost.
            EnergyPowers.captureBudgetRemaining(player == null ? 0.0 : ability.energy, () -> {
                if (damageNow && OpticBeamCombat.hit(world, player, origin, target, direction, finalDamage, charged())
                        && player != null)
                    MutationManager.award(player, Mutation.OPTIC_BLASTS, ability.name(),
                            charged() ? 5 : 3);
                ricochet(now, finalDamage);
            });
            // One-shot beams resolve after a single emission; continuous beams keep emitting, but
            // deal damage only when refresh or the dispenser cadence sets damageNow again.
            damageNow = false; resolved = !continuous();
        }

        /**
         * Hides the segments from index active upward and remembers how many remain visible.
         */
        private void clearRicochets(int active) {
            for (int i = active; i < shownRicochets; i++)
                MutationNetwork.opticBeam(world, ricochetIds[i], origin, origin, false, 0, colour());
            shownRicochets = active;
        }

        private void ricochet(long now, float damage) {
            if (!continuous() || player == null || trace.target() == null
                    || !CharacterConfig.b("opticCombat.ricochet")) { clearRicochets(0); return; }
            Set<UUID> visited = new HashSet<>(); visited.add(trace.target().getUUID());
            Vec3 from = trace.end(); float currentDamage = damage; int needed = 0;
            // The number of bounces never exceeds the seven reserved ids, whatever the configured
            // value.
            for (int bounce = 0; bounce < Math.min(ricochetIds.length,
                    CharacterConfig.i("opticCombat.chainTargets") - 1); bounce++) {
                Vec3 jump = from; double jumpRange = CharacterConfig.d("opticCombat.chainRadius");
                List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class,
                        new AABB(jump, jump).inflate(jumpRange),
                        entity -> MutationEffects.opticEligible(world, player, entity)
                                && !visited.contains(entity.getUUID()));
                candidates.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(jump)));
                LivingEntity next = null;
                // Candidates are tried nearest first, and the first one with no block collider in
                // between is chosen.
                for (LivingEntity candidate : candidates)
                    if (world.clip(new ClipContext(jump, candidate.getBoundingBox().getCenter(),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType()
                            == HitResult.Type.MISS) { next = candidate; break; }
                if (next == null) break;
                MutationEffects.Trace step = ShieldCombat.clipBeam(world, player, from,
                        MutationEffects.traceOpticChain(world, player, from,
                                next.getBoundingBox().getCenter(), width(), visited), width());
                // Segments are drawn even on ticks without damage, so the chain stays visible
                // between damage ticks.
                MutationNetwork.opticBeam(world, ricochetIds[bounce], from, step.end(), false, 6, colour());
                // needed counts drawn segments, including a final one whose trace missed, so
                // clearRicochets hides only segments left over from a longer earlier chain.
                needed++; LivingEntity target = step.target(); if (target == null) break;
                visited.add(target.getUUID());
                // Damage shrinks by the retention factor at every bounce, starting from the main
                // beam's damage.
                currentDamage *= CharacterConfig.d("opticCombat.chainRetention");
                if (damageNow && OpticBeamCombat.hit(world, player, from, target,
                        step.end().subtract(from).normalize(), currentDamage, false))
                    MutationManager.award(player, Mutation.OPTIC_BLASTS, "optic_ricochet", 2);
                from = step.end();
            }
            clearRicochets(needed);
        }

        /**
         * Looks at moving projectiles in a box around the beam enlarged by 4.5, skipping those
         * still in their 6-tick cooldown.
         */
        private void deflect(Vec3 end, long now) {
            for (Projectile projectile : world.getEntitiesOfClass(Projectile.class,
                    new AABB(origin, end).inflate(4.5), value -> value.isAlive()
                            && value.getDeltaMovement().lengthSqr() > 0.01
                            && DEFLECTED.getOrDefault(value, Long.MIN_VALUE) <= now)) {
                Vec3 motion = projectile.getDeltaMovement();
                // Projectiles already moving along the beam (dot above 0.65) are left alone.
                if (motion.normalize().dot(direction) > 0.65) continue;
                Vec3 position = projectile.position();
                Vec3 previous = new Vec3(projectile.xo, projectile.yo, projectile.zo);
                double radius = width() + projectile.getBbWidth() * 0.5;
                // The projectile's path is swept from its previous position to one step ahead, so
                // fast projectiles cannot skip past a thin beam.
                Vec3 hit = OpticBeamCombat.projectileContact(origin, end, previous,
                        position.add(motion), radius);
                if (hit == null) continue;
                Vec3 shot = direction.add(0.0, 0.1, 0.0).normalize();
                // Sent back along the beam direction tilted slightly upward, at 75% of its speed
                // but never below 0.75.
                projectile.shoot(shot.x, shot.y, shot.z, (float) Math.max(0.75, motion.length() * 0.75), 0.0F);
                if (projectile instanceof AbstractHurtingProjectile hurting) hurting.accelerationPower = 0.1;
                projectile.hurtMarked = true; DEFLECTED.put(projectile, now + 6L);
                OpticBeamCombat.sparks(world, hit, false, colour());
            }
        }
    }
}
