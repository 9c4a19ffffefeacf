// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.MobEffectEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
	protected final MobEffectInstance effectInstance;

	protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
		super(living);
		this.effectInstance = effectInstance;
	}

	public MobEffectInstance getEffectInstance() {
		return effectInstance;
	}

	/** Fired to decide whether an effect may be applied to an entity. */
	public static class Applicable extends MobEffectEvent {
		protected final Entity source;
		protected Result result = Result.DEFAULT;

		public Applicable(LivingEntity living, MobEffectInstance effectInstance, Entity source) {
			super(living, effectInstance);
			this.source = source;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		/** APPLY applies, DO_NOT_APPLY refuses, DEFAULT leaves it to the entity's canBeAffected. */
		public boolean getApplicationResult() {
			return result == Result.APPLY || result == Result.DEFAULT && getEntity().canBeAffected(effectInstance);
		}

		public enum Result {
			APPLY, DEFAULT, DO_NOT_APPLY
		}
	}
}
