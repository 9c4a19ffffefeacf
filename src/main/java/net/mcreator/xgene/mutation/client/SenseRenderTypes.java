/*
 * Defines the render types for mind-sensed silhouettes: FIELD for untextured translucent coloured
 * quads, and HEAD for textured translucent entity quads, memoized so each texture gets one
 * RenderType. Both turn off depth testing and write only colour, so the silhouettes draw through
 * walls and leave the depth buffer alone. The class extends RenderType only to reach its protected
 * shard constants and create method; its private constructor is never called.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class SenseRenderTypes extends RenderType {
	/**
	 * The true sortOnUpload flag sorts the translucent quads before drawing, and disabling culling
	 * draws back faces too.
	 */
	static final RenderType FIELD = create("xgene_sensed_field", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true, RenderType.CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY).setDepthTestState(NO_DEPTH_TEST).setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE).createCompositeState(false));

	private static final Function<ResourceLocation, RenderType> HEAD = Util.memoize(texture -> create("xgene_sensed_head", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1024, false, false, RenderType.CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER).setTextureState(new RenderStateShard.TextureStateShard(texture, false, false)).setTransparencyState(TRANSLUCENT_TRANSPARENCY).setDepthTestState(NO_DEPTH_TEST).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));

	static RenderType head(ResourceLocation texture) {
		return HEAD.apply(texture);
	}

	private SenseRenderTypes() {
		super("xgene_sense", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, false, () -> {
		}, () -> {
		});
	}
}
