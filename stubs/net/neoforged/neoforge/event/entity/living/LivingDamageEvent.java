// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingDamageEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
	private LivingDamageEvent(LivingEntity entity) {
		super(entity);
	}

	/** Fired just before damage is applied to health; the new damage may still be changed. */
	public static class Pre extends LivingDamageEvent {
		private final DamageContainer container;

		public Pre(LivingEntity entity, DamageContainer container) {
			super(entity);
			this.container = container;
		}

		public DamageSource getSource() {
			return container.getSource();
		}

		public float getNewDamage() {
			return container.getNewDamage();
		}

		public void setNewDamage(float newDamage) {
			container.setNewDamage(newDamage);
		}
	}

	/** Fired after damage has been applied; read only. */
	public static class Post extends LivingDamageEvent {
		private final float newDamage;

		public Post(LivingEntity entity, DamageContainer container) {
			super(entity);
			this.newDamage = container.getNewDamage();
		}

		public float getNewDamage() {
			return newDamage;
		}
	}
}
