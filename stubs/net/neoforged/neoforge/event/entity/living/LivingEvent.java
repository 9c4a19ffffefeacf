// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEvent extends EntityEvent {
	private final LivingEntity livingEntity;

	public LivingEvent(LivingEntity entity) {
		super(entity);
		this.livingEntity = entity;
	}

	@Override
	public LivingEntity getEntity() {
		return livingEntity;
	}

	/** Fired when a living entity jumps. */
	public static class LivingJumpEvent extends LivingEvent {
		public LivingJumpEvent(LivingEntity entity) {
			super(entity);
		}
	}

	/** Fired when another entity checks how visible this one is; the modifier scales the detection range. */
	public static class LivingVisibilityEvent extends LivingEvent {
		private double visibilityModifier;

		public LivingVisibilityEvent(LivingEntity livingEntity, Entity lookingEntity, double originalMultiplier) {
			super(livingEntity);
			this.visibilityModifier = originalMultiplier;
		}

		public void modifyVisibility(double mod) {
			visibilityModifier *= mod;
		}

		public double getVisibilityModifier() {
			return visibilityModifier;
		}
	}
}
