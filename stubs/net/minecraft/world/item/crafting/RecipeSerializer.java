// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeSerializer. Holds only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
}
