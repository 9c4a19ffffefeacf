// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.armortrim.TrimMaterials. Holds only the members this mod calls.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TrimMaterials {
	public static final ResourceKey<TrimMaterial> GOLD = registryKey("gold");

	private static ResourceKey<TrimMaterial> registryKey(String name) {
		return ResourceKey.create(Registries.TRIM_MATERIAL, ResourceLocation.fromNamespaceAndPath("minecraft", name));
	}
}
