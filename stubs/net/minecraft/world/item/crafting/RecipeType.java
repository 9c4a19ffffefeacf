// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeType. Holds only the members the host calls.
package net.minecraft.world.item.crafting;

/** What a recipe is made in (the crafting grid, a furnace, ...). */
public interface RecipeType<T extends Recipe<?>> {
	RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
		@Override public String toString() { return "crafting"; }
	};
}
