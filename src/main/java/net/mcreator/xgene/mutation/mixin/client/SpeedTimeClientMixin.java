/*
 * Lets SpeedFocusClient veto an entity's tick on the client level, holding it still for that tick.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.mcreator.xgene.mutation.client.SpeedFocusClient;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class SpeedTimeClientMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void xgene$slowTime(Entity entity, CallbackInfo ci) {
        // Cancelling at head skips the whole tick for that entity, and passengers ticked from
        // inside this call are skipped with it.
        if (!SpeedFocusClient.allowTick(entity)) {
            ci.cancel();
        }
    }
}
