// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.EnchantmentHelper. Holds only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
	/** Whether an enchantment on the stack carries the effect (Curse of Vanishing's prevent_equipment_drop, ...). */
	public static boolean has(ItemStack stack, DataComponentType<?> effect) {
		for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet()) if (enchantment.value().hasEffect(effect)) return true;
		return false;
	}
}
