/*
 * Turns solar hover on and off through the shared MutationFlight source SOLAR while mirroring the
 * state in the runtime flag solarFlight. restoreOnLogin applies a saved compound of flight
 * permission, flying state and speed once, then deletes it.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

/**
 * A solar hover built on the shared flight handling; previously saved flight permissions and speed are restored on
 * login.
 */
final class SolarFlight {
    /**
     * Flight speed requested from the shared flight handler while hovering.
     */
    static final float SPEED = 0.05F;
    private static final String RESTORE = "solarFlightRestore";

    private SolarFlight() {}

    static void update(ServerPlayer player, boolean enabled) {
        MutationRuntime runtime = MutationRuntime.of(player);
        if (!enabled) {
            stop(player, runtime);
            return;
        }
        // The flag is set before the grant, and stop() clears it before the release, so the flag
        // is always changed first.
        runtime.solarFlight = true;
        MutationFlight.grant(player, MutationFlight.Source.SOLAR, SPEED, false);
    }

    /** Releases the solar flight source and clears the hover flag. */
    static void stop(ServerPlayer player, MutationRuntime runtime) {
        runtime.solarFlight = false;
        MutationFlight.release(player, MutationFlight.Source.SOLAR);
    }

    /** Restores the saved flight permissions and speed, then removes the saved state. */
    static void restoreOnLogin(ServerPlayer player) {
        MutationData data = MutationData.of(player);
        // Without a saved compound nothing changes, so calling this on every login is harmless.
        if (!data.tag.contains(RESTORE, Tag.TAG_COMPOUND)) return;
        CompoundTag saved = data.tag.getCompound(RESTORE);
        Abilities abilities = player.getAbilities();
        // Creative and spectator players keep their own mayfly and flying state. The saved speed
        // is still applied to them.
        if (!player.isCreative() && !player.isSpectator()) {
            abilities.mayfly = saved.getBoolean("mayfly");
            // Flying is restored only when flight is permitted, so a saved flying=true with
            // mayfly=false lands the player.
            abilities.flying = abilities.mayfly && saved.getBoolean("flying");
        }
        abilities.setFlyingSpeed(saved.getFloat("speed"));
        // The saved state is removed before the abilities update is sent, so it is applied once
        // only.
        data.tag.remove(RESTORE);
        player.onUpdateAbilities();
    }
}
