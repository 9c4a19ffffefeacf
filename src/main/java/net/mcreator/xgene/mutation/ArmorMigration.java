/*
 * Maps retired suit armor item ids onto the newer numbered suits. It offers both a lookup by old
 * path and registry aliases, so saved items under old ids resolve to the new ones.
 */
package net.mcreator.xgene.mutation;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArmorMigration {
	/**
	 * Several old suits point to the same new suit, for example both "xmen_suit_black" and
	 * "leather_xmen_suit" become "xmensuit2".
	 */
	private static final Map<String, String> SUITS = Map.ofEntries(
			Map.entry("xmen_suit", "xmensuit1"),
			Map.entry("xmen_suit_black", "xmensuit2"),
			Map.entry("wolverine_suit", "xmensuit3"),
			Map.entry("leather_xmen_suit", "xmensuit2"),
			Map.entry("gold_tactical_suit", "xmensuit5"),
			Map.entry("cyclops_x_suit", "xmensuit4"),
			Map.entry("cyclops_blue_suit", "xmensuit1"),
			Map.entry("storm_white_suit", "xmensuit4"),
			Map.entry("jean_grey_suit", "xmensuit5"),
			Map.entry("storm_black_suit", "xmensuit3"));

	/**
	 * Returns the new path for an old chestplate, leggings or boots path, for example
	 * "wolverine_suit_boots" becomes "xmensuit3_boots". Any other path, including helmets, returns
	 * null.
	 */
	static String replacement(String oldPath) {
		for (var suit : SUITS.entrySet()) {
			for (String part : List.of("chestplate", "leggings", "boots"))
				if (oldPath.equals(suit.getKey() + "_" + part)) return suit.getValue() + "_" + part;
		}
		return null;
	}

	/**
	 * Adds one alias per old suit and piece, thirty in all.
	 */
	static void register(DeferredRegister<Item> items) {
		SUITS.forEach((oldPath, newPath) -> {
			for (String part : List.of("chestplate", "leggings", "boots")) {
				items.addAlias(ResourceLocation.fromNamespaceAndPath("xgene", oldPath + "_" + part),
						ResourceLocation.fromNamespaceAndPath("xgene", newPath + "_" + part));
			}
		});
	}
}
