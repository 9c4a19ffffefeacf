// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerChunkCache. Holds only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server level's chunks: every chunk is loaded (made on first use), plus the level's saved data. */
public class ServerChunkCache extends ChunkSource {
	public final ServerLevel level;
	private final LevelLightEngine lightEngine;
	private final DimensionDataStorage dataStorage;

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
		this.lightEngine = new LevelLightEngine(this, true, level.dimensionType().hasSkyLight());
		this.dataStorage = new DimensionDataStorage(level.registryAccess());
	}

	@Override public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {return level.getChunk(chunkX, chunkZ);}
	@Override public LevelLightEngine getLightEngine() {return lightEngine;}
	@Override public ServerLevel getLevel() {return level;}
	public DimensionDataStorage getDataStorage() {return dataStorage;}
}
