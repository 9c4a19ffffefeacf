// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderType. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, RenderType> EYES = new ConcurrentHashMap<>();
	private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536, false, false,
			CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setLineState(DEFAULT_LINE).setLayeringState(VIEW_OFFSET_Z_LAYERING)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY).setWriteMaskState(COLOR_DEPTH_WRITE).setCullState(NO_CULL).createCompositeState(false));
	private final VertexFormat format;

	/**
	 * Only the format is kept: mode, buffer size and the crumbling and sort-on-upload flags are
	 * dropped, unlike the game, which stores them and exposes them through accessors.
	 */
	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
		this.format = format;
	}

	public static RenderType entityCutout(ResourceLocation location) {
		return ENTITY_CUTOUT.computeIfAbsent(location, texture -> create("entity_cutout", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
				CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_CUTOUT_SHADER).setTextureState(new TextureStateShard(texture, false, false))
						.setTransparencyState(NO_TRANSPARENCY).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
	}

	public static RenderType entityCutoutNoCull(ResourceLocation location) {
		return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(location, texture -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
				CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER).setTextureState(new TextureStateShard(texture, false, false))
						.setTransparencyState(NO_TRANSPARENCY).setCullState(NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
	}

	public static RenderType entityTranslucent(ResourceLocation location) {
		return ENTITY_TRANSLUCENT.computeIfAbsent(location, texture -> create("entity_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
				CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER).setTextureState(new TextureStateShard(texture, false, false))
						.setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
	}

	public static RenderType eyes(ResourceLocation location) {
		return EYES.computeIfAbsent(location, texture -> create("eyes", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
				CompositeState.builder().setShaderState(RENDERTYPE_EYES_SHADER).setTextureState(new TextureStateShard(texture, false, false))
						.setTransparencyState(ADDITIVE_TRANSPARENCY).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
	}

	public static RenderType lines() {
		return LINES;
	}

	public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	public VertexFormat format() {
		return format;
	}

	@Override
	public String toString() {
		return "RenderType[" + name + ":" + format + "]";
	}

	static final class CompositeRenderType extends RenderType {
		private final CompositeState state;

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
			// Empty setup and clear actions, so the composite state is never applied; in the game
			// these run the setup or clear of every shard in the state.
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
			}, () -> {
			});
			this.state = state;
		}

		public CompositeState state() {
			return state;
		}

		@Override
		public String toString() {
			return "RenderType[" + name + ":" + state + "]";
		}
	}

	public static final class CompositeState {
		final EmptyTextureStateShard textureState;
		private final ShaderStateShard shaderState;
		private final TransparencyStateShard transparencyState;
		private final DepthTestStateShard depthTestState;
		final CullStateShard cullState;
		private final LightmapStateShard lightmapState;
		private final OverlayStateShard overlayState;
		private final LayeringStateShard layeringState;
		private final OutputStateShard outputState;
		private final TexturingStateShard texturingState;
		private final WriteMaskStateShard writeMaskState;
		private final LineStateShard lineState;
		private final ColorLogicStateShard colorLogicState;
		/**
		 * Kept as a plain flag; the game turns it into an outline property of the render type.
		 */
		final boolean outline;
		final java.util.List<RenderStateShard> states;

		CompositeState(EmptyTextureStateShard textureState, ShaderStateShard shaderState, TransparencyStateShard transparencyState, DepthTestStateShard depthState,
				CullStateShard cullState, LightmapStateShard lightmapState, OverlayStateShard overlayState, LayeringStateShard layeringState, OutputStateShard outputState,
				TexturingStateShard texturingState, WriteMaskStateShard writeMaskState, LineStateShard lineState, ColorLogicStateShard colorLogicState, boolean outline) {
			this.textureState = textureState;
			this.shaderState = shaderState;
			this.transparencyState = transparencyState;
			this.depthTestState = depthState;
			this.cullState = cullState;
			this.lightmapState = lightmapState;
			this.overlayState = overlayState;
			this.layeringState = layeringState;
			this.outputState = outputState;
			this.texturingState = texturingState;
			this.writeMaskState = writeMaskState;
			this.lineState = lineState;
			this.colorLogicState = colorLogicState;
			this.outline = outline;
			this.states = java.util.List.of(textureState, shaderState, transparencyState, depthState, cullState, lightmapState, overlayState, layeringState, outputState,
					texturingState, writeMaskState, colorLogicState, lineState);
		}

		@Override
		public String toString() {
			return "CompositeState[" + states + ", outline=" + outline + "]";
		}

		public static CompositeStateBuilder builder() {
			return new CompositeStateBuilder();
		}

		/**
		 * The game's builder can also set output, texturing and colour logic; without those
		 * setters every state built here keeps MAIN_TARGET, DEFAULT_TEXTURING and NO_COLOR_LOGIC.
		 */
		public static class CompositeStateBuilder {
			private EmptyTextureStateShard textureState = NO_TEXTURE;
			private ShaderStateShard shaderState = NO_SHADER;
			private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
			private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
			private CullStateShard cullState = CULL;
			private LightmapStateShard lightmapState = NO_LIGHTMAP;
			private OverlayStateShard overlayState = NO_OVERLAY;
			private LayeringStateShard layeringState = NO_LAYERING;
			private OutputStateShard outputState = MAIN_TARGET;
			private TexturingStateShard texturingState = DEFAULT_TEXTURING;
			private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;
			private LineStateShard lineState = DEFAULT_LINE;
			private ColorLogicStateShard colorLogicState = NO_COLOR_LOGIC;

			CompositeStateBuilder() {
			}

			public CompositeStateBuilder setTextureState(EmptyTextureStateShard textureState) {
				this.textureState = textureState;
				return this;
			}

			public CompositeStateBuilder setShaderState(ShaderStateShard shaderState) {
				this.shaderState = shaderState;
				return this;
			}

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
				this.transparencyState = transparencyState;
				return this;
			}

			public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTestState) {
				this.depthTestState = depthTestState;
				return this;
			}

			public CompositeStateBuilder setCullState(CullStateShard cullState) {
				this.cullState = cullState;
				return this;
			}

			public CompositeStateBuilder setLightmapState(LightmapStateShard lightmapState) {
				this.lightmapState = lightmapState;
				return this;
			}

			public CompositeStateBuilder setOverlayState(OverlayStateShard overlayState) {
				this.overlayState = overlayState;
				return this;
			}

			public CompositeStateBuilder setLayeringState(LayeringStateShard layeringState) {
				this.layeringState = layeringState;
				return this;
			}

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMaskState) {
				this.writeMaskState = writeMaskState;
				return this;
			}

			public CompositeStateBuilder setLineState(LineStateShard lineState) {
				this.lineState = lineState;
				return this;
			}

			public CompositeState createCompositeState(boolean outline) {
				return new CompositeState(textureState, shaderState, transparencyState, depthTestState, cullState, lightmapState, overlayState, layeringState,
						outputState, texturingState, writeMaskState, lineState, colorLogicState, outline);
			}
		}
	}
}
