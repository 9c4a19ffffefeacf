// Stand-in for Minecraft 1.21.1: net.minecraft.core.DefaultedRegistry. A registry that answers lookups of unknown ids with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
	ResourceLocation getDefaultKey();
}
