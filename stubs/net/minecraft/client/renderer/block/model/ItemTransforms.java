// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.block.model.ItemTransforms. Holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

/** A model's display transforms by context; a context without one uses no transform. */
public class ItemTransforms {
	public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(Map.of());
	private final Map<ItemDisplayContext, ItemTransform> transforms;

	/** Stand-in constructor: the transforms a model declares, by context. */
	public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
		this.transforms = Map.copyOf(transforms);
	}

	public ItemTransform getTransform(ItemDisplayContext context) {
		return transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM);
	}
}
