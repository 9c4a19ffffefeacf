/*
 * Declares the translucent, emissive, full-bright render type that SunspotLayer uses for its rims
 * and shells, with one texture that each vertex colour tints.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Translucent emissive render type drawing the white silhouette texture used
 * for energy rims around players.
 */
final class SolarRenderTypes extends RenderType {
    static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "xgene", "textures/misc/solar_white.png");

    /**
     * Arguments in order are the buffer size, no crumbling overlay, and sorting on upload, so
     * overlapping translucent shells blend in depth order.
     */
    static final RenderType RIM = create(
            "xgene_solar_silhouette",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1024,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(
                            WHITE, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private SolarRenderTypes() {
        super("unused_solar", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                256, false, true, () -> {}, () -> {});
    }
}
