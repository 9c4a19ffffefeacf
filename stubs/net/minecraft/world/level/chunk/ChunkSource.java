// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.chunk.ChunkSource. Holds only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource implements LightChunkGetter {
	/** Stand-in for the status-based lookup: the full chunk at these chunk coordinates, or null when it is not there and load is false. */
	public abstract LevelChunk getChunk(int chunkX, int chunkZ, boolean load);
	public abstract LevelLightEngine getLightEngine();

	public LevelChunk getChunkNow(int chunkX, int chunkZ) {return getChunk(chunkX, chunkZ, false);}
}
