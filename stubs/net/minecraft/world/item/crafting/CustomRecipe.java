// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CustomRecipe. Holds only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** A crafting recipe written in code; it has no fixed result item. */
public abstract class CustomRecipe implements CraftingRecipe {
	private final CraftingBookCategory category;

	public CustomRecipe(CraftingBookCategory category) {
		this.category = category;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) { return ItemStack.EMPTY; }

	@Override
	public CraftingBookCategory category() { return category; }
}
