// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.armortrim.TrimPatterns. Holds only the members this mod calls.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TrimPatterns {
	public static final ResourceKey<TrimPattern> SENTRY = registryKey("sentry");

	private static ResourceKey<TrimPattern> registryKey(String name) {
		return ResourceKey.create(Registries.TRIM_PATTERN, ResourceLocation.fromNamespaceAndPath("minecraft", name));
	}
}
