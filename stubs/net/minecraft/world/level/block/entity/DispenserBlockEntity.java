// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.DispenserBlockEntity. Holds only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A dispenser's nine slots. */
public class DispenserBlockEntity extends BlockEntity implements Container {
	public static final int CONTAINER_SIZE = 9;
	private final List<ItemStack> items = new ArrayList<>();

	public DispenserBlockEntity(BlockPos pos, BlockState blockState) {
		super(BlockEntityType.DISPENSER, pos, blockState);
		for (int i = 0; i < CONTAINER_SIZE; i++) items.add(ItemStack.EMPTY);
	}

	public int getContainerSize() {return CONTAINER_SIZE;}
	public boolean isEmpty() {
		for (ItemStack stack : items) if (!stack.isEmpty()) return false;
		return true;
	}
	public ItemStack getItem(int slot) {return items.get(slot);}
	/** One of the non-empty slots, each as likely as the others; -1 when all are empty. */
	public int getRandomSlot(RandomSource random) {
		int chosen = -1, seen = 0;
		for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty() && random.nextInt(++seen) == 0) chosen = i;
		return chosen;
	}
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = items.get(slot);
		if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
		int count = Math.min(amount, stack.getCount());
		ItemStack taken = stack.copy();
		taken.setCount(count);
		stack.shrink(count);
		if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
		setChanged();
		return taken;
	}
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = items.get(slot);
		items.set(slot, ItemStack.EMPTY);
		return stack;
	}
	public void setItem(int slot, ItemStack stack) {
		// The game also trims the stack to the allowed maximum size here.
		items.set(slot, stack);
		setChanged();
	}
	/**
	 * The game also checks that the level still holds this block entity, and it measures reach by
	 * the player's interaction range.
	 */
	public boolean stillValid(Player player) {return !isRemoved() && player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0;}
	public void clearContent() {
		for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
	}
}
