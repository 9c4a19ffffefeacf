// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.border.WorldBorder. Holds only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square border around a centre; the default is the vanilla 59,999,968 blocks wide. */
public class WorldBorder {
	private double centerX;
	private double centerZ;
	private double size = 5.9999968E7;

	public double getMinX() {return centerX - size / 2.0;}
	public double getMaxX() {return centerX + size / 2.0;}
	public double getMinZ() {return centerZ - size / 2.0;}
	public double getMaxZ() {return centerZ + size / 2.0;}

	public boolean isWithinBounds(BlockPos pos) {return isWithinBounds(pos.getX(), pos.getZ());}
	public boolean isWithinBounds(double x, double z) {return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();}
	public boolean isWithinBounds(AABB box) {return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();}
}
