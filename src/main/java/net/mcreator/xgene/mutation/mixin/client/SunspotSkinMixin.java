/*
 * Runs after vanilla resolves a player's skin and, when a client-side outfit applies, returns a
 * rebuilt skin instead.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.mcreator.xgene.mutation.client.MutationClient;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps just the body texture of a player's skin for the outfit chosen by
 * {@link MutationClient#cosmicSkin}, keeping the rest of the skin as it was.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class SunspotSkinMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void xgeneCosmicSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        ResourceLocation outfit = MutationClient.cosmicSkin((AbstractClientPlayer) (Object) this);
        // A null outfit means no override, so vanilla's skin is returned unchanged.
        if (outfit == null) {
            return;
        }

        PlayerSkin base = cir.getReturnValue();
        // PlayerSkin is a record, so it is rebuilt rather than changed; the URL, cape, elytra,
        // model type and secure flag carry over, so arm shape and capes render as before.
        cir.setReturnValue(new PlayerSkin(outfit, base.textureUrl(), base.capeTexture(), base.elytraTexture(), base.model(), base.secure()));
    }
}
