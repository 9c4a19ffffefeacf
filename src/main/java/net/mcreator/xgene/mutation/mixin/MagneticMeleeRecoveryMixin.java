/*
 * Multiplies a melee mob's attack interval by MagneticStatus.attackRecoveryMultiplier for that mob
 * and rounds up. A base of 20 ticks with a multiplier of 1.5 becomes 30. A multiplier of 1.01
 * gives 20.2, which the ceiling turns into 21.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.MagneticStatus;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MeleeAttackGoal.class)
public abstract class MagneticMeleeRecoveryMixin {
	@Shadow
	@Final
	protected PathfinderMob mob;

	@Inject(method = "getAttackInterval", at = @At("RETURN"), cancellable = true)
	private void xgeneMagneticAttackRecovery(CallbackInfoReturnable<Integer> cir) {
		cir.setReturnValue((int) Math.ceil(cir.getReturnValue() * MagneticStatus.attackRecoveryMultiplier(mob)));
	}
}
