// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.armortrim.TrimMaterial. Holds only the members this mod calls.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public record TrimMaterial(String assetName, Holder<Item> ingredient, float itemModelIndex, Component description) {}
