// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.navigation.PathNavigation. No path finding: it keeps the requested destination. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
	protected final Mob mob;
	protected final Level level;
	private Vec3 destination;

	public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

	public boolean moveTo(double x, double y, double z, double speed) {
		destination = new Vec3(x, y, z);
		return true;
	}
	public void stop() { destination = null; }
	public boolean isDone() { return destination == null; }
	public void tick() { if (destination != null && mob.position().distanceToSqr(destination) < 1.0) destination = null; }
}
