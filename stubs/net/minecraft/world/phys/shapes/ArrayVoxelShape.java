// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.ArrayVoxelShape (the plain VoxelShape the factory methods in Shapes return).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class ArrayVoxelShape extends VoxelShape {
	ArrayVoxelShape(List<AABB> boxes) {super(boxes);}
}
