// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.chunk.LightChunkGetter. Holds only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public interface LightChunkGetter {
	BlockGetter getLevel();
}
