// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Rotation. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
	NONE,
	CLOCKWISE_90,
	CLOCKWISE_180,
	COUNTERCLOCKWISE_90;

	/** Turns a horizontal direction by this rotation; up and down stay as they are. */
	public Direction rotate(Direction direction) {
		if (direction == Direction.UP || direction == Direction.DOWN) return direction;
		return switch (this) {
			case NONE -> direction;
			case CLOCKWISE_90 -> direction.getClockWise();
			case CLOCKWISE_180 -> direction.getOpposite();
			case COUNTERCLOCKWISE_90 -> direction.getClockWise().getOpposite();
		};
	}
}
