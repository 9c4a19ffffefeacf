/*
 * Lets SpeedControl.serverTick veto each server entity tick at the head of
 * ServerLevel.tickNonPassenger. Slowing comes from how often it refuses.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.SpeedControl;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips a server entity tick whenever {@link SpeedControl#serverTick} says the entity
 * should not tick, slowing time for it.
 */
@Mixin(ServerLevel.class)
public abstract class SpeedTimeServerMixin {

	@Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
	private void xgene$slowTime(final Entity self, final CallbackInfo callback) {
		// False cancels this whole call; true lets vanilla tick the entity as usual.
		if (!SpeedControl.serverTick(self))
			callback.cancel();
	}
}
