/*
 * Builds the ModConfigSpec with a growth toggle, a class for legacy mutations, and per-class
 * weights and mastery caps. The static block fills the two EnumMaps with one entry per
 * classification, under "weights" and "masteryCaps" sections. Every read goes through value, so
 * the config is read on each call and defaults stand in until it is loaded.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumMap;
import java.util.concurrent.ThreadLocalRandom;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Settings for durable mutation classes and resulting mastery caps. */
public final class ClassificationConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue GROWTH;
    private static final ModConfigSpec.EnumValue<MutationClassification> LEGACY;
    /**
     * Weights range from 0 to 1,000,000, and caps range from 1 to 1,000.
     */
    private static final EnumMap<MutationClassification, ModConfigSpec.DoubleValue> WEIGHTS = new EnumMap<>(MutationClassification.class);
    private static final EnumMap<MutationClassification, ModConfigSpec.IntValue> CAPS = new EnumMap<>(MutationClassification.class);
    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        GROWTH = b.comment("Class raises the mastery ceiling only. False keeps classes as labels and uses the existing base mutation caps.").define("growthPotentialEnabled", true);
        LEGACY = b.comment("Assigned once to saved mutations without a class. XP and existing base mastery limits are preserved.").defineEnum("existingMutationClass", MutationClassification.BETA);
        b.comment("Relative weights for newly acquired mutations. Zero disables a class. If all are zero, Beta is used.").push("weights");
        for (MutationClassification c : MutationClassification.values()) WEIGHTS.put(c, b.defineInRange(c.id, c.defaultWeight, 0.0, 1_000_000.0));
        b.pop();
        b.comment("Mastery ceilings, always at least the existing base mutation cap (including Optic's ten levels). Omega remains finite in-game and is configurable.").push("masteryCaps");
        for (MutationClassification c : MutationClassification.values()) CAPS.put(c, b.defineInRange(c.id, c.defaultCap, 1, 1_000));
        b.pop();
        SPEC = b.build();
    }
    private static <T> T value(ModConfigSpec.ConfigValue<T> value) {
        // Reading before the config is loaded throws IllegalStateException; the declared default
        // is returned instead, so early calls still work.
        try { return value.get(); } catch (IllegalStateException ignored) { return value.getDefault(); }
    }
    static MutationClassification legacy() { return value(LEGACY); }
    static MutationClassification roll() {
        // Weights are indexed by ordinal, matching the order of values(), and the roll receives a
        // uniform number in [0, 1).
        double[] weights = new double[MutationClassification.values().length];
        for (MutationClassification c : MutationClassification.values()) weights[c.ordinal()] = value(WEIGHTS.get(c));
        return MutationClassification.roll(ThreadLocalRandom.current().nextDouble(), weights);
    }
    static int cap(Mutation mutation, MutationClassification classification) {
        // Phasing stays at its configured normal ceiling unless Omega growth is allowed for it.
        if (mutation == Mutation.PHASING) {
            // Phasing's normal ceiling is the smaller of its own maximum and
            // phasing.normalMaxLevel. Only Omega with allowOmega can grow past it.
            int normal = Math.min(mutation.maxLevel(), CharacterConfig.i("phasing.normalMaxLevel"));
            return classification == MutationClassification.OMEGA && CharacterConfig.b("phasing.allowOmega")
                    ? MutationClassification.masteryCap(normal, value(CAPS.get(classification)), value(GROWTH)) : normal;
        }
        // Elemental mutations stop at min(5, maxLevel) unless the class is Omega and
        // elemental.omegaGrowth is set. Example: an elemental mutation with maxLevel 8 and class
        // Beta caps at 5.
        if (ElementalSettings.elemental(mutation) && (classification != MutationClassification.OMEGA
                || !CharacterConfig.b("elemental.omegaGrowth"))) return Math.min(5, mutation.maxLevel());
        return MutationClassification.masteryCap(mutation.maxLevel(), value(CAPS.get(classification)), value(GROWTH));
    }
}
