// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.ClientChunkCache. Holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** The client level's chunks: every chunk is there (made on first use), with the level's light engine. */
public class ClientChunkCache extends ChunkSource {
	final ClientLevel level;
	private final LevelLightEngine lightEngine;

	public ClientChunkCache(ClientLevel level) {
		this.level = level;
		this.lightEngine = new LevelLightEngine(this, true, level.dimensionType().hasSkyLight());
	}

	@Override
	public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
		return level.getChunk(chunkX, chunkZ);
	}

	@Override
	public LevelLightEngine getLightEngine() {
		return lightEngine;
	}

	@Override
	public ClientLevel getLevel() {
		return level;
	}
}
