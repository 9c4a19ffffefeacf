// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.chunk.LevelChunk. Holds only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column: the blocks that are not air, keyed by position, and its block entities. */
public class LevelChunk {
	final Level level;
	private final ChunkPos chunkPos;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

	public LevelChunk(Level level, ChunkPos pos) {this.level = level; this.chunkPos = pos;}

	public BlockState getBlockState(BlockPos pos) {return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());}
	public Map<BlockPos, BlockEntity> getBlockEntities() {return blockEntities;}
	/** Stand-in (for the host's saving): the blocks of this column that are not air. */
	public Map<BlockPos, BlockState> blocks() {return java.util.Collections.unmodifiableMap(blocks);}
	public BlockEntity getBlockEntity(BlockPos pos) {return blockEntities.get(pos);}

	/** Sets the state, runs the remove/place hooks and keeps the block entity in step; returns the old state, or null when nothing changed. */
	public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
		BlockPos key = pos.immutable();
		BlockState old = getBlockState(key);
		if (old == state) return null;
		if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
		boolean hadBlockEntity = old.hasBlockEntity();
		if (!level.isClientSide) old.onRemove(level, key, state, isMoving);
		else if (!old.is(state.getBlock()) && hadBlockEntity) removeBlockEntity(key);
		if (!getBlockState(key).is(state.getBlock())) return null;
		if (!level.isClientSide) state.onPlace(level, key, old, isMoving);
		if (state.hasBlockEntity()) {
			BlockEntity blockEntity = blockEntities.get(key);
			if (blockEntity == null) {
				blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
				if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
			} else {
				blockEntity.setBlockState(state);
			}
		}
		return old;
	}

	public void addAndRegisterBlockEntity(BlockEntity blockEntity) {setBlockEntity(blockEntity);}
	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		if (!getBlockState(pos).hasBlockEntity()) return;
		blockEntity.setLevel(level);
		blockEntity.clearRemoved();
		BlockEntity previous = blockEntities.put(pos.immutable(), blockEntity);
		if (previous != null && previous != blockEntity) previous.setRemoved();
	}
	public void removeBlockEntity(BlockPos pos) {
		BlockEntity removed = blockEntities.remove(pos);
		if (removed != null) removed.setRemoved();
	}

	/** The y of the highest block in the column (chunk-local x, z) that the heightmap counts; one below the bottom when there is none. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		int worldX = chunkPos.getMinBlockX() + (x & 15), worldZ = chunkPos.getMinBlockZ() + (z & 15);
		int top = level.getMinBuildHeight() - 1;
		for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
			BlockPos pos = entry.getKey();
			if (pos.getX() == worldX && pos.getZ() == worldZ && pos.getY() > top && type.isOpaque().test(entry.getValue())) top = pos.getY();
		}
		return top;
	}
}
