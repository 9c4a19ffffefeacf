// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.EnchantmentEffectComponents. Holds only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Unit;

/** Effect kinds an enchantment can carry, registered under their vanilla ids. */
public class EnchantmentEffectComponents {
	public static final DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = register("prevent_equipment_drop");

	private static <T> DataComponentType<T> register(String name) {
		return Registry.register(BuiltInRegistries.ENCHANTMENT_EFFECT_COMPONENT_TYPE, name, DataComponentType.<T>builder().build());
	}
}
