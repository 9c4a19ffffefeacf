/*
 * Skips a block entity's tick whenever MagneticDisruption.suppressTicker returns true. Cancelling
 * at the head of the chunk's bound ticker stops all of that tick's code from running. The check
 * runs every tick, so ticking resumes as soon as it returns false.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.MagneticDisruption;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class MagneticMachineTickerMixin {
	@Shadow
	@Final
	private BlockEntity blockEntity;

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void xgeneMagneticMachineTick(CallbackInfo ci) {
		if (MagneticDisruption.suppressTicker(blockEntity))
			ci.cancel();
	}
}
