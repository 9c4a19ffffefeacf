// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.Enchantments. Holds only the keys the stand-in's data provides.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
	public static final ResourceKey<Enchantment> VANISHING_CURSE = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("vanishing_curse"));
}
