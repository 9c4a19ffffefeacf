// Stand-in for Minecraft 1.21.1: net.minecraft.core.component.DataComponents. Holds only the members this mod calls.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

// Each constant registers itself in BuiltInRegistries.DATA_COMPONENT_TYPE under its vanilla id.
public class DataComponents {
	/**
	 * Only these types are registered, in this order, so numeric ids from getId can differ from
	 * the game's, which registers many more types.
	 */
	public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
	public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
	public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
	public static final DataComponentType<Integer> DAMAGE = register("damage");
	public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable");
	public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
	public static final DataComponentType<Rarity> RARITY = register("rarity");
	public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
	public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant");
	public static final DataComponentType<ArmorTrim> TRIM = register("trim");
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");

	private static <T> DataComponentType<T> register(String name) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().build());
	}
}
