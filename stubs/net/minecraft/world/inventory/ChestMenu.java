// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.ChestMenu. Holds only the members the host calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest's rows of nine (slots 0 to rows*9-1), then the player's main inventory and hotbar. */
public class ChestMenu extends AbstractContainerMenu {
	private final Container container;
	private final int containerRows;

	public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
		super(type, containerId);
		checkContainerSize(container, rows * 9);
		this.container = container;
		this.containerRows = rows;
		container.startOpen(playerInventory.player);
		for (int row = 0; row < rows; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
		// The game shifts the player's rows and hotbar by (rows - 4) * 18 pixels to follow the
		// chest's height; this stub keeps them at y 103 and 161 for any number of rows.
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column + (row + 1) * 9, 8 + column * 18, 103 + row * 18));
		for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column, 8 + column * 18, 161));
	}

	/** The client's copy of a chest's menu, filled from the server's. */
	public static ChestMenu threeRows(int containerId, Inventory playerInventory) {
		return threeRows(containerId, playerInventory, new SimpleContainer(27));
	}

	public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
		return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stored = slot.getItem(), copy = stored.copy();
		if (!(index < containerRows * 9 ? moveItemStackTo(stored, containerRows * 9, slots.size(), true) : moveItemStackTo(stored, 0, containerRows * 9, false))) return ItemStack.EMPTY;
		if (stored.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
		return copy;
	}

	@Override
	public boolean stillValid(Player player) { return container.stillValid(player); }

	@Override
	public void removed(Player player) {
		super.removed(player);
		container.stopOpen(player);
	}
}
