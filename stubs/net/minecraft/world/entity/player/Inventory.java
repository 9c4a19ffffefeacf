// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.player.Inventory. Holds only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
	private static final int SELECTION_SIZE = 9;
	// Slot numbers as the game uses them: 0-35 main (0-8 hotbar), 36-39 armor (feet..head), 40 offhand.
	public final List<ItemStack> items = filled(INVENTORY_SIZE);
	public final List<ItemStack> armor = filled(4);
	public final List<ItemStack> offhand = filled(1);
	private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
	public int selected;
	public final Player player;

	public Inventory(Player player) { this.player = player; }

	private static List<ItemStack> filled(int size) {
		ItemStack[] stacks = new ItemStack[size];
		Arrays.fill(stacks, ItemStack.EMPTY);
		return Arrays.asList(stacks);
	}
	public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }
	public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

	private List<ItemStack> compartment(int[] slot) {
		for (List<ItemStack> list : compartments) {
			if (slot[0] < list.size()) return list;
			slot[0] -= list.size();
		}
		return null;
	}
	@Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
	@Override public boolean isEmpty() {
		for (List<ItemStack> list : compartments) for (ItemStack stack : list) if (!stack.isEmpty()) return false;
		return true;
	}
	@Override public ItemStack getItem(int slot) {
		int[] index = { slot };
		List<ItemStack> list = slot < 0 ? null : compartment(index);
		return list == null ? ItemStack.EMPTY : list.get(index[0]);
	}
	@Override public void setItem(int slot, ItemStack stack) {
		int[] index = { slot };
		List<ItemStack> list = slot < 0 ? null : compartment(index);
		if (list != null) list.set(index[0], stack);
	}
	@Override public ItemStack removeItem(int slot, int amount) {
		int[] index = { slot };
		List<ItemStack> list = slot < 0 ? null : compartment(index);
		if (list == null || list.get(index[0]).isEmpty() || amount <= 0) return ItemStack.EMPTY;
		ItemStack removed = list.get(index[0]).split(amount);
		if (list.get(index[0]).isEmpty()) list.set(index[0], ItemStack.EMPTY);
		return removed;
	}
	@Override public ItemStack removeItemNoUpdate(int slot) {
		int[] index = { slot };
		List<ItemStack> list = slot < 0 ? null : compartment(index);
		if (list == null || list.get(index[0]).isEmpty()) return ItemStack.EMPTY;
		ItemStack stack = list.get(index[0]);
		list.set(index[0], ItemStack.EMPTY);
		return stack;
	}
	public int getFreeSlot() {
		for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
		return -1;
	}
	private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
		return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable() && target.getCount() < getMaxStackSize(target);
	}
	public int getSlotWithRemainingSpace(ItemStack stack) {
		if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
		if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
		for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
		return -1;
	}
	/** Puts the stack into matching stacks, then free main slots; what fits is taken out of the given stack. */
	public boolean add(ItemStack stack) { return add(-1, stack); }
	public boolean add(int slot, ItemStack stack) {
		if (stack.isEmpty()) return false;
		// When a stack does not fit and the player has infinite materials, as in creative mode,
		// the game's inventory empties the stack and reports success; here add just fails.
		if (stack.isDamaged()) {
			if (slot == -1) slot = getFreeSlot();
			if (slot < 0) return false;
			items.set(slot, stack.copyAndClear());
			return true;
		}
		int before;
		do {
			before = stack.getCount();
			if (slot == -1) stack.setCount(addResource(stack));
			else stack.setCount(addResource(slot, stack));
		} while (!stack.isEmpty() && stack.getCount() < before);
		return stack.getCount() < before || stack.isEmpty();
	}
	private int addResource(ItemStack stack) {
		int slot = getSlotWithRemainingSpace(stack);
		if (slot == -1) slot = getFreeSlot();
		return slot == -1 ? stack.getCount() : addResource(slot, stack);
	}
	private int addResource(int slot, ItemStack stack) {
		int count = stack.getCount();
		ItemStack target = getItem(slot);
		if (target.isEmpty()) { target = stack.copyWithCount(0); setItem(slot, target); }
		int room = Math.min(getMaxStackSize(target) - target.getCount(), count);
		if (room <= 0) return count;
		// The game also gives a grown or new stack a pop time for the pickup animation; none is
		// set here.
		target.grow(room);
		return count - room;
	}
	public void replaceWith(Inventory other) {
		for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
		selected = other.selected;
	}
	/**
	 * Does nothing here; the game's inventory counts each change so changes can be detected.
	 */
	@Override public void setChanged() {}
	@Override public boolean stillValid(Player player) { return !this.player.isRemoved() && player.distanceToSqr(this.player) <= 64.0; }
	/** Throws every stack around the player (what a death drops). */
	public void dropAll() {
		for (List<ItemStack> list : compartments)
			for (int i = 0; i < list.size(); i++) if (!list.get(i).isEmpty()) { player.drop(list.get(i), true, false); list.set(i, ItemStack.EMPTY); }
	}
	@Override public void clearContent() { for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY); }
}
