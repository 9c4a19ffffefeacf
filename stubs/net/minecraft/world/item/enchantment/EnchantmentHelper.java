// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.EnchantmentHelper. Holds only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
	/** Whether an enchantment on the stack carries the effect; the stand-in host has no enchantments, so none does. */
	public static boolean has(ItemStack stack, DataComponentType<?> effect) {
		return false;
	}
}
