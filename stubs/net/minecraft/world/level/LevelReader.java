// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.LevelReader. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter, SignalGetter {
	boolean hasChunk(int chunkX, int chunkZ);
	int getHeight(Heightmap.Types type, int x, int z);
	boolean isClientSide();
	DimensionType dimensionType();
	RegistryAccess registryAccess();

	@Override default int getMinBuildHeight() {return dimensionType().minY();}
	@Override default int getHeight() {return dimensionType().height();}
	default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());}
	default boolean isEmptyBlock(BlockPos pos) {return getBlockState(pos).isAir();}
	default boolean hasChunkAt(int x, int z) {return hasChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16));}
	default boolean hasChunkAt(BlockPos pos) {return hasChunkAt(pos.getX(), pos.getZ());}

	default boolean containsAnyLiquid(AABB box) {
		int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
		int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
		int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				for (int z = z0; z < z1; z++)
					if (!getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return true;
		return false;
	}
}
