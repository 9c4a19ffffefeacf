/*
 * Declares every magnetism.materials setting on a NeoForge ModConfigSpec builder and reads them
 * back by short name. define registers each entry through the number, integer and bool helpers,
 * which store the created ConfigValue in the caller's map under the same full key they give the
 * builder, so the map and the config file share one path per setting. The value, integer and
 * enabled readers add the same prefix with key() and pass the result to CharacterConfig, so any
 * name read must match one defined here.
 */
package net.mcreator.xgene.mutation;

import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

final class MagneticMaterialSettings {
   private MagneticMaterialSettings() {}

   /**
    * Each call pairs a default with an inclusive min and max that the builder checks stored values
    * against. Dotted names such as costs.rod become nested sections because ModConfigSpec splits
    * paths on dots.
    */
   static void define(ModConfigSpec.Builder build, Map<String, ModConfigSpec.ConfigValue<?>> values) {
      number(build, values, "reserveCapacity", 18.0, 6.0, 128.0);
      number(build, values, "costs.rod", 1.0, 0.0, 18.0);
      number(build, values, "costs.rubble", 1.0, 0.0, 18.0);
      number(build, values, "costs.railgun", 2.0, 0.0, 18.0);
      number(build, values, "costs.orbit", 1.0, 0.0, 18.0);
      number(build, values, "costs.fortress", 6.0, 0.0, 18.0);
      number(build, values, "mass.nugget", 0.11, 0.001, 64.0);
      number(build, values, "mass.scrap", 0.25, 0.001, 64.0);
      number(build, values, "mass.plate", 0.75, 0.001, 64.0);
      number(build, values, "mass.ingot", 1.0, 0.001, 64.0);
      number(build, values, "mass.raw", 1.0, 0.001, 64.0);
      number(build, values, "mass.ore", 2.0, 0.001, 64.0);
      number(build, values, "mass.block", 9.0, 0.001, 64.0);
      number(build, values, "mass.part", 0.1, 0.001, 64.0);
      number(build, values, "mass.tool", 3.0, 0.001, 64.0);
      number(build, values, "mass.armor", 4.0, 0.001, 64.0);
      number(build, values, "mass.trace", 0.2, 0.01, 1.0);
      integer(build, values, "conductiveUnlock", 3, 1, 1000);
      integer(build, values, "exoticUnlock", 4, 1, 1000);
      integer(build, values, "maxStacks", 128, 16, 256);
      integer(build, values, "blockChecksPerCast", 256, 16, 1024);
      integer(build, values, "maxSourceBlocks", 32, 1, 64);
      integer(build, values, "maxExhaustedSources", 8192, 128, 32768);
      number(build, values, "extractionBaseRange", 5.0, 1.0, 12.0);
      number(build, values, "extractionMaxRange", 12.0, 1.0, 24.0);
      integer(build, values, "sourceCooldownTicks", 1200, 20, 72000);
      integer(build, values, "traceChargeTicks", 30, 1, 200);
      integer(build, values, "traceExtraEnergy", 5, 0, 1000);
      integer(build, values, "stripDurabilityPerUnit", 8, 1, 1000);
      integer(build, values, "stripCooldownTicks", 80, 1, 72000);
      bool(build, values, "environmentalExtraction", true);
      bool(build, values, "traceExtraction", true);
      bool(build, values, "destructiveExtraction", false);
      bool(build, values, "useOwnEquipmentDurability", true);
      bool(build, values, "allowEquipmentStripping", false);
      bool(build, values, "curiosCompatibility", true);
      bool(build, values, "tinkersMaterialMetadata", true);
      bool(build, values, "skipNamedSources", true);
      values.put(key("massOverrides"), build
         .comment(
            "Exact item IDs and usable mass, e.g. example:metal_buckle=0.05. Eligibility still requires a magnetic tag or metadata provider."
         )
         .defineListAllowEmpty(key("massOverrides"), List.of(), value -> value instanceof String));
      // The immune lists default to empty and accept only String elements; anything else fails the
      // validator given to defineListAllowEmpty.
      values.put(key("immuneItems"), build.defineListAllowEmpty(key("immuneItems"), List.of(), value -> value instanceof String));
      values.put(key("immuneBlocks"), build.defineListAllowEmpty(key("immuneBlocks"), List.of(), value -> value instanceof String));
   }

   /**
    * Both defining and reading build paths here, e.g. costs.rod becomes
    * magnetism.materials.costs.rod, so changing the prefix moves every stored setting at once.
    */
   static String key(String suffix) {
      return "magnetism.materials." + suffix;
   }

   static double value(String path) {
      return CharacterConfig.d(key(path));
   }

   /**
    * This one-argument overload only reads; the private integer below with a builder is the one
    * that defines.
    */
   static int integer(String path) {
      return CharacterConfig.i(key(path));
   }

   static boolean enabled(String path) {
      return CharacterConfig.b(key(path));
   }

   /**
    * The prefixed key is used twice so the map entry and the config path stay identical.
    */
   private static void number(
      ModConfigSpec.Builder build, Map<String, ModConfigSpec.ConfigValue<?>> values, String name, double fallback, double min, double max
   ) {
      values.put(key(name), build.defineInRange(key(name), fallback, min, max));
   }

   private static void integer(
      ModConfigSpec.Builder build, Map<String, ModConfigSpec.ConfigValue<?>> values, String name, int fallback, int min, int max
   ) {
      values.put(key(name), build.defineInRange(key(name), fallback, min, max));
   }

   private static void bool(ModConfigSpec.Builder build, Map<String, ModConfigSpec.ConfigValue<?>> values, String name, boolean fallback) {
      values.put(key(name), build.define(key(name), fallback));
   }
}
