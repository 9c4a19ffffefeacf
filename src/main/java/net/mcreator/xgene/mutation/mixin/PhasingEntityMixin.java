/*
 * Hooks four Entity checks so PhasingPowers can decide collision, pushing, suffocation and portal
 * use. Each injection answers early with the blocking result only when its predicate holds;
 * otherwise vanilla decides.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.PhasingPowers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
abstract class PhasingEntityMixin {

	@Inject(method = "canCollideWith", at = @At("HEAD"), cancellable = true)
	private void xgene$phaseEntityCollision(final Entity subject, final CallbackInfoReturnable<Boolean> callback) {
		// Both entities are tested, so the answer is the same whichever of the two asks. A phasing
		// entity and a normal one never collide.
		if (PhasingPowers.passesEntities((Entity) (Object) this) || PhasingPowers.passesEntities(subject))
			callback.setReturnValue(false);
	}

	/** Entities that pass through others neither push nor get pushed. */
	@Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private void xgene$phaseEntityPush(final Entity subject, final CallbackInfo callback) {
		if (PhasingPowers.passesEntities((Entity) (Object) this) || PhasingPowers.passesEntities(subject))
			callback.cancel();
	}

	/** A phased entity never counts as inside a wall, so it does not suffocate. */
	@Inject(method = "isInWall", at = @At("HEAD"), cancellable = true)
	private void xgene$phaseSuffocation(final CallbackInfoReturnable<Boolean> callback) {
		// Uses phased rather than passesEntities, so the two entity checks above and the two below
		// can differ for the same entity.
		if (PhasingPowers.phased((Entity) (Object) this))
			callback.setReturnValue(false);
	}

	/** A phased entity cannot use portals. */
	@Inject(method = "canChangeDimensions", at = @At("HEAD"), cancellable = true)
	private void xgene$phasePortals(final Level from, final Level to, final CallbackInfoReturnable<Boolean> callback) {
		if (PhasingPowers.phased((Entity) (Object) this))
			callback.setReturnValue(false);
	}
}
