/*
 * Holds the default numbers for each magnetism ability and registers them, plus shared limits, as
 * config entries under "magnetism.". It also resolves an ability's effective values at runtime.
 * define must run on a config builder first; it puts each entry into the out map under the same
 * path string it registers. The lookups later read those entries back through CharacterConfig by
 * building the same strings. The derived helpers (damage, radius, range, ticks, tier helpers)
 * clamp the raw values against the global max* entries. They also scale some values by mastery
 * level.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/** All tunable magnetism numbers. */
public final class MagneticSettings
{
    /**
     * Defaults for one ability. cooldown feeds "cooldownSeconds", damage feeds "damageBudget",
     * seconds feeds "durationSeconds", and radius, range and material keep their own names.
     */
    public record Profile(int cooldown, double damage, double radius, double range, double seconds, int material) { }
    /**
     * EnumMap iterates in Ability declaration order, so define registers ability entries in that
     * order regardless of the put order below. An ability with no row here gets no ability config
     * entries at all.
     */
    private static final EnumMap<Ability, Profile> PROFILES = new EnumMap<>(Ability.class);

    static
    {
        //              cooldown damage radius range seconds material
        put(Ability.ATTRACT,                 5, 0.0, 8.0, 8.0, 0.0, 0);
        put(Ability.REPEL,                   8, 0.0, 8.0, 8.0, 0.0, 0);
        put(Ability.MAGNETIC_PULL,          10, 0.0, 0.0,12.0, 0.0, 0);
        put(Ability.METAL,                   2, 6.0, 0.0,18.0, 0.0, 1);
        put(Ability.METAL_RUBBLE,            4, 3.0, 0.0, 8.0, 0.0, 1);
        put(Ability.MAGNETIC_PULSE,         30, 7.0, 8.0, 8.0, 0.0, 0);
        put(Ability.MAGNETIC_FIELD_TOGGLE,   0, 0.0, 3.0, 0.0, 0.0, 0);
        put(Ability.MAG_METAL_SENSE,         0, 0.0,12.0,12.0, 0.0, 0);
        put(Ability.MAG_WEAPON_TUG,         10, 0.0, 0.0,12.0, 2.0, 0);
        put(Ability.MAG_PARRY,              12, 0.0, 2.5, 0.0, 1.5, 0);
        put(Ability.MAG_SENSING_PULSE,      14, 0.0, 0.0,24.0, 5.0, 0);
        put(Ability.MAG_ORBIT,              18, 3.0, 2.1,20.0,10.0, 1);
        put(Ability.MAG_SNARE,              20, 3.0, 0.0,14.0, 2.0, 0);
        put(Ability.MAG_SCAFFOLD,           18, 0.0, 0.0, 8.0, 8.0, 1);
        put(Ability.MAG_RAILGUN,            20,10.0, 0.0,28.0, 0.0, 2);
        put(Ability.MAG_AEGIS,              22, 0.0, 0.0, 0.0, 4.0, 0);
        put(Ability.MAG_IRON_GRASP,         18, 0.0, 0.0,16.0, 4.0, 0);
        put(Ability.MAG_FORGE,              14, 8.0, 0.0,28.0, 2.0, 2);
        put(Ability.MAG_EMP,                50, 0.0,16.0, 0.0, 4.0, 0);
        put(Ability.MAG_DOMINION,           45, 6.0,12.0,12.0, 4.0, 0);
        put(Ability.MAG_FORTRESS,           40, 4.0, 2.0,28.0,12.0, 6);
        put(Ability.MAG_POLAR_REVERSAL,     24, 6.0, 8.0, 8.0, 2.0, 0);
        put(Ability.MAG_EM_PERCEPTION,       0, 0.0,32.0,32.0, 0.0, 0);
        put(Ability.MAG_FERROUS_CIRCULATION,35, 6.0, 0.0,12.0, 3.0, 0);
        put(Ability.MAG_LOCKDOWN,           80, 0.0,26.0, 0.0, 8.0, 0);
        put(Ability.MAG_MAELSTROM,          90,20.0,18.0,18.0,12.0, 0);
        put(Ability.MAG_CATACLYSM,         240,28.0,40.0,40.0,15.0, 0);
        put(Ability.MAG_HEMIC_INTERFERENCE, 30, 5.0, 0.0,12.0, 3.0, 0);
        put(Ability.MAG_VASCULAR_GRASP,     45, 8.0, 0.0,14.0, 3.0, 0);
        put(Ability.MAG_CRIMSON_DOMINION,   90,12.0,18.0,18.0, 5.0, 0);
    }

    /**
     * Replaces any earlier row for the same ability, so a duplicate put keeps only the last one.
     */
    private static void put(Ability ability, int cooldown, double damage, double radius, double range, double seconds, int material)
    { PROFILES.put(ability, new Profile(cooldown, damage, radius, range, seconds, material)); }

    /** True for abilities whose name starts with "MAG_". */
    public static boolean handles(Ability ability) { return ability != null && ability.name().startsWith("MAG_"); }
    /**
     * Differs from handles: METAL, ATTRACT and the other abilities without the prefix are
     * configured, and a MAG_ ability missing from PROFILES would be handled but not configured.
     */
    public static boolean configured(Ability ability) { return ability != null && PROFILES.containsKey(ability); }
    /**
     * A fixed list of six abilities; adding an omega-only ability means editing this expression as
     * well as PROFILES.
     */
    public static boolean omegaOnly(Ability ability)
    {
        return ability == Ability.MAG_CRIMSON_DOMINION || ability == Ability.MAG_EM_PERCEPTION
            || ability == Ability.MAG_FERROUS_CIRCULATION || ability == Ability.MAG_LOCKDOWN
            || ability == Ability.MAG_MAELSTROM || ability == Ability.MAG_CATACLYSM;
    }
    /**
     * Builds paths like "magnetism.abilities.mag_orbit.radius". Locale.ROOT keeps the lower-casing
     * stable under locales such as Turkish, where a default-locale lowercase of "I" would change
     * the key.
     */
    private static String key(Ability ability, String leaf) { return "magnetism.abilities." + ability.name().toLowerCase(Locale.ROOT) + "." + leaf; }

    /**
     * The ability's own unlock and energy fields supply the unlock and energy defaults. Every
     * other per-ability default comes from its Profile row. Each entry is bounded, for example
     * material to 0..6 and range to 0..96.
     */
    static void define(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> out)
    {
        for (var entry : PROFILES.entrySet())
        {
            var ability = entry.getKey(); var profile = entry.getValue();
            out.put(key(ability, "unlock"), builder.defineInRange(key(ability, "unlock"), ability.unlock, 1, 1000));
            out.put(key(ability, "energy"), builder.defineInRange(key(ability, "energy"), ability.energy, 0, 100_000));
            out.put(key(ability, "cooldownSeconds"), builder.defineInRange(key(ability, "cooldownSeconds"), profile.cooldown, 0, 3600));
            out.put(key(ability, "damageBudget"), builder.defineInRange(key(ability, "damageBudget"), profile.damage, 0, 1000));
            out.put(key(ability, "radius"), builder.defineInRange(key(ability, "radius"), profile.radius, 0, 64));
            out.put(key(ability, "range"), builder.defineInRange(key(ability, "range"), profile.range, 0, 96));
            out.put(key(ability, "durationSeconds"), builder.defineInRange(key(ability, "durationSeconds"), profile.seconds, 0, 120));
            out.put(key(ability, "material"), builder.defineInRange(key(ability, "material"), profile.material, 0, 6));
        }
        // The combat.* entries are the values that integer and value actually return for METAL,
        // METAL_RUBBLE, MAG_FORGE and MAG_FORTRESS in place of their per-ability entries.
        integer(builder, out, "combat.rodEnergy", 15, 0, 1000); integer(builder, out, "combat.rodCooldown", 2, 0, 3600);
        integer(builder, out, "combat.rubbleCooldown", 4, 0, 3600); integer(builder, out, "combat.compressionEnergy", 30, 0, 1000);
        integer(builder, out, "combat.compressionCooldown", 14, 0, 3600); integer(builder, out, "combat.arsenalCooldown", 40, 0, 3600);
        number(builder, out, "combat.compressionDamage", 8, 0, 1000); number(builder, out, "combat.compressionChargedDamage", 12, 0, 1000);
        number(builder, out, "combat.compressionChargeSeconds", 2, 0.1, 10); number(builder, out, "combat.compressionRange", 28, 1, 96);
        number(builder, out, "combat.arsenalDamage", 4, 0, 1000); number(builder, out, "combat.arsenalDurationSeconds", 12, 1, 120); number(builder, out, "combat.arsenalRange", 28, 1, 96);
        // Global caps applied by damage, radius, range, controlRange, senseRange and ticks after
        // the per-ability value is read.
        number(builder, out, "maxRange", 64, 1, 128); number(builder, out, "maxRadius", 48, 1, 64); number(builder, out, "maxDamageBudget", 512, 1, 10_000);
        number(builder, out, "maxDurationSeconds", 30, 1, 120); number(builder, out, "control.maxForce", 0.80, 0.05, 2.0);
        number(builder, out, "control.bossResistance", 0.90, 0.0, 1.0); number(builder, out, "control.knockbackWeight", 0.65, 0.0, 2.0);
        number(builder, out, "control.strengthWeight", 0.08, 0.0, 1.0); number(builder, out, "control.resistThreshold", 0.88, 0.1, 1.0);
        number(builder, out, "control.contestEnergyWeight", 0.05, 0.0, 1.0);
        number(builder, out, "conductiveEfficiency", 0.65, 0.0, 1.0);
        number(builder, out, "railgun.secondTargetMultiplier", 0.60, 0, 1); number(builder, out, "railgun.materialBonus", 2, 0, 100);
        number(builder, out, "aegis.reduction", 0.60, 0, 0.95); number(builder, out, "grasp.energyPerSecond", 4, 0, 1000);
        number(builder, out, "weaponTug.attackRecoveryReduction", .20, 0, .80);
        number(builder, out, "construct.health", 12, 1, 1000); number(builder, out, "construct.maxHealth", 36, 1, 1000);
        number(builder, out, "cataclysm.chargeSeconds", 3, 1, 10); number(builder, out, "field.flightSpeed", .05, .01, .20);
        number(builder, out, "field.maxFlightSpeed", .08, .01, .30); number(builder, out, "sense.level1Radius", 12, 1, 64);
        number(builder, out, "sense.level5Radius", 16, 1, 64); number(builder, out, "sense.level20Radius", 24, 1, 64);
        number(builder, out, "sense.level50Radius", 32, 1, 64); number(builder, out, "sense.level100Radius", 48, 1, 64);
        integer(builder, out, "field.upkeepLevel5", 8, 0, 1000); integer(builder, out, "field.upkeepLevel20", 7, 0, 1000);
        integer(builder, out, "field.upkeepLevel50", 5, 0, 1000); integer(builder, out, "field.upkeepLevel100", 3, 0, 1000);
        integer(builder, out, "maxTargets", 32, 1, 128); integer(builder, out, "maxObjects", 16, 1, 64); integer(builder, out, "maxZonesPerCaster", 2, 1, 8);
        integer(builder, out, "maxZonesPerDimension", 32, 1, 64); integer(builder, out, "maxControlledTargets", 5, 1, 8);
        integer(builder, out, "construct.maxPerCaster", 4, 1, 8); integer(builder, out, "construct.maxPerDimension", 64, 1, 128);
        integer(builder, out, "construct.maxBlocks", 96, 9, 256); integer(builder, out, "sense.blockChecksPerTick", 96, 8, 512);
        integer(builder, out, "sense.maxEntities", 64, 1, 128); integer(builder, out, "sense.maxBlocks", 32, 1, 96);
        integer(builder, out, "perception.parryBonusTicks", 6, 0, 30);
        integer(builder, out, "integration.maxMachinesPerPulse", 256, 1, 512);
        bool(builder, out, "scaleDamageWithMastery", true); bool(builder, out, "field.masteryEfficiency", true);
        bool(builder, out, "allowConductiveMetals", true); bool(builder, out, "integration.forgeEnergyEquipment", true);
        bool(builder, out, "integration.machineTickSuppression", false);
    }
    /**
     * number, integer and bool prefix the leaf with "magnetism." so the stored path is the full
     * key that the lookups pass to CharacterConfig.
     */
    private static void number(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> out, String leaf, double value, double min, double max)
    { String path = "magnetism." + leaf; out.put(path, builder.defineInRange(path, value, min, max)); }
    private static void integer(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> out, String leaf, int value, int min, int max)
    { String path = "magnetism." + leaf; out.put(path, builder.defineInRange(path, value, min, max)); }
    private static void bool(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> out, String leaf, boolean value)
    { String path = "magnetism." + leaf; out.put(path, builder.define(path, value)); }

    /**
     * Reads an integer ability entry by leaf. For the listed ability and leaf pairs it returns the
     * combat.* entry instead, so the per-ability entry that define registers for that pair is
     * never read here. For example, METAL with "cooldownSeconds" yields
     * magnetism.combat.rodCooldown, default 2.
     */
    public static int integer(Ability ability, String leaf)
    {
        if (leaf.equals("energy"))
        {
            if (ability == Ability.METAL) return CharacterConfig.i("magnetism.combat.rodEnergy");
            if (ability == Ability.MAG_FORGE) return CharacterConfig.i("magnetism.combat.compressionEnergy");
        }
        if (leaf.equals("cooldownSeconds"))
        {
            if (ability == Ability.METAL) return CharacterConfig.i("magnetism.combat.rodCooldown");
            if (ability == Ability.METAL_RUBBLE) return CharacterConfig.i("magnetism.combat.rubbleCooldown");
            if (ability == Ability.MAG_FORGE) return CharacterConfig.i("magnetism.combat.compressionCooldown");
            if (ability == Ability.MAG_FORTRESS) return CharacterConfig.i("magnetism.combat.arsenalCooldown");
        }
        return CharacterConfig.i(key(ability, leaf));
    }

    /**
     * Double counterpart of integer. MAG_FORGE and MAG_FORTRESS take damage, range and duration
     * from the combat.* entries; their radius and every other ability come from the per-ability
     * key.
     */
    public static double value(Ability ability, String leaf)
    {
        if (ability == Ability.MAG_FORGE)
        {
            if (leaf.equals("damageBudget")) return CharacterConfig.d("magnetism.combat.compressionDamage");
            if (leaf.equals("range")) return CharacterConfig.d("magnetism.combat.compressionRange");
            if (leaf.equals("durationSeconds")) return CharacterConfig.d("magnetism.combat.compressionChargeSeconds");
        }
        if (ability == Ability.MAG_FORTRESS)
        {
            if (leaf.equals("damageBudget")) return CharacterConfig.d("magnetism.combat.arsenalDamage");
            if (leaf.equals("range")) return CharacterConfig.d("magnetism.combat.arsenalRange");
            if (leaf.equals("durationSeconds")) return CharacterConfig.d("magnetism.combat.arsenalDurationSeconds");
        }
        return CharacterConfig.d(key(ability, leaf));
    }
    /**
     * Multiplier that stays 1.0 up to level 5 and then grows linearly with
     * progression.mutationScalingAboveFive. For example, with that setting at 0.1, level 10 gives
     * 1.0 + 5 × 0.1 = 1.5. Turning off scaleDamageWithMastery pins it to 1.0 at any level.
     */
    public static double growth(int level) { return CharacterConfig.b("magnetism.scaleDamageWithMastery")
        ? 1.0 + Math.max(0, level - 5) * CharacterConfig.d("progression.mutationScalingAboveFive") : 1.0; }
    /**
     * Scaled damage capped by maxDamageBudget. MAG_RAILGUN's default 10 at growth 1.5 gives 15,
     * well below the default cap of 512.
     */
    public static double damage(Ability ability, int level) { return Math.min(CharacterConfig.d("magnetism.maxDamageBudget"), value(ability, "damageBudget") * growth(level)); }
    public static double radius(Ability ability) { return Math.min(CharacterConfig.d("magnetism.maxRadius"), value(ability, "radius")); }
    public static double range(Ability ability) { return Math.min(CharacterConfig.d("magnetism.maxRange"), value(ability, "range")); }
    /**
     * Scales a caller-supplied base range by up to 65% between levels 5 and 100, then caps it at
     * maxRange. With base 12, level 5 or below gives 12, level 100 or above gives 12 × 1.65 =
     * 19.8, and level 52.5 would give half the bonus.
     */
    public static double controlRange(int level, double base) { return Math.min(CharacterConfig.d("magnetism.maxRange"), base * (1 + Math.min(95, Math.max(0, level - 5)) / 95.0 * 0.65)); }
    /**
     * Converts seconds to 20-per-second ticks after capping at maxDurationSeconds, with a floor of
     * 1. MAG_WEAPON_TUG's 2.0 s gives 40 ticks, and abilities with 0 seconds still get 1 tick.
     */
    public static int ticks(Ability ability) { return Math.max(1, (int) Math.round(20 * Math.min(CharacterConfig.d("magnetism.maxDurationSeconds"), value(ability, "durationSeconds")))); }
    /**
     * Picks the upkeep tier at or below the level; for example, level 30 reads upkeepLevel20,
     * default 7. Levels under 5 also use upkeepLevel5, which is the only entry read when
     * masteryEfficiency is off.
     */
    public static int fieldUpkeep(int level)
    {
        if (!CharacterConfig.b("magnetism.field.masteryEfficiency")) return CharacterConfig.i("magnetism.field.upkeepLevel5");
        return CharacterConfig.i("magnetism.field.upkeepLevel" + (level >= 100 ? 100 : level >= 50 ? 50 : level >= 20 ? 20 : 5));
    }
    /**
     * Tier count capped by maxControlledTargets; for example, level 40 gives 3 and level 10 gives
     * 1.
     */
    public static int controls(int level) { return Math.min(CharacterConfig.i("magnetism.maxControlledTargets"), level >= 100 ? 5 : level >= 50 ? 4 : level >= 35 ? 3 : 1); }
    /**
     * Level 25 gives 2 constructs, capped by construct.maxPerCaster, default 4.
     */
    public static int constructs(int level) { return Math.min(CharacterConfig.i("magnetism.construct.maxPerCaster"), level >= 100 ? 4 : level >= 50 ? 3 : level >= 20 ? 2 : 1); }
    /**
     * Level 60 selects level50Radius, default 32. The result is then capped by maxRange, so
     * lowering maxRange also shrinks the sensing radius.
     */
    public static double senseRange(int level)
    {
        String tier = level >= 100 ? "level100Radius" : level >= 50 ? "level50Radius" : level >= 20 ? "level20Radius" : level >= 5 ? "level5Radius" : "level1Radius";
        return Math.min(CharacterConfig.d("magnetism.maxRange"), CharacterConfig.d("magnetism.sense." + tier));
    }
}
