// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.BlockEntity. Holds only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
	protected Level level;
	protected final BlockPos worldPosition;
	protected boolean remove;
	private BlockState blockState;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
		this.worldPosition = pos.immutable();
		this.blockState = blockState;
	}

	public Level getLevel() {return level;}
	public void setLevel(Level level) {this.level = level;}
	public BlockPos getBlockPos() {return worldPosition;}
	public BlockState getBlockState() {return blockState;}
	@Deprecated public void setBlockState(BlockState blockState) {this.blockState = blockState;}
	public boolean isRemoved() {return remove;}
	public void setRemoved() {remove = true;}
	public void clearRemoved() {remove = false;}
	/** Marks the chunk as changed; the stand-in keeps no save flag per chunk. */
	public void setChanged() {}
	/** Takes the data a command gives the block entity (its saved form), as a structure's placed data is taken. */
	public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {loadAdditional(tag, registries);}
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
}
