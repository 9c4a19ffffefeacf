// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.loot.LootModifierManager. Holds only the members the host calls.
package net.neoforged.neoforge.common.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The global loot modifiers: data/neoforge/loot_modifiers/global_loot_modifiers.json lists them ("entries"; "replace"
 * drops those listed by earlier packs), each decoded from data/<namespace>/loot_modifiers/<path>.json with the codec
 * its "type" names in the loot modifier serializer registry.
 */
public class LootModifierManager {
	private static final ResourceLocation INDEX = ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers");
	private final Map<ResourceLocation, IGlobalLootModifier> modifiers = new LinkedHashMap<>();

	/** The data load (files of the loot_modifiers folder: id -> JSON); a modifier that does not decode is skipped with an error line. */
	public void apply(Map<ResourceLocation, JsonElement> files) {
		modifiers.clear();
		JsonElement index = files.get(INDEX);
		if (index == null) return;
		List<ResourceLocation> entries = new ArrayList<>();
		for (JsonElement entry : index.getAsJsonObject().getAsJsonArray("entries")) entries.add(ResourceLocation.parse(entry.getAsString()));
		for (ResourceLocation id : entries) {
			JsonElement json = files.get(id);
			if (json == null) {
				System.err.println("Couldn't find loot modifier " + id);
				continue;
			}
			JsonObject object = json.getAsJsonObject();
			MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(object.get("type").getAsString()));
			if (codec == null) {
				System.err.println("Couldn't parse loot modifier " + id + ": unknown type " + object.get("type"));
				continue;
			}
			codec.codec().parse(JsonOps.INSTANCE, json).result().ifPresentOrElse(modifier -> modifiers.put(id, modifier),
					() -> System.err.println("Couldn't parse loot modifier " + id));
		}
	}

	public Collection<IGlobalLootModifier> getAllLootMods() {
		return modifiers.values();
	}
}
