// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired when a mob is about to change its target; the new target may be replaced (null clears it). */
public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
	private LivingEntity newTarget;

	public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget) {
		super(entity);
		this.newTarget = originalTarget;
	}

	public LivingEntity getNewAboutToBeSetTarget() {
		return newTarget;
	}

	public void setNewAboutToBeSetTarget(LivingEntity newTarget) {
		this.newTarget = newTarget;
	}
}
