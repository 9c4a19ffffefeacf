// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.ResultSlot. Holds only the members the host calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The crafting output: nothing can be put in; taking the result uses up one of each ingredient in the grid. */
public class ResultSlot extends Slot {
	private final CraftingContainer craftSlots;

	public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
		super(container, slot, x, y);
		this.craftSlots = craftSlots;
	}

	@Override
	public boolean mayPlace(ItemStack stack) { return false; }

	@Override
	public void onTake(Player player, ItemStack stack) {
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++)
			if (!craftSlots.getItem(slot).isEmpty()) craftSlots.removeItem(slot, 1);
		super.onTake(player, stack);
	}
}
