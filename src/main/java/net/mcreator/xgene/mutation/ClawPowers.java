/*
 * Static helpers for the claws mutation. Claws count as active only for a living, non-spectator
 * mutant who owns them and has them toggled on. An adamantium skeleton doubles the melee bonus and
 * multiplies attack damage by 1.5.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.server.level.ServerPlayer;

/** Claw-specific helpers. */
public final class ClawPowers {
    private ClawPowers() { }
    public static boolean isClaws(Mutation mutation) { return mutation == Mutation.CLAWS; }
    static boolean metal(ServerPlayer player) { MutationData data = MutationData.of(player); return data.mutant() && data.owns(Mutation.ADAMANTIUM_SKELETON); }
    static Mutation active(ServerPlayer player) { return player.isAlive() && !player.isSpectator() && MutationData.of(player).mutant() && MutationData.of(player).owns(Mutation.CLAWS) && MutationRuntime.of(player).toggled.contains(Mutation.CLAWS) ? Mutation.CLAWS : null; }
    static void prepare(MutationRuntime runtime, Mutation active) { }
    /**
     * The bonus is 2 below level 2, 3 at levels 2 and 3, and 4 from level 4 up. Metal doubles it,
     * so level 4 with metal gives 8.
     */
    static float meleeBonus(ServerPlayer player, int level) { return (level >= 4 ? 4 : level >= 2 ? 3 : 2) * (metal(player)?2:1); }
    /** An adamantium skeleton multiplies attack damage by 1.5. */
    static float attackDamage(ServerPlayer player, float base) { return base * (metal(player) ? 1.5f : 1.0f); }
}
