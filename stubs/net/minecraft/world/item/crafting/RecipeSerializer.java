// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeSerializer. Holds only the members this mod and the host call.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

public interface RecipeSerializer<T extends Recipe<?>> {
	/** Reads a recipe of this serializer's type from its data file. */
	MapCodec<T> codec();
}
