// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.EntityGetter. Holds only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Entity queries over a level; isUnobstructed here blocks only on living entities, where Minecraft
 * checks each entity's blocksBuilding flag.
 */
public interface EntityGetter {
	List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);
	List<? extends Player> players();

	default List<Entity> getEntities(Entity except, AABB box) {return getEntities(except, box, entity -> !entity.isSpectator());}

	default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (Entity entity : getEntities(null, box, entity -> clazz.isInstance(entity) && predicate.test(clazz.cast(entity)))) result.add(clazz.cast(entity));
		return result;
	}
	default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {return getEntitiesOfClass(clazz, box, entity -> !entity.isSpectator());}

	/** No living entity (other than except) stands inside the shape. */
	default boolean isUnobstructed(Entity except, VoxelShape shape) {
		for (AABB box : shape.toAabbs())
			for (Entity entity : getEntities(except, box))
				if (!entity.isRemoved() && entity instanceof LivingEntity) return false;
		return true;
	}
}
