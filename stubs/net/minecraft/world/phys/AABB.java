// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.AABB. Holds only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2); this.minY = Math.min(y1, y2); this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2); this.maxY = Math.max(y1, y2); this.maxZ = Math.max(z1, z2);
	}
	public AABB(BlockPos pos) {this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);}
	public AABB(Vec3 start, Vec3 end) {this(start.x, start.y, start.z, end.x, end.y, end.z);}

	public AABB inflate(double x, double y, double z) {return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);}
	public AABB inflate(double value) {return inflate(value, value, value);}
	public AABB deflate(double value) {return inflate(-value);}
	public AABB move(double x, double y, double z) {return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);}
	public AABB move(Vec3 vec) {return move(vec.x, vec.y, vec.z);}
	public Vec3 getCenter() {return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);}
	public boolean intersects(AABB other) {return intersects(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);}
	public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
		return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
	}
	public boolean contains(Vec3 vec) {return contains(vec.x, vec.y, vec.z);}
	public boolean contains(double x, double y, double z) {return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;}

	/** Where the segment from start to end first enters this box, if it does. */
	public Optional<Vec3> clip(Vec3 start, Vec3 end) {
		double[] t = {1.0};
		Direction face = clipFace(this, start, end, t, null);
		if (face == null) return Optional.empty();
		Vec3 delta = end.subtract(start);
		return Optional.of(start.add(delta.scale(t[0])));
	}

	/** First hit of the segment over the boxes (given relative to pos), as a block hit at pos; null when none. */
	public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 start, Vec3 end, BlockPos pos) {
		double[] t = {1.0};
		Direction face = null;
		for (AABB box : boxes) face = clipFace(box.move(pos.getX(), pos.getY(), pos.getZ()), start, end, t, face);
		if (face == null) return null;
		Vec3 delta = end.subtract(start);
		return new BlockHitResult(start.add(delta.scale(t[0])), face, pos, false);
	}

	// Slab test: if the segment enters the box at a fraction below t[0], stores it and returns the entered face.
	private static Direction clipFace(AABB b, Vec3 s, Vec3 e, double[] t, Direction current) {
		double dx = e.x - s.x, dy = e.y - s.y, dz = e.z - s.z;
		double[] enter = {0.0};
		Direction[] face = {null};
		double[] exit = {1.0};
		if (!slab(s.x, dx, b.minX, b.maxX, Direction.WEST, Direction.EAST, enter, exit, face)) return current;
		if (!slab(s.y, dy, b.minY, b.maxY, Direction.DOWN, Direction.UP, enter, exit, face)) return current;
		if (!slab(s.z, dz, b.minZ, b.maxZ, Direction.NORTH, Direction.SOUTH, enter, exit, face)) return current;
		if (face[0] == null || enter[0] >= t[0]) return current; // starts inside, or farther than a hit already found
		t[0] = enter[0];
		return face[0];
	}

	private static boolean slab(double start, double d, double min, double max, Direction lowFace, Direction highFace, double[] enter, double[] exit, Direction[] face) {
		if (Math.abs(d) < 1.0E-7) return start >= min && start <= max;
		double t1 = (min - start) / d, t2 = (max - start) / d;
		Direction f = d > 0 ? lowFace : highFace;
		if (t1 > t2) {double tmp = t1; t1 = t2; t2 = tmp;}
		if (t1 > enter[0]) {enter[0] = t1; face[0] = f;}
		if (t2 < exit[0]) exit[0] = t2;
		return enter[0] <= exit[0];
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AABB b)) return false;
		return Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0 && Double.compare(b.minZ, minZ) == 0
				&& Double.compare(b.maxX, maxX) == 0 && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0;
	}
	@Override public int hashCode() {
		long h = Double.doubleToLongBits(minX);
		int r = (int) (h ^ h >>> 32);
		for (double v : new double[] {minY, minZ, maxX, maxY, maxZ}) {h = Double.doubleToLongBits(v); r = 31 * r + (int) (h ^ h >>> 32);}
		return r;
	}
	@Override public String toString() {return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";}
}
