/*
 * Holds the default tuning for each weather ability and turns it into config entries, then reads
 * the configured values back with global caps applied. define() must run while the config spec is
 * built: it puts each spec value into the shared map under the same key string used to define it.
 * The getters later look those keys up through CharacterConfig, so key() is the one naming rule
 * both sides depend on. The global limits under "weather." are caps applied when values are read,
 * not when they are defined.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WeatherSettings {

    /**
     * These are default values only. Duration is in seconds and damage becomes damageBudget; a
     * zero just means that ability has no such default, as with the tailwind's radius and range.
     */
    public record Profile(double damage, double radius, double range, double duration) {
    }

    /**
     * Only abilities in this map get per-ability config entries, so a getter called for any other
     * Ability looks up a key that was never defined.
     */
    private static final EnumMap<Ability, Profile> PROFILES = new EnumMap<>(Ability.class);

    static {
        PROFILES.put(Ability.WEATHER_WIND_PULSE, new Profile(4.0D, 4.0D, 10.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_RAZOR_GALE, new Profile(5.0D, 0.6D, 20.0D, 0.5D));
        PROFILES.put(Ability.WEATHER_RAINMAKER, new Profile(0.0D, 8.0D, 24.0D, 18.0D));
        PROFILES.put(Ability.WEATHER_TAILWIND, new Profile(0.0D, 0.0D, 0.0D, 7.0D));
        PROFILES.put(Ability.WEATHER_WIND_FLIGHT_TOGGLE, new Profile(0.0D, 0.0D, 0.0D, 0.0D));
        PROFILES.put(Ability.WEATHER_THUNDERBOLT, new Profile(7.0D, 1.0D, 24.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_FOG_SHROUD, new Profile(0.0D, 8.0D, 24.0D, 10.0D));
        PROFILES.put(Ability.WEATHER_UPDRAFT, new Profile(0.0D, 5.0D, 16.0D, 2.0D));
        PROFILES.put(Ability.WEATHER_SNOW_FLURRY, new Profile(2.0D, 5.0D, 12.0D, 4.0D));
        PROFILES.put(Ability.WEATHER_CYCLONE_SHIELD, new Profile(0.0D, 3.0D, 0.0D, 8.0D));
        PROFILES.put(Ability.WEATHER_CHAIN_LIGHTNING, new Profile(6.0D, 6.0D, 24.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_DOWNBURST, new Profile(8.0D, 4.0D, 18.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_PRESSURE_BIND, new Profile(6.0D, 2.0D, 16.0D, 3.0D));
        PROFILES.put(Ability.WEATHER_HAILSTORM, new Profile(10.0D, 7.0D, 24.0D, 8.0D));
        PROFILES.put(Ability.WEATHER_CLEAR_SKIES, new Profile(0.0D, 12.0D, 0.0D, 0.0D));
        PROFILES.put(Ability.WEATHER_TORNADO, new Profile(14.0D, 6.0D, 24.0D, 10.0D));
        PROFILES.put(Ability.WEATHER_THUNDERHEAD, new Profile(14.0D, 8.0D, 24.0D, 10.0D));
        PROFILES.put(Ability.WEATHER_BLIZZARD, new Profile(10.0D, 8.0D, 24.0D, 10.0D));
        PROFILES.put(Ability.WEATHER_FLASH_FLOOD, new Profile(3.0D, 6.0D, 16.0D, 3.0D));
        PROFILES.put(Ability.WEATHER_STORM_DASH, new Profile(4.0D, 2.0D, 8.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_HURRICANE_RING, new Profile(18.0D, 9.0D, 0.0D, 12.0D));
        PROFILES.put(Ability.WEATHER_SKYBREAKER, new Profile(14.0D, 3.5D, 32.0D, 1.0D));
        PROFILES.put(Ability.WEATHER_THERMAL_FRONT, new Profile(6.0D, 6.0D, 18.0D, 6.0D));
        PROFILES.put(Ability.WEATHER_JETSTREAM, new Profile(0.0D, 0.0D, 0.0D, 8.0D));
        PROFILES.put(Ability.WEATHER_OMEGA_TEMPEST, new Profile(22.0D, 16.0D, 32.0D, 16.0D));
    }

    /**
     * Matches on the name prefix rather than membership in PROFILES, so a WEATHER_ constant
     * missing from the map would still be reported as handled.
     */
    public static boolean handles(Ability ability) {
        return ability != null && ability.name().startsWith("WEATHER_");
    }

    public static boolean omegaOnly(Ability ability) {
        return ability == Ability.WEATHER_OMEGA_TEMPEST;
    }

    // Strips the "WEATHER_" prefix to build the config key
    private static String key(Ability ability, String value) {
        // The 8 is the length of "WEATHER_". For example, WEATHER_WIND_PULSE with "radius" gives
        // "weather.abilities.wind_pulse.radius".
        return "weather.abilities." + ability.name().substring(8).toLowerCase(Locale.ROOT) + "." + value;
    }

    static void define(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> config) {
        for (Map.Entry<Ability, Profile> entry : PROFILES.entrySet()) {
            Ability ability = entry.getKey();
            Profile profile = entry.getValue();
            // The unlock and energy defaults come from the Ability constant itself; unlock is
            // limited to 1–1000 and energy to 0–100000.
            config.put(key(ability, "unlock"), builder.defineInRange(key(ability, "unlock"), ability.unlock, 1, 1000));
            config.put(key(ability, "energy"), builder.defineInRange(key(ability, "energy"), ability.energy, 0, 100_000));
            // WEATHER_WIND_FLIGHT_TOGGLE is in PROFILES but has no case here, so it falls to the
            // default and gets a cooldown of 0.
            config.put(key(ability, "cooldownSeconds"), builder.defineInRange(key(ability, "cooldownSeconds"), switch (ability) {
                case WEATHER_WIND_PULSE -> 3;
                case WEATHER_RAZOR_GALE -> 5;
                case WEATHER_RAINMAKER -> 22;
                case WEATHER_TAILWIND -> 12;
                case WEATHER_THUNDERBOLT -> 7;
                case WEATHER_FOG_SHROUD -> 25;
                case WEATHER_UPDRAFT -> 12;
                case WEATHER_SNOW_FLURRY -> 15;
                case WEATHER_CYCLONE_SHIELD -> 17;
                case WEATHER_CHAIN_LIGHTNING -> 16;
                case WEATHER_DOWNBURST -> 17;
                case WEATHER_PRESSURE_BIND -> 18;
                case WEATHER_HAILSTORM -> 25;
                case WEATHER_CLEAR_SKIES -> 25;
                case WEATHER_TORNADO -> 35;
                case WEATHER_THUNDERHEAD -> 35;
                case WEATHER_BLIZZARD -> 32;
                case WEATHER_FLASH_FLOOD -> 26;
                case WEATHER_STORM_DASH -> 10;
                case WEATHER_HURRICANE_RING -> 55;
                case WEATHER_SKYBREAKER -> 42;
                case WEATHER_THERMAL_FRONT -> 26;
                case WEATHER_JETSTREAM -> 20;
                case WEATHER_OMEGA_TEMPEST -> 180;
                default -> 0;
            }, 0, 3600));
            // The budget may be set as high as 1000, but damage() caps it later at
            // weather.maxScaledDamage after any mastery scaling.
            config.put(key(ability, "damageBudget"), builder.defineInRange(key(ability, "damageBudget"), profile.damage, 0.0D, 1000.0D));
            config.put(key(ability, "radius"), builder.defineInRange(key(ability, "radius"), profile.radius, 0.0D, 64.0D));
            config.put(key(ability, "range"), builder.defineInRange(key(ability, "range"), profile.range, 0.0D, 64.0D));
            config.put(key(ability, "durationSeconds"), builder.defineInRange(key(ability, "durationSeconds"), profile.duration, 0.0D, 120.0D));
        }

        // These caps and flight/force tunables are shared by all weather abilities, so their keys
        // omit the "abilities." segment.
        number(builder, config, "maxRadius", 24.0D, 1.0D, 64.0D);
        number(builder, config, "maxRange", 48.0D, 1.0D, 128.0D);
        number(builder, config, "maxDurationSeconds", 40.0D, 1.0D, 120.0D);
        number(builder, config, "maxScaledDamage", 512.0D, 1.0D, 10_000.0D);
        number(builder, config, "windFlightEnergyPerSecond", 4.0D, 0.0D, 1000.0D);
        number(builder, config, "windFlightSpeed", 0.05D, 0.01D, 0.20D);
        number(builder, config, "jetstreamMultiplier", 2.2D, 1.0D, 5.0D);
        number(builder, config, "maxFlightSpeed", 0.18D, 0.01D, 0.50D);
        number(builder, config, "maximumForce", 0.80D, 0.05D, 2.0D);
        number(builder, config, "cycloneRangedReduction", 0.50D, 0.0D, 0.90D);
        number(builder, config, "wetLingerSeconds", 3.0D, 0.0D, 30.0D);
        number(builder, config, "floodWetSeconds", 8.0D, 0.0D, 30.0D);
        // Integer zone and target limits are defined directly, since number() only builds double
        // ranges.
        config.put("weather.maxZonesPerCaster", builder.defineInRange("weather.maxZonesPerCaster", 6, 1, 16));
        config.put("weather.maxZonesPerDimension", builder.defineInRange("weather.maxZonesPerDimension", 64, 1, 128));
        config.put("weather.maxTargetsPerZone", builder.defineInRange("weather.maxTargetsPerZone", 32, 1, 128));
        config.put("weather.chainTargets", builder.defineInRange("weather.chainTargets", 4, 1, 8));
        config.put("weather.scaleDamageWithMastery", builder.define("weather.scaleDamageWithMastery", true));
    }

    private static void number(ModConfigSpec.Builder builder, Map<String, ModConfigSpec.ConfigValue<?>> config, String name, double value, double minimum, double maximum) {
        String key = "weather." + name;
        config.put(key, builder.defineInRange(key, value, minimum, maximum));
    }

    /**
     * Use this for the integer entries (unlock, energy, cooldownSeconds) and value() for the
     * double ones.
     */
    public static int integer(Ability ability, String value) {
        return CharacterConfig.i(key(ability, value));
    }

    public static double value(Ability ability, String value) {
        return CharacterConfig.d(key(ability, value));
    }

    /**
     * When scaling is on, the budget is multiplied by CharacterRules.mutationGrowth with threshold
     * 5 and the configured factor; otherwise the scale is 1. The result is capped, so a budget of
     * 300 at scale 2 gives 600, which the default cap cuts to 512.
     */
    public static double damage(Ability ability, int mastery) {
        double scale = CharacterConfig.b("weather.scaleDamageWithMastery") ? CharacterRules.mutationGrowth(mastery, 5, CharacterConfig.d("progression.mutationScalingAboveFive")) : 1.0D;
        return Math.min(CharacterConfig.d("weather.maxScaledDamage"), value(ability, "damageBudget") * scale);
    }

    /**
     * Takes the smaller of the ability's radius and the global cap: the omega tempest's 16 stays
     * 16 under the default 24, while a configured 40 becomes 24.
     */
    public static double radius(Ability ability) {
        return Math.min(CharacterConfig.d("weather.maxRadius"), value(ability, "radius"));
    }

    /**
     * Clamped the same way against weather.maxRange; the skybreaker's default 32 stays under the
     * default cap of 48.
     */
    public static double range(Ability ability) {
        return Math.min(CharacterConfig.d("weather.maxRange"), value(ability, "range"));
    }

    /**
     * Converts seconds to ticks at 20 per second after capping. The razor gale's 0.5 s gives 10
     * ticks, the omega tempest's 16 s gives 320, and a configured 60 s is capped to 40 s, giving
     * 800.
     */
    public static int ticks(Ability ability) {
        return (int) Math.round(20.0D * Math.min(CharacterConfig.d("weather.maxDurationSeconds"), value(ability, "durationSeconds")));
    }
}
