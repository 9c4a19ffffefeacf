// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.ItemEnchantments. The enchantments component of a stack:
// each enchantment with its level.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	private final Map<Holder<Enchantment>, Integer> levels;

	private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = Map.copyOf(levels); }

	public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

	public boolean isEmpty() { return levels.isEmpty(); }

	/**
	 * Only the levels are compared in this stub, unlike Minecraft, whose component also compares
	 * its tooltip flag.
	 */
	@Override public boolean equals(Object other) { return other instanceof ItemEnchantments that && levels.equals(that.levels); }

	@Override public int hashCode() { return levels.hashCode(); }

	public static class Mutable {
		private final Map<Holder<Enchantment>, Integer> levels;

		public Mutable(ItemEnchantments enchantments) { levels = new LinkedHashMap<>(enchantments.levels); }

		/** Raises the enchantment to the level (a lower level leaves it). */
		public void upgrade(Holder<Enchantment> enchantment, int level) {
			if (level > 0) levels.merge(enchantment, Math.min(level, 255), Math::max);
		}

		public ItemEnchantments toImmutable() { return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels); }
	}
}
