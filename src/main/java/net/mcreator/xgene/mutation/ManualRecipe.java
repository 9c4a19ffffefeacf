/*
 * Defines a crafting recipe with no fixed shape that turns exactly one book, one paper and one ink
 * sac into a training manual, and only when a config flag allows it. The crafting system calls
 * matches to test the grid, then assemble to build the result, and getSerializer ties the recipe
 * to the serializer held by TrainingManual.RECIPE.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class ManualRecipe extends CustomRecipe {
	public ManualRecipe(CraftingBookCategory category) {
		super(category);
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		// When either switch is off, no grid matches, whatever it holds.
		if (!CharacterConfig.b("books.allowCombatTrainingBookCrafting") || !CharacterConfig.b("books.enableCombatTrainingBooks"))
			return false;
		// Exactly one book, one paper and one ink sac, nothing else
		int book = 0, paper = 0, ink = 0;
		for (int i = 0; i < input.size(); i++) {
			ItemStack stack = input.getItem(i);
			if (stack.isEmpty())
				continue;
			// Every stack counts once, whatever its size, and any other item ends the check at
			// once. A second book lifts book to 2 and fails the final test.
			if (stack.is(Items.BOOK))
				book++;
			else if (stack.is(Items.PAPER))
				paper++;
			else if (stack.is(Items.INK_SAC))
				ink++;
			else
				return false;
		}
		return book == 1 && paper == 1 && ink == 1;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		// The result never depends on the grid contents.
		return new ItemStack(TrainingManual.ITEM.get());
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		// Three occupied slots are needed in any layout, so grids of 1x3, 3x1 or 2x2 and up
		// qualify.
		return width * height >= 3;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return TrainingManual.RECIPE.get();
	}
}
