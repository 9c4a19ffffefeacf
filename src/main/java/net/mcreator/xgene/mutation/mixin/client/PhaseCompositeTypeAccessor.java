/*
 * Reads the private composite state of a composite render type, so client code can inspect the
 * shards that type was built from.
 */
package net.mcreator.xgene.mutation.mixin.client;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public interface PhaseCompositeTypeAccessor {
    @Accessor("state")
    RenderType.CompositeState xgene$phaseState();
}
