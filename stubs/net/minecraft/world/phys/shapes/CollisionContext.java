// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.CollisionContext. Holds only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
	static CollisionContext empty() {return EntityCollisionContext.EMPTY;}
	static CollisionContext of(Entity entity) {return new EntityCollisionContext(entity);}

	boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend);
}
