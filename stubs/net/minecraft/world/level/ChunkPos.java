// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.ChunkPos. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
	public final int x;
	public final int z;

	public ChunkPos(int x, int z) {this.x = x; this.z = z;}

	public static long asLong(int x, int z) {return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;}
	public int getMinBlockX() {return x << 4;}
	public int getMinBlockZ() {return z << 4;}
	/**
	 * The middle is the minimum plus 7 in this stub (chunk 0 gives 7), unlike Minecraft, which
	 * adds 8.
	 */
	public int getMiddleBlockX() {return getMinBlockX() + 7;}
	public int getMiddleBlockZ() {return getMinBlockZ() + 7;}
	public BlockPos getMiddleBlockPosition(int y) {return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ());}

	@Override public boolean equals(Object o) {return o instanceof ChunkPos c && c.x == x && c.z == z;}
	@Override public int hashCode() {return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223;}
	@Override public String toString() {return "[" + x + ", " + z + "]";}
}
