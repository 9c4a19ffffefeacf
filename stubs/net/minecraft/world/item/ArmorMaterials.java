// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ArmorMaterials. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ArmorMaterials {
	public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 2, 3, 1, 15, 0.0F, 0.0F);
	public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 9, 0.0F, 0.0F);
	public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 6, 8, 3, 15, 3.0F, 0.1F);

	/**
	 * Unlike the game's, this stub records no equip sound, repair ingredient or texture layers.
	 */
	private static Holder<ArmorMaterial> register(String name, int boots, int leggings, int chestplate, int helmet, int enchantment,
			float toughness, float knockbackResistance) {
		Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
		defense.put(ArmorItem.Type.BOOTS, boots);
		defense.put(ArmorItem.Type.LEGGINGS, leggings);
		defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
		defense.put(ArmorItem.Type.HELMET, helmet);
		return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, ResourceLocation.fromNamespaceAndPath("minecraft", name),
				new ArmorMaterial(defense, enchantment, toughness, knockbackResistance));
	}
}
