// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CraftingRecipe. Holds only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
	CraftingBookCategory category();

	@Override
	default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
