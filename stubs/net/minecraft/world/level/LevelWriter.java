// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.LevelWriter. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
	boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
	boolean removeBlock(BlockPos pos, boolean isMoving);
	boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft);

	default boolean setBlock(BlockPos pos, BlockState state, int flags) {return setBlock(pos, state, flags, 512);}
	default boolean destroyBlock(BlockPos pos, boolean dropBlock) {return destroyBlock(pos, dropBlock, null);}
	default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {return destroyBlock(pos, dropBlock, entity, 512);}
	default boolean addFreshEntity(Entity entity) {return false;}
}
