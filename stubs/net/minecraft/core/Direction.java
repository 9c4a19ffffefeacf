// Stand-in for Minecraft 1.21.1: net.minecraft.core.Direction. Holds only the members this mod calls.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
	DOWN(0, 1, -1, "down", Direction.AxisDirection.NEGATIVE, Direction.Axis.Y, new Vec3i(0, -1, 0)),
	UP(1, 0, -1, "up", Direction.AxisDirection.POSITIVE, Direction.Axis.Y, new Vec3i(0, 1, 0)),
	NORTH(2, 3, 2, "north", Direction.AxisDirection.NEGATIVE, Direction.Axis.Z, new Vec3i(0, 0, -1)),
	SOUTH(3, 2, 0, "south", Direction.AxisDirection.POSITIVE, Direction.Axis.Z, new Vec3i(0, 0, 1)),
	WEST(4, 5, 1, "west", Direction.AxisDirection.NEGATIVE, Direction.Axis.X, new Vec3i(-1, 0, 0)),
	EAST(5, 4, 3, "east", Direction.AxisDirection.POSITIVE, Direction.Axis.X, new Vec3i(1, 0, 0));

	private static final Direction[] BY_2D_DATA = { SOUTH, WEST, NORTH, EAST };
	private final int data3d;
	private final int oppositeIndex;
	private final int data2d;
	private final String name;
	private final Direction.Axis axis;
	private final Direction.AxisDirection axisDirection;
	private final Vec3i normal;

	Direction(int data3d, int oppositeIndex, int data2d, String name, Direction.AxisDirection axisDirection, Direction.Axis axis, Vec3i normal) {
		this.data3d = data3d;
		this.oppositeIndex = oppositeIndex;
		this.data2d = data2d;
		this.name = name;
		this.axis = axis;
		this.axisDirection = axisDirection;
		this.normal = normal;
	}

	public int get3DDataValue() { return data3d; }

	public int get2DDataValue() { return data2d; }

	public Direction.AxisDirection getAxisDirection() { return axisDirection; }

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

	public Direction getCounterClockWise() {
		return switch (this) {
			case NORTH -> WEST;
			case SOUTH -> EAST;
			case WEST -> SOUTH;
			case EAST -> NORTH;
			default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
		};
	}

	public int getStepX() { return normal.getX(); }

	public int getStepY() { return normal.getY(); }

	public int getStepZ() { return normal.getZ(); }

	public String getName() { return name; }

	public Direction.Axis getAxis() { return axis; }

	public Vec3i getNormal() { return normal; }

	public float toYRot() { return (float) ((data2d & 3) * 90); }

	public static Direction from3DDataValue(int index) { return values()[Math.abs(index % 6)]; }

	public static Direction from2DDataValue(int index) { return BY_2D_DATA[Math.abs(index % 4)]; }

	public static Direction fromYRot(double angle) { return from2DDataValue((int) Math.floor(angle / 90.0 + 0.5) & 3); }

	public static Direction byName(String name) {
		for (Direction direction : values()) if (direction.name.equals(name)) return direction;
		return null;
	}

	public static Direction getNearest(double x, double y, double z) {
		Direction best = NORTH;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction direction : values()) {
			double dot = x * direction.normal.getX() + y * direction.normal.getY() + z * direction.normal.getZ();
			if (dot > bestDot) {
				bestDot = dot;
				best = direction;
			}
		}
		return best;
	}

	@Override
	public String toString() { return name; }

	public enum Axis {
		X("x"), Y("y"), Z("z");

		private final String name;

		Axis(String name) { this.name = name; }

		public String getName() { return name; }

		public boolean isVertical() { return this == Y; }

		public boolean isHorizontal() { return this != Y; }

		public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

		public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }

		@Override
		public String toString() { return name; }
	}

	public enum AxisDirection {
		POSITIVE(1, "Towards positive"), NEGATIVE(-1, "Towards negative");

		private final int step;
		private final String name;

		AxisDirection(int step, String name) {
			this.step = step;
			this.name = name;
		}

		public int getStep() { return step; }

		public Direction.AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }

		@Override
		public String toString() { return name; }
	}
}
