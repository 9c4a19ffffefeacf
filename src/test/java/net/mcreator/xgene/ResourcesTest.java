/*
 * Starts a host with default config and walks the item, block, entity type, mob effect and damage
 * type registries for entries in the xgene namespace. Each missing lang key or resource file is
 * collected into one list. Resource files are looked up on the test classpath, and the lang checks
 * use the Language instance the host loaded.
 */
package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every id the mod registers or resolves has its lang key, model and data file. */
class ResourcesTest {
	@TempDir
	Path run;

	@Test
	void everyRegisteredIdHasItsResources() {
		try (TestHost game = new TestHost(run)) {
			Language lang = Language.getInstance();
			List<String> missing = new ArrayList<>();
			for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) if (id.getNamespace().equals("xgene")) {
				need(missing, lang.has(BuiltInRegistries.ITEM.get(id).getDescriptionId()), "lang of item " + id);
				need(missing, exists("assets/xgene/models/item/" + id.getPath() + ".json"), "model of item " + id);
			}
			for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) if (id.getNamespace().equals("xgene")) {
				// Blocks are checked by a key built from the path rather than a description id,
				// and need a blockstate file instead of an item model.
				need(missing, lang.has("block.xgene." + id.getPath()), "lang of block " + id);
				need(missing, exists("assets/xgene/blockstates/" + id.getPath() + ".json"), "blockstate of " + id);
			}
			for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) if (id.getNamespace().equals("xgene"))
				need(missing, lang.has(BuiltInRegistries.ENTITY_TYPE.get(id).getDescriptionId()), "lang of entity " + id);
			for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.keySet()) if (id.getNamespace().equals("xgene"))
				need(missing, lang.has(BuiltInRegistries.MOB_EFFECT.get(id).getDescriptionId()), "lang of effect " + id);
			List<String> damageTypes = new ArrayList<>();
			for (var entry : RegistryAccess.HostRegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).entrySet()) {
				if (!entry.getKey().location().getNamespace().equals("xgene")) continue;
				DamageType type = entry.getValue();
				damageTypes.add(entry.getKey().location().getPath());
				// Both the plain death message and its .player variant must exist for each xgene
				// damage type.
				need(missing, lang.has("death.attack." + type.msgId()) && lang.has("death.attack." + type.msgId() + ".player"), "death messages of " + type.msgId());
			}
			// The damage types the code resolves all come from the shipped JSON.
			need(missing, damageTypes.containsAll(List.of("energy", "sparkles", "psychic", "telekinetic", "weather_wind", "weather_cold",
					"weather_lightning", "weather_pressure", "weather_heat", "magnetic_physical", "magnetic_em", "magnetic_biological")), "damage types " + damageTypes);
			// Comparing against an empty list makes one failure report every missing entry at once
			// rather than stopping at the first.
			assertEquals(List.of(), missing);
		}
	}

	private static boolean exists(String path) {
		// A resource counts as present when the class loader finds it on the classpath; its
		// contents are not read.
		return ResourcesTest.class.getClassLoader().getResource(path) != null;
	}

	private static void need(List<String> missing, boolean present, String what) {
		if (!present) missing.add(what);
	}
}
