// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeHolder. Holds only the members the host calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A loaded recipe with its id (its data file's). */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
