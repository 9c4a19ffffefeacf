/*
 * Replaces the buffer source used to draw a player's arm and held item with the one
 * PhasingClient.translucent picks for that player.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.mcreator.xgene.mutation.client.PhasingClient;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemInHandRenderer.class)
abstract class PhaseHeldRenderMixin {
    /**
     * With argsOnly at head, the parameter itself is replaced, so every draw inside the method
     * uses the returned source; the player argument is captured to make the choice.
     */
    @ModifyVariable(method = "renderArmWithItem", at = @At("HEAD"), argsOnly = true)
    private MultiBufferSource xgene$phaseHeldItem(MultiBufferSource buffer, AbstractClientPlayer player) {
        return PhasingClient.translucent(buffer, player);
    }
}
