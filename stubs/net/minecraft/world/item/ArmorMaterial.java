// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ArmorMaterial. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.Map;

/** Defense per armor piece, enchantability, toughness and knockback resistance. */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness, float knockbackResistance) {
	public int getDefense(ArmorItem.Type type) { return defense.getOrDefault(type, 0); }
}
