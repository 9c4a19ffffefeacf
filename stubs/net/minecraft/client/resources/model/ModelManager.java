// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.ModelManager. Holds only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.ItemTransforms;

/** The baked models by location; a location nothing was baked for gives the (empty) missing model. */
public class ModelManager implements AutoCloseable {
	private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
	private final BakedModel missingModel = new SimpleBakedModel(List.of(), Map.of(), false, true, false, ItemTransforms.NO_TRANSFORMS);

	public BakedModel getModel(ModelResourceLocation location) {
		return bakedRegistry.getOrDefault(location, missingModel);
	}

	/** Stand-in for baking: makes a model available under a location (the host bakes the models the mod registers). */
	public void putModel(ModelResourceLocation location, BakedModel model) {
		bakedRegistry.put(location, model);
	}

	@Override
	public void close() {
		bakedRegistry.clear();
	}
}
