// Stand-in for Minecraft 1.21.1: net.minecraft.server.ReloadableServerRegistries. Holds only the members the host calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
	/** The server's loot tables, from data/<namespace>/loot_table/<path>.json. */
	public static class Holder {
		private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

		/** The data load: replaces the tables with those of the files (id -> JSON). */
		public void apply(Map<ResourceLocation, JsonElement> files) {
			tables.clear();
			files.forEach((id, json) -> tables.put(id, LootTable.fromJson(id, json.getAsJsonObject())));
		}

		/** The table, or the empty table for an id no data file gives. */
		public LootTable getLootTable(ResourceKey<LootTable> key) {
			return tables.getOrDefault(key.location(), LootTable.EMPTY);
		}
	}
}
