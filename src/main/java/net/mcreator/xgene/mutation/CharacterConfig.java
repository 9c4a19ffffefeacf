/*
 * Builds one NeoForge config spec in a static initializer and keeps every defined entry in a map
 * keyed by its dotted path, so the rest of the mod reads settings by string instead of through
 * fields. The private integer, number and bool helpers each define an entry on the shared builder
 * and store the returned handle under the same path. Five settings classes add their own entries
 * to the same builder and map before the spec is built. Readers call d, i, b or strings, which
 * look up the path, read the live value, and fall back to the default until the config has loaded.
 */
package net.mcreator.xgene.mutation;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CharacterConfig {

    public static final ModConfigSpec SPEC;
    /**
     * Filled by the define helpers, the two list entries and the settings classes, and read only
     * through value. Keys are full dotted paths, so defining the same path twice replaces the
     * earlier handle.
     */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> VALUES = new HashMap<>();

    static {
        // Every entry, including those the settings classes add, must be defined on this builder
        // before build runs at the end of the block.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        integer(builder, "progression.maxGlobalLevel", 500, 1, 10000);
        integer(builder, "progression.statPointsPerLevel", 3, 0, 1000);
        integer(builder, "progression.maxMutationLevel", 5, 1, 1000);
        integer(builder, "progression.secondaryMutationMilestone", 5, 1, 1000);
        number(builder, "progression.mutationScalingAboveFive", 0.04D, 0D, 1D);
        number(builder, "progression.xpBase", 100D, 0D, 100000D);
        number(builder, "progression.xpLinear", 40D, 0D, 100000D);
        number(builder, "progression.xpQuadratic", 8D, 0D, 10000D);
        number(builder, "progression.combatXp", 2D, 0D, 10000D);
        number(builder, "progression.hostileKillXp", 25D, 0D, 10000D);
        number(builder, "progression.explorationXp", 35D, 0D, 10000D);

        // Health, stamina and energy default to a cap of 100 and the others to 50, so for example
        // attributeCaps.strength starts at 50.
        for (String stat : List.of("health", "stamina", "energy", "strength", "speed", "toughness")) {
            integer(builder, "attributeCaps." + stat, List.of("health", "stamina", "energy").contains(stat) ? 100 : 50, 0, 100000);
        }

        String[] bonusKeys = {
                "healthPerLevel", "strengthDamagePerLevel", "speedPercentagePerLevel",
                "toughnessArmorPerLevel", "toughnessArmorToughnessPerLevel",
                "staminaPerLevel", "energyPerLevel", "energyRegenerationPerLevel"
        };
        // Paired with bonusKeys by index. Both arrays must keep the same length and order, because
        // the loop runs over bonusKeys.length and a shorter defaults array would throw while the
        // class initializes.
        double[] bonusDefaults = {1D, 0.25D, 1.25D, 0.12D, 0.15D, 5D, 5D, 0.1D};
        for (int index = 0; index < bonusKeys.length; index++) {
            number(builder, "attributeBonuses." + bonusKeys[index], bonusDefaults[index], 0D, 10000D);
        }

        number(builder, "energy.baseMaxEnergy", 100D, 1D, 1000000D);
        number(builder, "energy.baseRegenerationPerSecond", 3D, 0D, 10000D);
        number(builder, "stamina.baseMaxStamina", 100D, 1D, 1000000D);
        number(builder, "stamina.baseRegenerationPerSecond", 5D, 0D, 10000D);
        number(builder, "stamina.regenerationDelaySeconds", 2D, 0D, 120D);
        integer(builder, "combatSkillCaps.handToHand", 10, 1, 10000);
        integer(builder, "combatSkillCaps.swordsmanship", 10, 1, 10000);
        integer(builder, "combatSkillCaps.archery", 10, 1, 10000);

        number(builder, "combat.extraLevelScaling", 0.05D, 0D, 1D);
        number(builder, "combat.minimumDodgeChance", 0.02D, 0D, 1D);
        number(builder, "combat.maximumDodgeChance", 0.65D, 0D, 0.95D);
        number(builder, "combat.dodgeBase", 0.05D, 0D, 1D);
        number(builder, "combat.dodgeSharedCoefficient", 0.045D, 0D, 1D);
        number(builder, "combat.dodgeDifferenceCoefficient", 0.055D, 0D, 1D);
        number(builder, "combat.speedDodgeLimit", 0.12D, 0D, 0.4D);
        number(builder, "combat.dodgeStaminaCost", 8D, 0D, 100000D);
        number(builder, "combat.behindDodgeMultiplier", 0.5D, 0D, 1D);
        number(builder, "combat.criticalChanceCap", 0.5D, 0D, 0.95D);
        number(builder, "combat.attackSpeedCap", 1D, 0D, 4D);
        bool(builder, "combat.enableSwordClashes", true);
        bool(builder, "combat.enableBossDodging", false);
        bool(builder, "combat.enableArcheryAimAssistPvP", true);
        bool(builder, "combat.enableCombatSkillXp", false);
        number(builder, "combat.clashBaseChance", 0.1D, 0D, 1D);
        number(builder, "combat.clashPerLevel", 0.025D, 0D, 1D);

        bool(builder, "books.enableCombatTrainingBooks", true);
        bool(builder, "books.allowCombatTrainingBookCrafting", false);
        String[] structures = {
                "simple_dungeon", "stronghold_library", "desert_pyramid",
                "woodland_mansion", "ancient_city", "end_city_treasure", "pillager_outpost"
        };
        // Paired with structures by index in the same way, so each structure name gets the chance
        // at the same position.
        double[] structureChances = {0.02D, 0.05D, 0.03D, 0.05D, 0.03D, 0.04D, 0.01D};
        for (int index = 0; index < structures.length; index++) {
            number(builder, "books." + structures[index], structureChances[index], 0D, 1D);
        }

        bool(builder, "superSpeed.enableStepAssist", true);
        bool(builder, "superSpeed.enableSpeedFocus", true);
        bool(builder, "superSpeed.automaticFocus", true);
        number(builder, "superSpeed.focusMaxMovementMultiplier", 4D, 1D, 35D);
        number(builder, "superSpeed.focusRadius", 24D, 1D, 64D);
        number(builder, "superSpeed.focusTimeScale", 0.25D, 0.05D, 1D);
        number(builder, "superSpeed.speedFocusMultiplier", 0.35D, 0.05D, 1D);
        number(builder, "superSpeed.maxStepHeight", 2D, 0.6D, 3D);
        number(builder, "superSpeed.minimumStepSpeed", 0.04D, 0D, 2D);
        // Step height defaults rise by 0.25 per level: level 1 gets 1.0 and level 5 gets 2.0,
        // which keeps every default inside the 0.6 to 3 range.
        for (int index = 1; index <= 5; index++) {
            number(builder, "superSpeed.stepHeightLevel" + index, 0.75D + 0.25D * index, 0.6D, 3D);
        }
        number(builder, "superSpeed.lightningThreshold", 0.12D, 0.01D, 4D);

        number(builder, "energyPowers.damageMultiplier", 1D, 0D, 100D);
        number(builder, "energyPowers.rangeMultiplier", 1D, 0.1D, 4D);
        number(builder, "energyPowers.costMultiplier", 1D, 0D, 10D);
        number(builder, "energyPowers.flightSpeed", 0.12D, 0.01D, 0.5D);
        bool(builder, "energyPowers.allowPvPAbsorption", true);

        double[] absorptionEfficiency = {0.40D, 0.55D, 0.65D, 0.80D, 0.95D};
        double[] absorptionKinetic = {0D, 0D, 0D, 0.25D, 0.40D};
        int[] absorptionCapacity = {100, 150, 200, 300, 400};
        // The loop runs from 1 to 5 and reads the arrays at index - 1. The intake default is 4 + 4
        // * index, so level 1 gets 8 and level 5 gets 24.
        for (int index = 1; index <= 5; index++) {
            number(builder, "absorption.efficiencyLevel" + index, absorptionEfficiency[index - 1], 0D, 0.99D);
            number(builder, "absorption.kineticLevel" + index, absorptionKinetic[index - 1], 0D, 0.9D);
            integer(builder, "absorption.capacityLevel" + index, absorptionCapacity[index - 1], 1, 1000000);
            number(builder, "absorption.intakeHpLevel" + index, 4 + index * 4D, 0D, 10000D);
        }
        number(builder, "absorption.conversionRate", 2D, 0D, 100D);
        integer(builder, "absorption.decayDelaySeconds", 60, 0, 86400);
        integer(builder, "absorption.decayIntervalSeconds", 10, 1, 86400);
        number(builder, "absorption.decayAmount", 1D, 0D, 10000D);
        number(builder, "absorption.drainRate", 5D, 0D, 1000D);
        integer(builder, "absorption.combinedUnlock", 5, 1, 1000);
        number(builder, "absorption.recycleCost", 20D, 1D, 100000D);
        number(builder, "absorption.recycleGain", 10D, 0D, 100000D);
        // List entries bypass the helpers and go straight into the map. An element is accepted
        // only if it is a String that ResourceLocation.tryParse can parse. An empty list is
        // allowed, and the list is read back through strings.
        VALUES.put("absorption.extraEnergyDamageTypes", builder.defineListAllowEmpty(
                "absorption.extraEnergyDamageTypes", List.of(),
                value -> value instanceof String text && ResourceLocation.tryParse(text) != null));

        VALUES.put("combat.extraSwords", builder.defineListAllowEmpty("combat.extraSwords", List.of(),
                value -> value instanceof String text && ResourceLocation.tryParse(text) != null));
        // Which abilities get a cost entry depends on enum declaration order. Every constant from
        // ENERGY_BOLT through AMPLIFIED_ENERGY_BLAST inclusive is included, so reordering Ability
        // changes the set of entries. The path uses the lowercase constant name and the default
        // comes from the ability's energy field.
        for (Ability ability : Ability.values()) {
            if (ability.ordinal() >= Ability.ENERGY_BOLT.ordinal() && ability.ordinal() <= Ability.AMPLIFIED_ENERGY_BLAST.ordinal()) {
                number(builder, "energyAbilityCosts." + ability.name().toLowerCase(Locale.ROOT),
                        ability.energy, 0D, 1000000D);
            }
        }
        String[] sustain = {"blade", "barrier", "flight", "empower", "overload"};
        // Sustain defaults are paired with the sustain names by index.
        int[] sustainEnergy = {3, 5, 6, 4, 8};
        for (int index = 0; index < sustain.length; index++) {
            integer(builder, "energySustainCosts." + sustain[index], sustainEnergy[index], 0, 1000000);
        }
        String[] absorbedAbilities = {"empower", "overload", "redirection", "discharge", "amplified"};
        // These int defaults widen to double because the entries are defined as numbers.
        int[] absorbedEnergy = {15, 50, 20, 40, 30};
        for (int index = 0; index < absorbedAbilities.length; index++) {
            number(builder, "absorbedAbilityCosts." + absorbedAbilities[index], absorbedEnergy[index], 0D, 1000000D);
        }
        integer(builder, "absorption.empowerStrengthRank", 1, 0, 5);
        integer(builder, "absorption.overloadStrengthRank", 2, 0, 5);
        integer(builder, "absorption.overloadSpeedRank", 2, 0, 5);
        integer(builder, "absorption.overloadResistanceRank", 1, 0, 4);
        bool(builder, "shields.stopBeams", true);
        bool(builder, "shields.stopProjectiles", true);

        bool(builder, "magnetism.disruptWeakerPsychics", true);
        number(builder, "magnetism.psychicMasteryRatio", 1D, 0.1D, 10D);
        bool(builder, "speedCombat.waterRunning", true);
        number(builder, "speedCombat.chargePerBlock", 1D, 0D, 100D);
        number(builder, "speedCombat.chargePerTickLimit", 4D, 0.1D, 100D);
        number(builder, "speedCombat.minimumRunningDistance", 0.12D, 0.01D, 2D);
        number(builder, "speedCombat.dischargeDamage", 7D, 0D, 100D);
        number(builder, "speedCombat.dischargeRadius", 6D, 1D, 12D);
        number(builder, "speedCombat.tornadoDamage", 10D, 0D, 100D);
        number(builder, "speedCombat.tornadoRadius", 2.4D, 1D, 6D);
        integer(builder, "speedCombat.tornadoTicks", 80, 20, 200);
        number(builder, "speedCombat.tornadoRange", 32D, 8D, 64D);
        number(builder, "speedCombat.tornadoSpeed", 0.4D, 0.1D, 1D);
        number(builder, "speedCombat.vortexDamage", 12D, 0D, 100D);
        number(builder, "speedCombat.vortexRadius", 5D, 2D, 8D);
        integer(builder, "speedCombat.vortexTicks", 120, 20, 240);
        number(builder, "speedCombat.vortexRange", 16D, 4D, 32D);

        number(builder, "opticCombat.burstDamage", 8D, 0D, 1000D);
        number(builder, "opticCombat.masteredBurstDamage", 12D, 0D, 1000D);
        number(builder, "opticCombat.continuousDamage", 6D, 0D, 1000D);
        number(builder, "opticCombat.masteredContinuousDamage", 8D, 0D, 1000D);
        number(builder, "opticCombat.chargedDamage", 20D, 0D, 1000D);
        number(builder, "opticCombat.masteredChargedDamage", 30D, 0D, 1000D);
        number(builder, "opticCombat.maximumDamage", 128D, 1D, 10000D);
        bool(builder, "opticCombat.ricochet", true);
        integer(builder, "opticCombat.chainTargets", 8, 1, 8);
        number(builder, "opticCombat.chainRadius", 2D, 0.5D, 4D);
        number(builder, "opticCombat.chainRetention", 0.8D, 0.1D, 1D);
        bool(builder, "opticCombat.blockDamage", true);
        bool(builder, "opticCombat.blockDrops", true);

        // These calls share the builder and the VALUES map, so their paths are readable through
        // the same getters. They must stay before build.
        WeatherSettings.define(builder, VALUES);
        ElementalSettings.define(builder, VALUES);
        MagneticSettings.define(builder, VALUES);
        MagneticMaterialSettings.define(builder, VALUES);
        PhasingSettings.define(builder, VALUES);

        // SPEC is assigned last; once build has run, no further entries can be added.
        SPEC = builder.build();
    }

    /**
     * Defines an int entry limited to min..max with the given default, and records its handle
     * under the path that readers will use.
     */
    private static void integer(ModConfigSpec.Builder builder, String path, int defaultValue, int min, int max) {
        VALUES.put(path, builder.defineInRange(path, defaultValue, min, max));
    }

    /**
     * The double counterpart of integer: it defines a ranged decimal entry and records the handle
     * under the same path.
     */
    private static void number(ModConfigSpec.Builder builder, String path, double defaultValue, double min, double max) {
        VALUES.put(path, builder.defineInRange(path, defaultValue, min, max));
    }

    /**
     * Boolean entries have no range; only the default is given.
     */
    private static void bool(ModConfigSpec.Builder builder, String path, boolean defaultValue) {
        VALUES.put(path, builder.define(path, defaultValue));
    }

    /**
     * Shared by all readers. requireNonNull uses the path as its message, so asking for a path
     * that was never defined throws and names the missing key.
     */
    private static Object value(String path) {
        ModConfigSpec.ConfigValue<?> value = Objects.requireNonNull(VALUES.get(path), path);
        try {
            return value.get();
        } catch (IllegalStateException beforeLoad) {
            // The config is not loaded yet, so fall back to the default value.
            return value.getDefault();
        }
    }

    /**
     * Casting to Number lets integer entries be read as doubles as well.
     */
    public static double d(String path) {
        return ((Number) value(path)).doubleValue();
    }

    /**
     * intValue truncates toward zero when the entry holds a double, so i on a decimal entry such
     * as combat.dodgeBase gives 0.
     */
    public static int i(String path) {
        return ((Number) value(path)).intValue();
    }

    /**
     * Throws ClassCastException if the path holds anything other than a Boolean.
     */
    public static boolean b(String path) {
        return (Boolean) value(path);
    }

    @SuppressWarnings("unchecked")
    public static List<? extends String> strings(String path) {
        return (List<? extends String>) value(path);
    }
}
