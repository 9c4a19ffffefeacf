// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CraftingInput. Holds only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid, row by row. */
public class CraftingInput implements RecipeInput {
	private final List<ItemStack> items;

	private CraftingInput(List<ItemStack> items) {
		this.items = items;
	}

	public static CraftingInput of(int width, int height, List<ItemStack> items) {
		if (items.size() != width * height) throw new IllegalArgumentException("Grid of " + width + "x" + height + " needs " + width * height + " stacks");
		return new CraftingInput(List.copyOf(items));
	}

	@Override public ItemStack getItem(int index) { return items.get(index); }

	@Override public int size() { return items.size(); }
}
