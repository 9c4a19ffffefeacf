// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.InventoryMenu. Holds only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory screen; the stand-in holds main inventory slots 0-26 and hotbar slots 27-35. */
public class InventoryMenu extends AbstractContainerMenu {
	public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	private final Player owner;

	public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
		super(null, 0);
		this.owner = owner;
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
		for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stored = slot.getItem();
		ItemStack copy = stored.copy();
		if (!(index < 27 ? moveItemStackTo(stored, 27, 36, false) : moveItemStackTo(stored, 0, 27, false))) return ItemStack.EMPTY;
		if (stored.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
		slot.onTake(player, stored);
		return copy;
	}

	@Override
	public boolean stillValid(Player player) { return player == owner; }
}
