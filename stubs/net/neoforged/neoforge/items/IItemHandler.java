// Stand-in for NeoForge 21.1: net.neoforged.neoforge.items.IItemHandler. Holds only the members this mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
	int getSlots();

	ItemStack getStackInSlot(int slot);
}
