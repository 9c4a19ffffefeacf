// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.loot.LootTable. Holds only the members the host calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * A loot table: pools, each rolled a number of times, each roll picking one of its item entries by weight. The stand-in
 * reads fixed rolls and "minecraft:item" entries (with "weight"); conditions and functions are not modelled.
 */
public class LootTable {
	public static final LootTable EMPTY = new LootTable(null, List.of());
	private final ResourceLocation lootTableId;
	private final List<Pool> pools;

	private record Entry(ItemStack item, int weight) {}

	private record Pool(int rolls, List<Entry> entries) {}

	private LootTable(ResourceLocation lootTableId, List<Pool> pools) {
		this.lootTableId = lootTableId;
		this.pools = pools;
	}

	public static LootTable fromJson(ResourceLocation id, JsonObject json) {
		List<Pool> pools = new ArrayList<>();
		if (json.has("pools")) for (JsonElement element : json.getAsJsonArray("pools")) {
			JsonObject pool = element.getAsJsonObject();
			List<Entry> entries = new ArrayList<>();
			for (JsonElement entry : pool.getAsJsonArray("entries")) {
				JsonObject object = entry.getAsJsonObject();
				if (object.get("type").getAsString().equals("minecraft:item"))
					entries.add(new Entry(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(object.get("name").getAsString()))),
							object.has("weight") ? object.get("weight").getAsInt() : 1));
			}
			pools.add(new Pool(pool.get("rolls").getAsInt(), entries));
		}
		return new LootTable(id, pools);
	}

	/** The table's own roll, then NeoForge's global loot modifiers with the table's id. */
	public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
		ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
		for (Pool pool : pools) {
			int total = pool.entries().stream().mapToInt(Entry::weight).sum();
			for (int roll = 0; roll < pool.rolls() && total > 0; roll++) {
				int pick = context.getRandom().nextInt(total);
				for (Entry entry : pool.entries()) {
					if ((pick -= entry.weight()) >= 0) continue;
					items.add(entry.item().copy());
					break;
				}
			}
		}
		return CommonHooks.modifyLoot(lootTableId, items, context);
	}

	/** Puts what the table gives into random empty slots of the container (what does not fit is lost). */
	public void fill(Container container, LootContext context) {
		List<Integer> empty = new ArrayList<>();
		for (int slot = 0; slot < container.getContainerSize(); slot++) if (container.getItem(slot).isEmpty()) empty.add(slot);
		for (ItemStack stack : getRandomItems(context)) {
			if (empty.isEmpty()) return;
			container.setItem(empty.remove(context.getRandom().nextInt(empty.size())), stack);
		}
	}
}
