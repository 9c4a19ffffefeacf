// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.geom.ModelLayers. Holds only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
	public static final ModelLayerLocation PLAYER = register("player");
	public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");
	public static final ModelLayerLocation ARMOR_STAND = register("armor_stand");

	/**
	 * Unlike the game, which keeps every layer in a set and throws on a duplicate path, this
	 * registers nothing and never throws.
	 */
	private static ModelLayerLocation register(String path) {
		return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", path), "main");
	}
}
