// Stand-in for Minecraft 1.21.1: net.minecraft.core.BlockPos. Holds only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;

/**
 * Integer block coordinates with the game's 26/12/26-bit long packing. offset, relative and
 * multiply return this when nothing would change. betweenClosed walks x fastest, then y, then z,
 * and hands out one reused MutableBlockPos.
 */
public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	// Packed long layout as in the game: 26 bits x, 26 bits z, 12 bits y.
	private static final int PACKED_X_LENGTH = 26, PACKED_Z_LENGTH = 26, PACKED_Y_LENGTH = 12;
	private static final long PACKED_X_MASK = (1L << PACKED_X_LENGTH) - 1, PACKED_Y_MASK = (1L << PACKED_Y_LENGTH) - 1, PACKED_Z_MASK = (1L << PACKED_Z_LENGTH) - 1;
	private static final int Z_OFFSET = PACKED_Y_LENGTH, X_OFFSET = PACKED_Y_LENGTH + PACKED_Z_LENGTH;

	public BlockPos(int x, int y, int z) { super(x, y, z); }

	public BlockPos(Vec3i vector) { this(vector.getX(), vector.getY(), vector.getZ()); }

	public static int getX(long packed) { return (int) (packed << 64 - X_OFFSET - PACKED_X_LENGTH >> 64 - PACKED_X_LENGTH); }

	public static int getY(long packed) { return (int) (packed << 64 - PACKED_Y_LENGTH >> 64 - PACKED_Y_LENGTH); }

	public static int getZ(long packed) { return (int) (packed << 64 - Z_OFFSET - PACKED_Z_LENGTH >> 64 - PACKED_Z_LENGTH); }

	public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }

	public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

	public static BlockPos containing(Position position) { return containing(position.x(), position.y(), position.z()); }

	public long asLong() { return asLong(getX(), getY(), getZ()); }

	public static long asLong(int x, int y, int z) {
		return ((long) x & PACKED_X_MASK) << X_OFFSET | ((long) y & PACKED_Y_MASK) | ((long) z & PACKED_Z_MASK) << Z_OFFSET;
	}

	@Override
	public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }

	public BlockPos offset(Vec3i other) { return offset(other.getX(), other.getY(), other.getZ()); }

	@Override
	public BlockPos subtract(Vec3i other) { return offset(-other.getX(), -other.getY(), -other.getZ()); }

	@Override
	public BlockPos multiply(int scale) { return scale == 1 ? this : scale == 0 ? ZERO : new BlockPos(getX() * scale, getY() * scale, getZ() * scale); }

	@Override public BlockPos above() { return relative(Direction.UP); }

	@Override public BlockPos above(int distance) { return relative(Direction.UP, distance); }

	@Override public BlockPos below() { return relative(Direction.DOWN); }

	@Override public BlockPos below(int distance) { return relative(Direction.DOWN, distance); }

	public BlockPos north() { return relative(Direction.NORTH); }

	public BlockPos south() { return relative(Direction.SOUTH); }

	public BlockPos south(int distance) { return relative(Direction.SOUTH, distance); }

	public BlockPos west() { return relative(Direction.WEST); }

	public BlockPos east() { return relative(Direction.EAST); }

	public BlockPos relative(Direction direction) { return relative(direction, 1); }

	@Override
	public BlockPos relative(Direction direction, int distance) {
		return distance == 0 ? this : new BlockPos(getX() + direction.getStepX() * distance, getY() + direction.getStepY() * distance, getZ() + direction.getStepZ() * distance);
	}

	@Override
	public BlockPos cross(Vec3i other) {
		return new BlockPos(getY() * other.getZ() - getZ() * other.getY(), getZ() * other.getX() - getX() * other.getZ(), getX() * other.getY() - getY() * other.getX());
	}

	public BlockPos immutable() { return this; }

	// As in the game, the positions handed out are one reused MutableBlockPos: call immutable() to keep one.
	public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) {
		return betweenClosed(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()),
				Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
	}

	public static Iterable<BlockPos> betweenClosed(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		int sizeX = maxX - minX + 1, sizeY = maxY - minY + 1, sizeZ = maxZ - minZ + 1;
		// Unlike the game, which keeps the position count and the running index as int, this stub
		// holds both as long.
		long total = (long) sizeX * sizeY * sizeZ;
		return () -> new Iterator<>() {
			private final MutableBlockPos cursor = new MutableBlockPos();
			private long index;

			@Override public boolean hasNext() { return index < total; }

			@Override
			public BlockPos next() {
				if (index >= total) throw new NoSuchElementException();
				int x = (int) (index % sizeX);
				long rest = index / sizeX;
				int y = (int) (rest % sizeY);
				int z = (int) (rest / sizeY);
				index++;
				return cursor.set(minX + x, minY + y, minZ + z);
			}
		};
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { this(0, 0, 0); }

		public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

		public MutableBlockPos(double x, double y, double z) { this(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

		@Override public BlockPos offset(int dx, int dy, int dz) { return super.offset(dx, dy, dz).immutable(); }

		@Override public BlockPos relative(Direction direction, int distance) { return super.relative(direction, distance).immutable(); }

		public MutableBlockPos set(int x, int y, int z) {
			setX(x);
			setY(y);
			setZ(z);
			return this;
		}

		@Override public MutableBlockPos setX(int x) { super.setX(x); return this; }

		@Override public MutableBlockPos setY(int y) { super.setY(y); return this; }

		@Override public MutableBlockPos setZ(int z) { super.setZ(z); return this; }

		@Override public BlockPos immutable() { return new BlockPos(this); }
	}
}
