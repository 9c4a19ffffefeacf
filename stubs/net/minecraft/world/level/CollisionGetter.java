// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.CollisionGetter. Holds only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
	WorldBorder getWorldBorder();

	default boolean isUnobstructed(Entity except, VoxelShape shape) {return true;}

	default boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
		VoxelShape shape = state.getCollisionShape(this, pos, context);
		return shape.isEmpty() || isUnobstructed(null, shape.move(pos.getX(), pos.getY(), pos.getZ()));
	}

	default boolean noCollision(Entity entity, AABB box) {
		// Only block shapes are checked here; Minecraft's noCollision also fails when an entity
		// collides with the box and, for a non-null entity, when the world border does.
		for (VoxelShape shape : getBlockCollisions(entity, box)) if (!shape.isEmpty()) return false;
		return true;
	}

	/** The collision shapes (in world coordinates) of the blocks that overlap the box. */
	default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
		CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
		List<VoxelShape> shapes = new ArrayList<>();
		int x0 = (int) Math.floor(box.minX - 1.0E-7) - 1, x1 = (int) Math.floor(box.maxX + 1.0E-7) + 1;
		int y0 = (int) Math.floor(box.minY - 1.0E-7) - 1, y1 = (int) Math.floor(box.maxY + 1.0E-7) + 1;
		int z0 = (int) Math.floor(box.minZ - 1.0E-7) - 1, z1 = (int) Math.floor(box.maxZ + 1.0E-7) + 1;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				for (int z = z0; z <= z1; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					BlockState state = getBlockState(pos);
					if (state.isAir()) continue;
					VoxelShape shape = state.getCollisionShape(this, pos, context);
					if (shape.isEmpty()) continue;
					VoxelShape moved = shape.move(x, y, z);
					for (AABB part : moved.toAabbs())
						if (part.intersects(box)) {shapes.add(moved); break;}
				}
		return shapes;
	}
}
