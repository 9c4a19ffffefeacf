/*
 * Fires Solar Blast as a single hitscan ray and draws the radial spokes, all on the server. cast()
 * traces up to 18 blocks for an enemy or block, shortens the ray at any shield on the path, then
 * applies damage, block effects and mastery XP. The ray itself is only a visual, emitted through
 * MutationVisuals, and spokes() reuses it for eight short beams clipped against walls.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Solar Blast's ray and the radiant spokes.
 */
final class SolarBeam {
    private SolarBeam() {}

    static void cast(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // The side vector is horizontal and perpendicular to the gaze. For a look of (1,0,0) it is
        // (0,0,1) scaled to (0,0,0.2), so the beam starts 0.2 blocks to one side of the eye and
        // 0.15 blocks lower.
        Vec3 side = new Vec3(-look.z, 0.0, look.x).normalize().scale(0.2);
        Vec3 start = player.getEyePosition().add(0.0, -0.15, 0.0).add(side);
        MutationEffects.Trace trace = MutationEffects.trace(player, start, start.add(look.scale(18.0)), target -> CelestialPowers.enemy(player, target), 0.2F);
        Vec3 end = trace.end();
        // A shield on the segment wins over whatever the trace found: the end point moves to the
        // contact point, and the block and entity effects below are skipped.
        ShieldCombat.Contact shield = ShieldCombat.intercept(player.serverLevel(), player, start, end, 0.2F, true);
        if (shield != null) {
            end = shield.point();
            ShieldCombat.impact(shield);
        }
        ray(player, start, end, 0.18, 8);
        if (shield != null || trace.impacted()) {
            MutationVisuals.at(player, MutationVisuals.Kind.SOLAR_IMPACT, end, 0.8, 12);
            if (shield == null && trace.block() != null) {
                IceWallBlock.chip(player.serverLevel(), trace.block().getBlockPos());
                MagneticConstructs.hit(player, player.serverLevel(), trace.block().getBlockPos(), 7.0F);
            }
            // The award of 3 XP is given only when energyHurt reports that damage actually landed.
            if (shield == null && trace.target() != null && MutationEffects.energyHurt(player, trace.target(), 6.0F)) {
                MutationManager.award(player, Mutation.SUNSPOT, Ability.SOLAR_BLAST.name(), 3);
            }
        }
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        MutationEffects.sound(player, SoundEvents.BEACON_POWER_SELECT, 1.7F);
    }

    /** A solar beam visual between two points with the given width and steps. */
    static void ray(ServerPlayer player, Vec3 start, Vec3 end, double width, int steps) {
        // The visual is given the start point and the offset to the end rather than the end
        // itself, and is tagged with the caster's entity id.
        MutationVisuals.emit(player, MutationVisuals.Kind.SOLAR_BEAM, start, end.subtract(start), width, steps, player.getId());
    }

    /** Eight radiant spokes around the player, truncated to unobstructed distance. */
    static void spokes(ServerPlayer player, boolean blast) {
        Vec3 center = player.position().add(0.0, 1.0, 0.0);
        double reach = blast ? 7.0 : 5.0;
        for (int i = 0; i < 8; i++) {
            // The angle advances in 45-degree steps. For example, i = 2 gives π/2, which puts the
            // target at (0, +reach) along z from a centre one block above the feet.
            double angle = i * Math.PI / 4.0;
            Vec3 target = center.add(Math.cos(angle) * reach, 0.0, Math.sin(angle) * reach);
            // The clip stops each spoke at the first block collider, ignores fluids, and ends at
            // the full target when nothing is in the way.
            BlockHitResult wall = player.serverLevel().clip(new ClipContext(center, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            ray(player, center, wall.getLocation(), blast ? 0.14 : 0.1, 8);
        }
    }
}
