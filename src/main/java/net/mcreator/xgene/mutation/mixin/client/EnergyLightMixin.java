/*
 * Raises the light a block position emits in the client's block light engine to the value
 * EnergyLights.emission gives, when that is brighter than the block's own.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.mcreator.xgene.mutation.client.EnergyLights;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockLightEngine.class)
public abstract class EnergyLightMixin {
    @Inject(method = "getEmission", at = @At("RETURN"), cancellable = true)
    private void xgene$energyLight(long pos, BlockState state, CallbackInfoReturnable<Integer> cir) {
        int emission = EnergyLights.emission(this, pos);
        // Only a stronger value wins: vanilla emission 7 and a result of 12 gives 12, while a
        // result of 0 leaves 7.
        if (emission > cir.getReturnValue()) {
            cir.setReturnValue(emission);
        }
    }
}
