// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.Vec3. Holds only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
	public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {this.x = x; this.y = y; this.z = z;}

	public static Vec3 atLowerCornerOf(Vec3i pos) {return new Vec3(pos.getX(), pos.getY(), pos.getZ());}
	public static Vec3 atCenterOf(Vec3i pos) {return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);}
	public static Vec3 atBottomCenterOf(Vec3i pos) {return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);}
	/** Unit look vector for a pitch (xRot) and yaw (yRot) in degrees, as entities use them. */
	public static Vec3 directionFromRotation(float xRot, float yRot) {
		// Uses exact Math.cos and Math.sin where the game goes through Mth's sine lookup table, so
		// the last digits can differ from the game's.
		float yc = (float) Math.cos(-yRot * (Math.PI / 180.0) - Math.PI);
		float ys = (float) Math.sin(-yRot * (Math.PI / 180.0) - Math.PI);
		float xc = (float) -Math.cos(-xRot * (Math.PI / 180.0));
		float xs = (float) Math.sin(-xRot * (Math.PI / 180.0));
		return new Vec3(ys * xc, xs, yc * xc);
	}

	@Override public double x() {return x;}
	@Override public double y() {return y;}
	@Override public double z() {return z;}

	public Vec3 vectorTo(Vec3 other) {return new Vec3(other.x - x, other.y - y, other.z - z);}
	public Vec3 normalize() {
		double len = Math.sqrt(x * x + y * y + z * z);
		return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
	}
	public double dot(Vec3 other) {return x * other.x + y * other.y + z * other.z;}
	public Vec3 cross(Vec3 o) {return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);}
	public Vec3 subtract(Vec3 other) {return subtract(other.x, other.y, other.z);}
	public Vec3 subtract(double dx, double dy, double dz) {return add(-dx, -dy, -dz);}
	public Vec3 add(Vec3 other) {return add(other.x, other.y, other.z);}
	public Vec3 add(double dx, double dy, double dz) {return new Vec3(x + dx, y + dy, z + dz);}
	public double distanceTo(Vec3 other) {return Math.sqrt(distanceToSqr(other));}
	public double distanceToSqr(Vec3 other) {return distanceToSqr(other.x, other.y, other.z);}
	public double distanceToSqr(double ox, double oy, double oz) {
		double dx = ox - x, dy = oy - y, dz = oz - z;
		return dx * dx + dy * dy + dz * dz;
	}
	public Vec3 scale(double factor) {return multiply(factor, factor, factor);}
	public Vec3 reverse() {return scale(-1.0);}
	public Vec3 multiply(double fx, double fy, double fz) {return new Vec3(x * fx, y * fy, z * fz);}
	public double length() {return Math.sqrt(lengthSqr());}
	public double lengthSqr() {return x * x + y * y + z * z;}
	public double horizontalDistance() {return Math.sqrt(horizontalDistanceSqr());}
	public double horizontalDistanceSqr() {return x * x + z * z;}
	public Vec3 lerp(Vec3 to, double delta) {return new Vec3(x + (to.x - x) * delta, y + (to.y - y) * delta, z + (to.z - z) * delta);}
	/** Rotates about the Y axis by the given angle in radians. */
	public Vec3 yRot(float angle) {
		// Exact trigonometry here too, where the game uses Mth's table, so results can differ
		// slightly.
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		return new Vec3(x * c + z * s, y, z * c - x * s);
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Vec3 v)) return false;
		return Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
	}
	@Override public int hashCode() {
		long h = Double.doubleToLongBits(x);
		int r = (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(y); r = 31 * r + (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(z); return 31 * r + (int) (h ^ h >>> 32);
	}
	@Override public String toString() {return "(" + x + ", " + y + ", " + z + ")";}
}
