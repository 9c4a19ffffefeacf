// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.util.BlockSnapshot. Holds only the members this mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The block state at a position, captured so it can be restored if a placement is cancelled. */
public class BlockSnapshot {
	private final LevelAccessor level;
	private final BlockPos pos;
	private final BlockState state;
	private final int flags;

	private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state, int flags) {
		this.level = level;
		this.pos = pos.immutable();
		this.state = state;
		this.flags = flags;
	}

	public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
		return create(dim, level, pos, Block.UPDATE_ALL);
	}

	public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
		return new BlockSnapshot(level, pos, level.getBlockState(pos), flag);
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	/** The captured (replaced) state. */
	public BlockState getState() {
		return state;
	}

	/** Puts the captured state back; true when the level accepted it. */
	public boolean restore() {
		return level.setBlock(pos, state, flags);
	}
}
