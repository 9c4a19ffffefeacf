// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.SignalGetter. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface SignalGetter extends BlockGetter {
	default int getSignal(BlockPos pos, Direction direction) {return getBlockState(pos).getSignal(this, pos, direction);}
	/** Any neighbour sends a signal toward pos. */
	default boolean hasNeighborSignal(BlockPos pos) {
		for (Direction direction : Direction.values()) if (getSignal(pos.relative(direction), direction) > 0) return true;
		return false;
	}
}
