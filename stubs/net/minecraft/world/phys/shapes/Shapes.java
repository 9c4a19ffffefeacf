// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.Shapes. Holds only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape BLOCK = new ArrayVoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
	private static final VoxelShape EMPTY = new ArrayVoxelShape(List.of());

	private Shapes() {}

	public static VoxelShape empty() {return EMPTY;}
	public static VoxelShape block() {return BLOCK;}
	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
		return create(minX, minY, minZ, maxX, maxY, maxZ);
	}
	public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		if (maxX - minX < 1.0E-7 || maxY - minY < 1.0E-7 || maxZ - minZ < 1.0E-7) return EMPTY;
		return new ArrayVoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
	}
	public static VoxelShape or(VoxelShape first, VoxelShape second) {
		if (first.isEmpty()) return second;
		if (second.isEmpty()) return first;
		// Unlike Minecraft, which joins the two shapes into one voxel grid, this stub only appends
		// both box lists, so overlapping boxes stay separate boxes.
		List<AABB> all = new ArrayList<>(first.boxes);
		all.addAll(second.boxes);
		return new ArrayVoxelShape(all);
	}
	public static VoxelShape or(VoxelShape first, VoxelShape... others) {
		VoxelShape result = first;
		for (VoxelShape other : others) result = or(result, other);
		return result;
	}
}
