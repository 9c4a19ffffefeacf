// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.EntityCollisionContext. Holds only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
	protected static final CollisionContext EMPTY = new EntityCollisionContext(-Double.MAX_VALUE, null);
	private final double entityBottom;
	private final Entity entity;

	private EntityCollisionContext(double entityBottom, Entity entity) {this.entityBottom = entityBottom; this.entity = entity;}
	protected EntityCollisionContext(Entity entity) {this(entity.getY(), entity);}

	@Override public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
		return entityBottom > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5F;
	}
	/** The entity this context was made for; null for the empty context. */
	public Entity getEntity() {return entity;}
}
