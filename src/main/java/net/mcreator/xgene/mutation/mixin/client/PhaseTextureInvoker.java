/*
 * Calls the texture lookup on a render state's texture shard, letting client code learn which
 * texture a render type binds without reaching its internals.
 */
package net.mcreator.xgene.mutation.mixin.client;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface PhaseTextureInvoker {
    /** The texture a state shard binds, or empty for one with none attached. */
    @Invoker("cutoutTexture")
    Optional<ResourceLocation> xgene$phaseTextureLocation();
}
