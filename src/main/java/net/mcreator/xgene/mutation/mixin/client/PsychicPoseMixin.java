/*
 * Hooks the end of humanoid model setup, so the added poses are layered over the limb angles
 * vanilla has just computed.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.mcreator.xgene.mutation.client.FlightAnimation;
import net.mcreator.xgene.mutation.client.PsychicClient;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-poses the model every time vanilla sets it up: applies the psychic
 * casting pose, then the flight pose on top of it.
 */
@Mixin(HumanoidModel.class)
public abstract class PsychicPoseMixin {
    /**
     * TAIL matters: injecting earlier would let vanilla's own rotation assignments overwrite
     * whatever the two helpers set.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void xgene$castingPose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class does not itself extend
        // HumanoidModel.
        PsychicClient.animate((HumanoidModel<?>) (Object) this, entity);
        // Runs after the casting pose, so the flight pose sees it and can override it; only this
        // helper receives ageInTicks.
        FlightAnimation.model((HumanoidModel<?>) (Object) this, entity, ageInTicks);
    }
}
