// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.model.BakedModel. Holds only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This interface lacks the game's getParticleIcon and getOverrides methods.
 */
public interface BakedModel {
	List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random);

	boolean useAmbientOcclusion();

	boolean isGui3d();

	boolean usesBlockLight();

	boolean isCustomRenderer();

	ItemTransforms getTransforms();
}
