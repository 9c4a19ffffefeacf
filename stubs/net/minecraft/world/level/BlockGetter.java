// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.BlockGetter. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
	BlockEntity getBlockEntity(BlockPos pos);
	BlockState getBlockState(BlockPos pos);
	FluidState getFluidState(BlockPos pos);

	/** Walks the blocks along the segment and returns the nearest hit on a block or fluid shape the context picks. */
	default BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom(), to = context.getTo();
		Vec3 back = from.subtract(to);
		BlockHitResult miss = BlockHitResult.miss(to, nearest(back.x, back.y, back.z), BlockPos.containing(to.x, to.y, to.z));
		if (from.equals(to)) return miss;
		// Slightly widened ends, so a ray that ends exactly on a face still tests the block behind it.
		double ex = to.x + (to.x - from.x) * 1.0E-7, ey = to.y + (to.y - from.y) * 1.0E-7, ez = to.z + (to.z - from.z) * 1.0E-7;
		double sx = from.x - (to.x - from.x) * 1.0E-7, sy = from.y - (to.y - from.y) * 1.0E-7, sz = from.z - (to.z - from.z) * 1.0E-7;
		int x = (int) Math.floor(sx), y = (int) Math.floor(sy), z = (int) Math.floor(sz);
		BlockHitResult hit = clipBlock(context, from, to, new BlockPos(x, y, z));
		if (hit != null) return hit;
		double dx = ex - sx, dy = ey - sy, dz = ez - sz;
		int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
		double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
		double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
		double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
		double maxX = deltaX * (stepX > 0 ? 1.0 - (sx - Math.floor(sx)) : sx - Math.floor(sx));
		double maxY = deltaY * (stepY > 0 ? 1.0 - (sy - Math.floor(sy)) : sy - Math.floor(sy));
		double maxZ = deltaZ * (stepZ > 0 ? 1.0 - (sz - Math.floor(sz)) : sz - Math.floor(sz));
		while (maxX <= 1.0 || maxY <= 1.0 || maxZ <= 1.0) {
			if (maxX < maxY) {
				if (maxX < maxZ) {x += stepX; maxX += deltaX;} else {z += stepZ; maxZ += deltaZ;}
			} else if (maxY < maxZ) {
				y += stepY; maxY += deltaY;
			} else {
				z += stepZ; maxZ += deltaZ;
			}
			hit = clipBlock(context, from, to, new BlockPos(x, y, z));
			if (hit != null) return hit;
		}
		return miss;
	}

	private BlockHitResult clipBlock(ClipContext context, Vec3 from, Vec3 to, BlockPos pos) {
		BlockState state = getBlockState(pos);
		FluidState fluid = getFluidState(pos);
		BlockHitResult blockHit = context.getBlockShape(state, this, pos).clip(from, to, pos);
		BlockHitResult fluidHit = context.getFluidShape(fluid, this, pos).clip(from, to, pos);
		double blockDistance = blockHit == null ? Double.MAX_VALUE : from.distanceToSqr(blockHit.getLocation());
		double fluidDistance = fluidHit == null ? Double.MAX_VALUE : from.distanceToSqr(fluidHit.getLocation());
		return blockDistance <= fluidDistance ? blockHit : fluidHit;
	}

	// The direction a vector points most along.
	private static Direction nearest(double x, double y, double z) {
		// When two axes tie, this picks x over y over z, and a zero vector (from equal to to)
		// gives west; Minecraft's Direction.getNearest keeps the first strictly largest in the
		// order down, up, north, south, west, east, so it prefers y, then z, then x, and gives
		// north for a zero vector.
		double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
		if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
		if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
		return z > 0 ? Direction.SOUTH : Direction.NORTH;
	}
}
