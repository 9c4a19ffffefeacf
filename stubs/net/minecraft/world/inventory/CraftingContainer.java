// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.CraftingContainer. Holds only the members the host calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** A crafting grid. */
public interface CraftingContainer extends Container {
	int getWidth();

	int getHeight();

	/** The grid's stacks, row by row, as a recipe reads them. */
	default CraftingInput asCraftInput() {
		List<ItemStack> items = new ArrayList<>();
		for (int slot = 0; slot < getContainerSize(); slot++) items.add(getItem(slot).copy());
		return CraftingInput.of(getWidth(), getHeight(), items);
	}
}
