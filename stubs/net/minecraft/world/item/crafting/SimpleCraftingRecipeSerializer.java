// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer. Holds only the members this mod calls.
package net.minecraft.world.item.crafting;

/** Serializer for recipes whose only data is their crafting book category. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
	private final SimpleCraftingRecipeSerializer.Factory<T> constructor;

	public SimpleCraftingRecipeSerializer(SimpleCraftingRecipeSerializer.Factory<T> constructor) {
		this.constructor = constructor;
	}

	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		T create(CraftingBookCategory category);
	}
}
