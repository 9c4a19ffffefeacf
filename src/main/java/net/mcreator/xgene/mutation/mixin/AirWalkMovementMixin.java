/*
 * Takes over LivingEntity.travel at its head and cancels vanilla movement only when three things
 * hold: air travel is on, this game instance controls the entity, and the entity is airborne or
 * has a positive vertical step. The shadowed jumping flag carries jump input into
 * PhasingPowers.verticalStep.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.PhasingPowers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link LivingEntity#travel} while air travel is active for a locally
 * controlled entity: horizontal input moves it, the vertical step comes from
 * {@link PhasingPowers#verticalStep} and no gravity or fall damage applies.
 */
@Mixin(LivingEntity.class)
abstract class AirWalkMovementMixin {

	@Shadow protected boolean jumping;

	@Inject(method = "travel", at = @At("HEAD"), cancellable = true)
	private void xgene$airWalk(final Vec3 travelVector, final CallbackInfo callback) {
		final LivingEntity self = (LivingEntity) (Object) this;
		if (!PhasingPowers.airTravel(self) || !self.isControlledByLocalInstance())
			return;
		final double rise = PhasingPowers.verticalStep(self, this.jumping);
		// On the ground with no upward step, vanilla movement applies.
		if (self.onGround() && rise <= 0)
			return;
		// Horizontal momentum is cut to 60% each tick and vertical momentum to zero, so drift
		// stops soon after input ends.
		self.setDeltaMovement(self.getDeltaMovement().multiply(0.6, 0, 0.6));
		// With movement speed 0.1, the speed is 0.1 × 0.45 = 0.045; the 0.42 cap keeps it at most
		// 0.189.
		final float speed = (float) (Math.min(0.42, self.getAttributeValue(Attributes.MOVEMENT_SPEED)) * 0.45);
		self.moveRelative(speed, new Vec3(travelVector.x, 0, travelVector.z));
		final Vec3 velocity = self.getDeltaMovement();
		// The rise is applied as a direct displacement this tick rather than added to velocity.
		self.move(MoverType.SELF, new Vec3(velocity.x, rise, velocity.z));
		// Vertical velocity is cleared again, so no upward or downward momentum carries into the
		// next tick.
		self.setDeltaMovement(self.getDeltaMovement().multiply(1, 0, 1));
		self.resetFallDistance();
		self.calculateEntityAnimation(false);
		callback.cancel();
	}
}
