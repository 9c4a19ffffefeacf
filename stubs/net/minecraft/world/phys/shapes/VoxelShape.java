// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.VoxelShape. Holds only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in: a shape is a list of boxes in block-local coordinates (0..1 for a full cube). */
public abstract class VoxelShape {
	final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));}

	public boolean isEmpty() {return boxes.isEmpty();}
	public List<AABB> toAabbs() {return boxes;}
	public double min(Direction.Axis axis) {
		double min = Double.POSITIVE_INFINITY;
		for (AABB b : boxes) min = Math.min(min, switch (axis) {case X -> b.minX; case Y -> b.minY; case Z -> b.minZ;});
		return min;
	}
	public double max(Direction.Axis axis) {
		double max = Double.NEGATIVE_INFINITY;
		for (AABB b : boxes) max = Math.max(max, switch (axis) {case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ;});
		return max;
	}
	public VoxelShape move(double x, double y, double z) {
		List<AABB> moved = new ArrayList<>();
		for (AABB b : boxes) moved.add(b.move(x, y, z));
		return new ArrayVoxelShape(moved);
	}
	/** Ray test against this shape placed at pos; null when the segment misses it. */
	public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
		if (isEmpty()) return null;
		Vec3 delta = end.subtract(start);
		if (delta.lengthSqr() < 1.0E-7) return null;
		Vec3 local = start.subtract(pos.getX(), pos.getY(), pos.getZ());
		for (AABB b : boxes) if (b.contains(local)) return new BlockHitResult(start, facing(delta).getOpposite(), pos, true);
		return AABB.clip(boxes, start, end, pos);
	}
	// The face direction closest to a vector.
	private static Direction facing(Vec3 d) {
		double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
		if (ax >= ay && ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
		if (ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
		return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
	}
	@Override public String toString() {return "VoxelShape" + boxes;}
}
