// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.ProjectileUtil. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	/** The first block or entity the projectile meets on this tick's movement. */
	public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
		Level level = projectile.level();
		Vec3 from = projectile.position(), to = from.add(projectile.getDeltaMovement());
		HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
		if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
		// The game gathers candidates from the projectile's own bounding box, stretched along its
		// whole movement and grown by one block; this stub uses the box spanned by the start and
		// the possibly shortened end point, grown by half the width plus one.
		AABB sweep = new AABB(from, to).inflate(projectile.getBbWidth() / 2.0 + 1.0);
		EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to, sweep, filter);
		return entityHit != null ? entityHit : hit;
	}
	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
		return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F);
	}
	public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
		double best = Double.MAX_VALUE;
		Entity found = null;
		Vec3 foundAt = null;
		for (Entity entity : level.getEntities(projectile, box, filter)) {
			Optional<Vec3> clip = entity.getBoundingBox().inflate(margin).clip(from, to);
			if (clip.isPresent()) {
				double distance = from.distanceToSqr(clip.get());
				if (distance < best) { best = distance; found = entity; foundAt = clip.get(); }
			}
		}
		return found == null ? null : new EntityHitResult(found, foundAt);
	}
}
