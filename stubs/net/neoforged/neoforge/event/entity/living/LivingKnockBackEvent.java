// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired when an entity is knocked back; cancelling it prevents the knockback. */
public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
	protected float strength;
	protected double ratioX, ratioZ;

	public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
		super(target);
		this.strength = strength;
		this.ratioX = ratioX;
		this.ratioZ = ratioZ;
	}

	public float getStrength() {
		return strength;
	}

	public double getRatioX() {
		return ratioX;
	}

	public double getRatioZ() {
		return ratioZ;
	}
}
