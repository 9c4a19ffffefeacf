// Stand-in for Minecraft 1.21.1: net.minecraft.core.dispenser.DispenseItemBehavior. What a dispenser does with an item.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface DispenseItemBehavior {
	DispenseItemBehavior NOOP = (source, stack) -> stack;

	ItemStack dispense(BlockSource source, ItemStack stack);
}
