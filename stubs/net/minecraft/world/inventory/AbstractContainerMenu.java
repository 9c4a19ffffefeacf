// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.AbstractContainerMenu. Holds only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: a list of slots over containers, plus the stack carried on the cursor. */
public abstract class AbstractContainerMenu {
	public static final int SLOT_CLICKED_OUTSIDE = -999;
	public final NonNullList<Slot> slots = NonNullList.create();
	public final int containerId;
	private final MenuType<?> menuType;
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() { return menuType; }

	protected static void checkContainerSize(Container container, int minSize) {
		if (container.getContainerSize() < minSize)
			throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	public Slot getSlot(int index) { return slots.get(index); }

	public abstract ItemStack quickMoveStack(Player player, int index);

	/** A container of the menu changed (a crafting grid's menu works out its result here). */
	public void slotsChanged(Container container) {}

	public abstract boolean stillValid(Player player);

	public ItemStack getCarried() { return carried; }

	public void setCarried(ItemStack stack) { carried = stack; }

	/** Closing hands the carried stack back to the player's inventory, or drops it when full. */
	public void removed(Player player) {
		if (carried.isEmpty()) return;
		if (!player.getInventory().add(carried)) player.drop(carried, false);
		carried = ItemStack.EMPTY;
	}

	/** Left (button 0) or right (button 1) click with PICKUP, or a shift-click with QUICK_MOVE. */
	public void clicked(int slotId, int button, ClickType clickType, Player player) {
		if (clickType == ClickType.QUICK_MOVE) {
			if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player)) return;
			Slot slot = slots.get(slotId);
			ItemStack moved = quickMoveStack(player, slotId);
			while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
			return;
		}
		if (slotId == SLOT_CLICKED_OUTSIDE) {
			if (carried.isEmpty()) return;
			player.drop(button == 0 ? carried : carried.split(1), true);
			if (button == 0) carried = ItemStack.EMPTY;
			return;
		}
		if (slotId < 0 || slotId >= slots.size()) return;
		Slot slot = slots.get(slotId);
		ItemStack there = slot.getItem();
		if (there.isEmpty()) {
			if (!carried.isEmpty() && slot.mayPlace(carried))
				slot.setByPlayer(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
		} else if (slot.mayPickup(player)) {
			if (carried.isEmpty()) {
				carried = slot.remove(button == 0 ? there.getCount() : (there.getCount() + 1) / 2);
				slot.onTake(player, carried);
			} else if (slot.mayPlace(carried)) {
				if (ItemStack.isSameItemSameComponents(there, carried)) {
					int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - there.getCount());
					if (amount > 0) {
						carried.shrink(amount);
						there.grow(amount);
					}
				} else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
					slot.setByPlayer(carried);
					carried = there;
				}
			} else if (ItemStack.isSameItemSameComponents(there, carried)) {
				int amount = Math.min(there.getCount(), carried.getMaxStackSize() - carried.getCount());
				if (amount > 0) {
					carried.grow(slot.remove(amount).getCount());
					slot.onTake(player, carried);
				}
			}
		}
		slot.setChanged();
	}

	/**
	 * Moves as much of stack as fits into slots [start, end): first topping up equal stacks, then into
	 * the first empty slot that accepts it. Returns whether anything moved.
	 */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.isStackable()) {
			for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
				Slot slot = slots.get(reverse ? end - 1 - n : start + n);
				ItemStack there = slot.getItem();
				if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) continue;
				int amount = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
				if (amount <= 0) continue;
				stack.shrink(amount);
				there.grow(amount);
				slot.setChanged();
				moved = true;
			}
		}
		if (!stack.isEmpty()) {
			for (int n = 0; n < end - start; n++) {
				Slot slot = slots.get(reverse ? end - 1 - n : start + n);
				if (slot.hasItem() || !slot.mayPlace(stack)) continue;
				slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
				slot.setChanged();
				moved = true;
				break;
			}
		}
		return moved;
	}
}
