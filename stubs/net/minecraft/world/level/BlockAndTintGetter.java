// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.BlockAndTintGetter. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
	LevelLightEngine getLightEngine();

	/** No light engine runs here: the sky is visible when no occluding block stands above pos. */
	default boolean canSeeSky(BlockPos pos) {
		for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++)
			if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) return false;
		return true;
	}
}
