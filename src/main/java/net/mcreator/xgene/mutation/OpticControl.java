/*
 * Drives involuntary optic surges and cast camera shake for the Optic Blasts mutation. `onCast`
 * runs on a deliberate cast: it pushes the shared `MutationRuntime.nextOpticSurge` deadline out by
 * `SURGE_INTERVAL`, then may send a shake scaled by mastery. `tick` runs per player with a current
 * time and fires a surge only at mastery 1 or 2, once that deadline has passed. A surge is a short
 * real beam that traces, shows effects, hits through `OpticBeamCombat` and shakes the view.
 * Because both methods share the deadline, a deliberate cast always postpones the next surge.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/** Internal optic coordination: low mastery fires occasional involuntary surges, and casts may shake the view unless visors are worn. */
final class OpticControl {
    /**
     * Measured in the same units as `MutationManager.now`; surges are at least this far apart, and
     * so is a surge after a cast.
     */
    private static final int SURGE_INTERVAL = 120;
    /**
     * Indexed by mastery minus one, with masteries above 5 clamped to the last entry; chance and
     * degrees both fall as mastery rises.
     */
    private static final float[] SHAKE_CHANCE = {1f, 1f, .75f, .45f, .24f};
    private static final float[] SHAKE_DEGREES = {4.6f, 3.1f, 1.9f, .95f, .45f};

    private OpticControl() {}

    static void onCast(ServerPlayer player, int mastery) {
        MutationRuntime.of(player).nextOpticSurge = MutationManager.now(player) + SURGE_INTERVAL;
        if (OpticVisors.isEquipped(player)) return;
        // For example, mastery 3 gives index 2: a 75% chance of a 1.9 degree shake, with 11 - 2 =
        // 9 as the last argument. Mastery 7 clamps to index 4, giving a 24% chance of 0.45 degrees
        // and a last argument of 7.
        int index = Math.min(mastery, SHAKE_CHANCE.length) - 1;
        if (player.getRandom().nextFloat() >= SHAKE_CHANCE[index]) return;
        MutationNetwork.opticShake(player, SHAKE_DEGREES[index], 11 - index);
    }

    static void tick(ServerPlayer player, MutationData data, MutationRuntime runtime, long now) {
        int mastery = data.level(Mutation.OPTIC_BLASTS);
        // Masteries 0 and 3 and above never surge, so the rest of the method only handles levels 1
        // and 2.
        if (mastery == 0 || mastery >= 3) return;
        if (now < runtime.nextOpticSurge) return;
        // A zero deadline means the timer was never set, so the first pass only arms it and no
        // surge fires until one interval later.
        boolean initial = runtime.nextOpticSurge == 0L;
        // The deadline advances before the skip checks, so a surge suppressed by visors, sleep,
        // invisibility, a held cast or a clash waits a full interval and does not retry on the
        // next tick.
        runtime.nextOpticSurge = now + SURGE_INTERVAL;
        if (initial || OpticVisors.isEquipped(player) || player.isSleeping() || player.isInvisible()
                || runtime.held != null || OpticBeamCombat.isClashing(player)) return;
        // At mastery 1 a surge fires on about one eligible check in five; at mastery 2, on about
        // one in ten.
        float chance = mastery == 1 ? 0.20F : 0.10F;
        if (player.getRandom().nextFloat() >= chance) return;

        Vec3 eye = player.getEyePosition();
        // Traces 7 blocks along the current look direction from the eyes, so the surge aims
        // wherever the player happens to be looking.
        MutationEffects.Trace trace = MutationEffects.traceOpticBeam(player, eye, eye.add(player.getLookAngle().scale(7d)), 0.12f);
        int color = EnergyColour.OPTIC_RED;
        MutationNetwork.opticBeam(player.serverLevel(), player.getId(), eye, trace.end(), false, 4, color);
        MutationEffects.line(player, MutationEffects.RED, eye, trace.end(), 0.55, 0.055);
        MutationEffects.opticImpact(player.serverLevel(), eye, trace, false, true, color);
        MutationEffects.sound(player, SoundEvents.GUARDIAN_ATTACK, 1.52f);
        OpticBeamCombat.hit(player, trace.target(), player.getLookAngle(), 2.0F, false);
        // Uses three quarters of the cast shake for the same mastery; for example, mastery 1 gives
        // 4.6 × 0.75 = 3.45 degrees.
        MutationNetwork.opticShake(player, SHAKE_DEGREES[mastery - 1] * 0.75f, 8);
    }
}
