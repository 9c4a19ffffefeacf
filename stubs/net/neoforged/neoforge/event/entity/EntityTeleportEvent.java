// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.EntityTeleportEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired before an entity teleports; the target may be changed, or the teleport cancelled. */
public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
	protected double targetX;
	protected double targetY;
	protected double targetZ;

	public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
		super(entity);
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetZ = targetZ;
	}

	public double getTargetX() {
		return targetX;
	}

	public double getTargetY() {
		return targetY;
	}

	public double getTargetZ() {
		return targetZ;
	}

	public Vec3 getTarget() {
		return new Vec3(targetX, targetY, targetZ);
	}

	/** Fired for the teleport command (and, here, any command-like teleport). */
	public static class TeleportCommand extends EntityTeleportEvent {
		public TeleportCommand(Entity entity, double targetX, double targetY, double targetZ) {
			super(entity, targetX, targetY, targetZ);
		}
	}
}
