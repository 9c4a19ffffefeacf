// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.lighting.LayerLightEventListener. Holds only the members this mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public interface LayerLightEventListener {
	void checkBlock(BlockPos pos);
	int getLightValue(BlockPos pos);

	/** The listener for a layer that has no engine. */
	enum DummyLightLayerEventListener implements LayerLightEventListener {
		INSTANCE;

		@Override public void checkBlock(BlockPos pos) {}
		@Override public int getLightValue(BlockPos pos) {return 0;}
	}
}
