/*
 * Cancels DiodeBlock.getSignal at its head and returns 0 wherever
 * MagneticDisruption.phaseRedstoneDisabled is true for the block's level and position. Everywhere
 * else the vanilla signal logic runs unchanged, whatever the direction being asked about.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.MagneticDisruption;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DiodeBlock.class)
abstract class PhaseRedstoneMixin {

	@Inject(method = "getSignal", at = @At("HEAD"), cancellable = true)
	private void xgene$phaseSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction, final CallbackInfoReturnable<Integer> callback) {
		if (MagneticDisruption.phaseRedstoneDisabled(level, pos))
			callback.setReturnValue(0);
	}
}
