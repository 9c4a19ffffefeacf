// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.loot.LootContext. Holds only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
	// NeoForge's id for a table it cannot name.
	private static final ResourceLocation UNKNOWN_LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("neoforge", "unknown_loot_table");
	private final RandomSource random;
	private ResourceLocation queriedLootTableId;

	// The real context is made through LootParams and a Builder; the stand-in takes the level, the
	// random source and the id of the table being rolled directly.
	public LootContext(ServerLevel level, RandomSource random, ResourceLocation queriedLootTableId) {
		this.random = random;
		this.queriedLootTableId = queriedLootTableId;
	}

	public RandomSource getRandom() {
		return random;
	}

	public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
		if (this.queriedLootTableId == null)
			this.queriedLootTableId = queriedLootTableId;
	}

	public ResourceLocation getQueriedLootTableId() {
		return queriedLootTableId == null ? UNKNOWN_LOOT_TABLE : queriedLootTableId;
	}
}
