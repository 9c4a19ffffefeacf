// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.lighting.LevelLightEngine. Holds only the members this mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class LevelLightEngine {
	private final BlockLightEngine blockEngine;

	/**
	 * withSkyLight is ignored here: no sky engine is made, so the SKY layer always reads 0, unlike
	 * the game.
	 */
	public LevelLightEngine(LightChunkGetter chunkSource, boolean withBlockLight, boolean withSkyLight) {
		this.blockEngine = withBlockLight ? new BlockLightEngine(chunkSource) : null;
	}

	public void checkBlock(BlockPos pos) {if (blockEngine != null) blockEngine.checkBlock(pos);}

	public LayerLightEventListener getLayerListener(LightLayer layer) {
		if (layer == LightLayer.BLOCK && blockEngine != null) return blockEngine;
		return LayerLightEventListener.DummyLightLayerEventListener.INSTANCE;
	}
}
