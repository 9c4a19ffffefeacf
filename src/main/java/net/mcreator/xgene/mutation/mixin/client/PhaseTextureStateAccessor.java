/*
 * Reads the texture shard from a composite state; with the composite accessor and texture invoker
 * it leads from a render type to its texture.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeState.class)
public interface PhaseTextureStateAccessor {
    /** The composite's texture shard, which may carry no texture at all. */
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard xgene$phaseTexture();
}
