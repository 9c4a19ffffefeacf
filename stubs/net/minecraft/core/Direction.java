// Stand-in for Minecraft 1.21.1: net.minecraft.core.Direction. Holds only the members this mod calls.
package net.minecraft.core;

import java.util.Locale;

/**
 * Declaration order matches the 3D data value, which getOpposite and from3DDataValue index into;
 * getClockWise turns only the four horizontal faces.
 */
public enum Direction {
	DOWN(1, "down", new Vec3i(0, -1, 0)),
	UP(0, "up", new Vec3i(0, 1, 0)),
	NORTH(3, "north", new Vec3i(0, 0, -1)),
	SOUTH(2, "south", new Vec3i(0, 0, 1)),
	WEST(5, "west", new Vec3i(-1, 0, 0)),
	EAST(4, "east", new Vec3i(1, 0, 0));

	private final int oppositeIndex;
	private final String name;
	private final Vec3i normal;

	Direction(int oppositeIndex, String name, Vec3i normal) {
		this.oppositeIndex = oppositeIndex;
		this.name = name;
		this.normal = normal;
	}

	public Direction getOpposite() { return from3DDataValue(oppositeIndex); }

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			case EAST -> SOUTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public int getStepX() { return normal.getX(); }

	public int getStepY() { return normal.getY(); }

	public int getStepZ() { return normal.getZ(); }

	public Vec3i getNormal() { return normal; }

	public static Direction from3DDataValue(int index) { return values()[Math.abs(index % 6)]; }

	@Override
	public String toString() { return name; }

	public enum Axis {
		X("x"), Y("y"), Z("z");

		private final String name;

		Axis(String name) { this.name = name; }

		@Override
		public String toString() { return name; }
	}
}
