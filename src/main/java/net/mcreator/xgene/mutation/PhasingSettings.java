/*
 * Declares the phasing mutation's config entries on a ModConfigSpec builder, then reads them back
 * through CharacterConfig to gate abilities and to build cost text. define must run while the spec
 * is being built. It registers each entry under a "phasing."-prefixed key, both in the builder and
 * in the shared values map. The readers below pass those same key strings to CharacterConfig.i and
 * CharacterConfig.b. tier maps a mutation level onto one of four per-level intangibility groups,
 * and cost formats the current values into a one-line summary for each ability.
 */
package net.mcreator.xgene.mutation;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class PhasingSettings {
    private PhasingSettings() {
    }

    /**
     * Every entry goes into values under the exact key it is defined with, so the literal key
     * strings used by tier, enabled and cost must match these names character for character.
     */
    static void define(ModConfigSpec.Builder b, Map<String, ModConfigSpec.ConfigValue<?>> values) {
        // Feature switches that default to on; each becomes a plain boolean entry with no range.
        for (var k : List.of("enabled",
                "intangibility.allowPassingThroughBlocks",
                "intangibility.allowPassingThroughEntities",
                "intangibility.allowPhysicalDamageAvoidance",
                "intangibility.requireSafeExit",
                "airWalk.enabled",
                "airWalk.allowVerticalMovement",
                "telepathicResistance.enabled",
                "phaseReflex.enabled",
                "disruption.passiveEnabled"
        )) values.put("phasing." + k, b.define("phasing." + k, true));
        // These default to off, so Omega access and attacking or using blocks while phased need an
        // explicit opt-in.
        for (var k : List.of("allowOmega",
                "intangibility.allowAttackingWhilePhased",
                "intangibility.allowBlockInteractionWhilePhased"
        )) values.put("phasing." + k, b.define("phasing." + k, false));

        add(b, values, "normalMaxLevel", 5, 1, 5);
        add(b, values, "intangibility.activationCost", 10, 0, 1000);
        // Row i holds duration, drain and cooldown for levels[i]. For example, row 2 {12, 3, 12}
        // becomes level4.durationSeconds 12, drainPerSecond 3 and cooldownSeconds 12. Both arrays
        // must keep the same length and order.
        int[][] defaults = {{5, 5, 15}, {8, 4, 12}, {12, 3, 12}, {15, 3, 10}};
        int[] levels = {1, 2, 4, 5};
        for (int i = 0; i < levels.length; i++) {
            String base = "intangibility.level" + levels[i] + ".";
            add(b, values, base + "durationSeconds", defaults[i][0], 1, 120);
            add(b, values, base + "drainPerSecond", defaults[i][1], 0, 1000);
            add(b, values, base + "cooldownSeconds", defaults[i][2], 0, 600);
        }
        // Each entry must be a String that ResourceLocation.tryParse accepts; an empty list
        // passes, and it is also the default.
        values.put("phasing.intangibility.protectedBlocks", b.defineListAllowEmpty("phasing.intangibility.protectedBlocks", List.of(), value -> value instanceof String id && ResourceLocation.tryParse(id) != null));
        add(b, values, "intangibility.safeExitRadius", 4, 1, 8);
        add(b, values, "phaseTouch.energyCost", 15, 0, 1000);
        add(b, values, "phaseTouch.durationSeconds", 5, 1, 30);
        add(b, values, "phaseTouch.cooldownSeconds", 15, 0, 600);
        add(b, values, "phaseTouch.inviteSeconds", 10, 1, 30);
        add(b, values, "disruption.energyCost", 20, 0, 1000);
        add(b, values, "disruption.cooldownSeconds", 15, 0, 600);
        add(b, values, "disruption.durationSeconds", 5, 1, 60);
        add(b, values, "disruption.passiveCooldownSeconds", 6, 1, 120);
        add(b, values, "disruption.passiveDurationSeconds", 2, 1, 20);
        add(b, values, "airWalk.activationCost", 10, 0, 1000);
        add(b, values, "airWalk.drainPerSecond", 4, 0, 1000);
        add(b, values, "airWalk.cooldownSeconds", 12, 0, 600);
        add(b, values, "phaseReflex.energyCost", 15, 0, 1000);
        add(b, values, "phaseReflex.cooldownSeconds", 12, 0, 600);
        add(b, values, "phaseReflex.flashTicks", 6, 1, 30);
        decimal(b, values, "phaseReflex.triggerChance", 0.15D, 0.0D, 1.0D);
        decimal(b, values, "telepathicResistance.maximumPsychicDamageReduction", 0.6D, 0.0D, 0.95D);
        decimal(b, values, "telepathicResistance.tangibleDamageReduction", 0.2D, 0.0D, 0.95D);
        decimal(b, values, "telepathicResistance.phasedManipulationMultiplier", 0.25D, 0.05D, 1.0D);
        decimal(b, values, "telepathicResistance.tangibleManipulationMultiplier", 0.65D, 0.05D, 1.0D);
        decimal(b, values, "phaseTouch.contactRange", 2.5D, 1.0D, 4.0D);
        decimal(b, values, "phaseTouch.linkRange", 5.0D, 2.0D, 10.0D);
        decimal(b, values, "disruption.range", 2.0D, 1.0D, 4.0D);
        decimal(b, values, "airWalk.verticalSpeed", 0.16D, 0.03D, 0.3D);
    }

    /**
     * Prefixes p with "phasing." so callers pass only the sub-path; the spec keeps the integer
     * within min and max.
     */
    private static void add(ModConfigSpec.Builder b, Map<String, ModConfigSpec.ConfigValue<?>> v, String p, int d, int min, int max) {
        String k = "phasing." + p;
        v.put(k, b.defineInRange(k, d, min, max));
    }

    /**
     * Double counterpart of add, used for chances, multipliers, ranges and speeds.
     */
    private static void decimal(ModConfigSpec.Builder b, Map<String, ModConfigSpec.ConfigValue<?>> v, String p, double d, double min, double max) {
        String k = "phasing." + p;
        v.put(k, b.defineInRange(k, d, min, max));
    }

    /**
     * Example: level 3 falls to tier 2, and level 0 or below falls to tier 1. field must be
     * durationSeconds, drainPerSecond or cooldownSeconds, the only per-level suffixes define
     * registers.
     */
    public static int tier(int level, String field) {
        // Only levels 1, 2, 4 and 5 have their own settings; other levels use the nearest lower one
        int tier = level >= 5 ? 5 : level >= 4 ? 4 : level >= 2 ? 2 : 1;
        return CharacterConfig.i("phasing.intangibility.level" + tier + "." + field);
    }

    public static boolean enabled(Ability ability) {
        // The master switch overrides everything. Only four abilities have their own switch; any
        // other ability counts as enabled whenever the master switch is on.
        if (!CharacterConfig.b("phasing.enabled")) return false;
        return switch (ability) {
            case AIR_WALK_TOGGLE -> CharacterConfig.b("phasing.airWalk.enabled");
            case PHASE_REFLEX -> CharacterConfig.b("phasing.phaseReflex.enabled");
            case TELEPATHIC_RESISTANCE -> CharacterConfig.b("phasing.telepathicResistance.enabled");
            case ELECTRICAL_INTERFERENCE -> CharacterConfig.b("phasing.disruption.passiveEnabled");
            default -> true;
        };
    }

    /**
     * Reads live config values on each call. Intangibility uses the level's tier, so level 3 with
     * defaults gives "10 energy + 4/sec | 8s max | 12s cooldown". Abilities without a case return
     * "Passive".
     */
    public static String cost(Ability ability, int level) {
        return switch (ability) {
            case INTANGIBILITY_TOGGLE -> CharacterConfig.i("phasing.intangibility.activationCost") + " energy + " + tier(level, "drainPerSecond") + "/sec | " + tier(level, "durationSeconds") + "s max | " + tier(level, "cooldownSeconds") + "s cooldown";
            case PHASE_TOUCH -> CharacterConfig.i("phasing.phaseTouch.energyCost") + " energy | " + CharacterConfig.i("phasing.phaseTouch.durationSeconds") + "s max | " + CharacterConfig.i("phasing.phaseTouch.cooldownSeconds") + "s cooldown";
            case PHASE_DISRUPTION -> CharacterConfig.i("phasing.disruption.energyCost") + " energy | " + CharacterConfig.i("phasing.disruption.durationSeconds") + "s effect | " + CharacterConfig.i("phasing.disruption.cooldownSeconds") + "s cooldown";
            case AIR_WALK_TOGGLE -> CharacterConfig.i("phasing.airWalk.activationCost") + " energy + " + CharacterConfig.i("phasing.airWalk.drainPerSecond") + "/sec | " + CharacterConfig.i("phasing.airWalk.cooldownSeconds") + "s cooldown";
            case PHASE_REFLEX -> CharacterConfig.i("phasing.phaseReflex.energyCost") + " energy on dodge | " + CharacterConfig.i("phasing.phaseReflex.cooldownSeconds") + "s cooldown";
            default -> "Passive";
        };
    }
}
