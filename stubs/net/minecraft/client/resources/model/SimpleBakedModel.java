// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.SimpleBakedModel. Holds only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model made of fixed quads: the unculled ones, and per face the ones culled by a neighbour on that side. */
public class SimpleBakedModel implements BakedModel {
	protected final List<BakedQuad> unculledFaces;
	protected final Map<Direction, List<BakedQuad>> culledFaces;
	protected final boolean hasAmbientOcclusion;
	protected final boolean isGui3d;
	protected final boolean usesBlockLight;
	protected final ItemTransforms transforms;

	/** Stand-in constructor (the game's also takes the particle sprite and item overrides). */
	public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces, boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, ItemTransforms transforms) {
		this.unculledFaces = List.copyOf(unculledFaces);
		this.culledFaces = Map.copyOf(culledFaces);
		this.hasAmbientOcclusion = hasAmbientOcclusion;
		this.usesBlockLight = usesBlockLight;
		this.isGui3d = isGui3d;
		this.transforms = transforms;
	}

	@Override
	public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) {
		return direction == null ? unculledFaces : culledFaces.getOrDefault(direction, List.of());
	}

	@Override
	public boolean useAmbientOcclusion() {
		return hasAmbientOcclusion;
	}

	@Override
	public boolean isGui3d() {
		return isGui3d;
	}

	@Override
	public boolean usesBlockLight() {
		return usesBlockLight;
	}

	@Override
	public boolean isCustomRenderer() {
		return false;
	}

	@Override
	public ItemTransforms getTransforms() {
		return transforms;
	}
}
