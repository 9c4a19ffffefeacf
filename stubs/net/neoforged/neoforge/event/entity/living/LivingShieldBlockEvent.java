// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Fired when a blocking entity is hit; decides whether and how much the shield blocks. */
public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
	private boolean blocked;
	private float blockedDamage;

	public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlocked) {
		super(blocker);
		this.blocked = originalBlocked;
		this.blockedDamage = container.getNewDamage();
	}

	public boolean getBlocked() {
		return blocked;
	}

	public float getBlockedDamage() {
		return blockedDamage;
	}
}
