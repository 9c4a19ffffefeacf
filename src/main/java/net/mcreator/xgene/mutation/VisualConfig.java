/*
 * Declares the client-side visual settings as one NeoForge config spec: HUD, magnetism, weather,
 * body lightning, combat effects, elemental effects and storm eye placement. Every entry is
 * defined on a single builder in the static initializer, and SPEC is built only after all of them.
 * Dotted keys become nested sections, so "hud.showLoadout" lives under a hud table. Each public
 * handle reads its entry from SPEC once that spec has been registered and loaded; numeric entries
 * carry the default first, then the accepted minimum and maximum.
 */
package net.mcreator.xgene.mutation;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client visual and HUD settings. */
public final class VisualConfig {
    public enum ReservesVisibility { AUTO, SHOWN, HIDDEN }

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue LOADOUT_HUD, MAGNETIC, MAGNETIC_VORTEX;
    public static final ModConfigSpec.EnumValue<ReservesVisibility> RESERVES_HUD;
    public static final ModConfigSpec.DoubleValue HUD_OPACITY, WEATHER_EYE_Y, WEATHER_EYE_WIDTH,
            WEATHER_EYE_HEIGHT, WEATHER_EYE_SPACING;
    public static final ModConfigSpec.BooleanValue ELEMENTAL;
    public static final ModConfigSpec.DoubleValue ELEMENTAL_DENSITY, ELEMENTAL_FLASH;
    public static final ModConfigSpec.IntValue ELEMENTAL_PARTICLES, ELEMENTAL_DISTANCE,
            ELEMENTAL_COMPLEXITY,
            MAGNETIC_POLE_LINES, MAGNETIC_PULSES, MAGNETIC_PARTICLES, MAGNETIC_DISTANCE;
    public static final ModConfigSpec.BooleanValue WEATHER, WIND_RIBBONS, LIGHTNING, TRAILS, DYNAMIC_LIGHTING, EMISSIVE;
    public static final ModConfigSpec.DoubleValue WEATHER_DENSITY, DENSITY, GLOW, LIFETIME;
    public static final ModConfigSpec.IntValue WIND_SEGMENTS, WEATHER_PARTICLES, WEATHER_DISTANCE,
            CONTROL_SCHEMA, SEGMENTS, DISTANCE, BLOOD_COLOR, DODGE_COLOR, SPARK_COLOR, PARTICLES;

    static {
        // All definitions must happen on this builder before build; anything defined afterwards
        // would not be part of SPEC.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        LOADOUT_HUD = builder.define("hud.showLoadout", true);
        RESERVES_HUD = builder.comment("Reserves visibility. AUTO shows it for Energy Manipulation or Energy Absorption.")
                .defineEnum("hud.reservesVisibility", ReservesVisibility.AUTO);
        // The lower bound of .05 keeps the frames from ever reaching zero opacity.
        HUD_OPACITY = builder.comment("Opacity of retro HUD frames; text stays readable.").defineInRange("hud.panelOpacity", .27, .05, 1);
        MAGNETIC = builder.define("magnetism.enabled", true);
        MAGNETIC_POLE_LINES = builder.defineInRange("magnetism.poleLines", 16, 8, 24);
        MAGNETIC_PULSES = builder.defineInRange("magnetism.downwardPulses", 3, 1, 5);
        MAGNETIC_VORTEX = builder.define("magnetism.innerVortex", true);
        // A lower bound of 0 permits a cap of zero.
        MAGNETIC_PARTICLES = builder.defineInRange("magnetism.maxParticlesPerTick", 48, 0, 128);
        MAGNETIC_DISTANCE = builder.defineInRange("magnetism.renderDistance", 80, 16, 128);
        WEATHER = builder.define("weather.enabled", true);
        WIND_RIBBONS = builder.define("weather.windRibbons", true);
        WIND_SEGMENTS = builder.defineInRange("weather.windRibbonSegments", 64, 24, 96);
        WEATHER_DENSITY = builder.defineInRange("weather.particleDensity", 1.0, 0.0, 2.0);
        WEATHER_PARTICLES = builder.defineInRange("weather.maxParticlesPerTick", 96, 0, 256);
        WEATHER_DISTANCE = builder.defineInRange("weather.renderDistance", 64, 16, 96);
        // This is a bare integer from 0 to 100 with default 0; the builder carries no comment for
        // it.
        CONTROL_SCHEMA = builder.defineInRange("controls.schema", 0, 0, 100);
        LIGHTNING = builder.define("bodyLightning.enabled", true);
        TRAILS = builder.define("bodyLightning.enableTrail", true);
        DYNAMIC_LIGHTING = builder.comment("Use the mod's client block-light overlay. This is ordinary uncolored environmental light, not colored illumination.")
                .define("bodyLightning.environmentalLight", true);
        EMISSIVE = builder.define("bodyLightning.emissive", true);
        DENSITY = builder.defineInRange("bodyLightning.density", 1.0, 0.0, 2.0);
        GLOW = builder.defineInRange("bodyLightning.glow", .7, 0, 2);
        // The default equals the upper bound of .45, so this value can only be lowered, down to
        // .15.
        LIFETIME = builder.defineInRange("bodyLightning.maximumTrailLifetimeSeconds", .45, .15, .45);
        SEGMENTS = builder.defineInRange("bodyLightning.maxSegmentsPerPlayer", 24, 0, 48);
        DISTANCE = builder.defineInRange("bodyLightning.renderDistance", 48, 8, 96);
        // Colours are plain ints limited to 0..0xFFFFFF, so no value can carry bits above the low
        // 24.
        BLOOD_COLOR = builder.defineInRange("combat.bloodColor", 0x731825, 0, 0xFFFFFF);
        DODGE_COLOR = builder.defineInRange("combat.dodgeColor", 0xDCE5EA, 0, 0xFFFFFF);
        SPARK_COLOR = builder.defineInRange("combat.sparkColor", 0xFFF0BA, 0, 0xFFFFFF);
        PARTICLES = builder.defineInRange("combat.particleCount", 8, 0, 32);
        ELEMENTAL = builder.define("elemental.enabled", true);
        ELEMENTAL_DENSITY = builder.defineInRange("elemental.particleDensity", 1.0, 0.0, 2.0);
        ELEMENTAL_FLASH = builder.defineInRange("elemental.flashIntensity", .7, 0, 1);
        ELEMENTAL_PARTICLES = builder.defineInRange("elemental.maxParticlesPerTick", 96, 0, 256);
        ELEMENTAL_DISTANCE = builder.defineInRange("elemental.renderDistance", 64, 16, 96);
        ELEMENTAL_COMPLEXITY = builder.defineInRange("elemental.geometrySegments", 24, 12, 48);
        // These four ranges and defaults match the clamps and DEFAULT in WeatherEyeSettings, so a
        // configured style passes clean unchanged.
        WEATHER_EYE_Y = builder.comment("Your Storm eye offset in skin pixels: positive raises the glow; negative lowers it. Synced to other players.")
                .defineInRange("weather.eyes.verticalOffsetPixels", 0.0, -4.0, 4.0);
        WEATHER_EYE_WIDTH = builder.defineInRange("weather.eyes.widthPixels", 1.76, .25, 4);
        WEATHER_EYE_HEIGHT = builder.defineInRange("weather.eyes.heightPixels", .96, .25, 4);
        WEATHER_EYE_SPACING = builder.comment("Distance between eye centers in skin pixels.")
                .defineInRange("weather.eyes.spacingPixels", 4.16, 0, 6);
        // Built last, after every handle above has been assigned.
        SPEC = builder.build();
    }
}
