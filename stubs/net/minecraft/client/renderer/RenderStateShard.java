// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderStateShard. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** One piece of GPU state a render type sets up and clears; with no GPU here, shards are named values. */
public abstract class RenderStateShard {
	protected final String name;

	/**
	 * These transparency shards, like the layering, output, texturing and colour-logic ones below,
	 * have empty setup and clear actions, where the game's set blending and the other state their
	 * names refer to.
	 */
	protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {
	}, () -> {
	});
	protected static final ShaderStateShard NO_SHADER = new ShaderStateShard();
	protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
	protected static final ShaderStateShard POSITION_TEX_SHADER = new ShaderStateShard("position_tex");
	protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_SHADER = new ShaderStateShard("rendertype_entity_cutout");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new ShaderStateShard("rendertype_entity_cutout_no_cull");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard("rendertype_entity_translucent");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard("rendertype_entity_translucent_emissive");
	protected static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard("rendertype_eyes");
	protected static final TextureStateShard BLOCK_SHEET_MIPPED = new TextureStateShard(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png"), false, true);
	protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
	protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
	protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
	protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
	protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
	protected static final CullStateShard CULL = new CullStateShard(true);
	protected static final CullStateShard NO_CULL = new CullStateShard(false);
	protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
	protected static final DepthTestStateShard EQUAL_DEPTH_TEST = new DepthTestStateShard("==", 514);
	protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
	protected static final DepthTestStateShard GREATER_DEPTH_TEST = new DepthTestStateShard(">", 516);
	protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
	protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
	protected static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);
	protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", () -> {
	}, () -> {
	});
	protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", () -> {
	}, () -> {
	});
	protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", () -> {
	}, () -> {
	});
	protected static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target", () -> {
	}, () -> {
	});
	protected static final TexturingStateShard DEFAULT_TEXTURING = new TexturingStateShard("default_texturing", () -> {
	}, () -> {
	});
	protected static final LineStateShard DEFAULT_LINE = new LineStateShard(java.util.OptionalDouble.of(1.0));
	protected static final ColorLogicStateShard NO_COLOR_LOGIC = new ColorLogicStateShard("no_color_logic", () -> {
	}, () -> {
	});

	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		// The setup and clear actions are dropped, so no shard here changes any render state; the
		// game keeps both and runs them when a render type is set up and cleared.
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	protected static class BooleanStateShard extends RenderStateShard {
		private final boolean enabled;

		public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
			super(name, setupState, clearState);
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return name + "[" + enabled + "]";
		}
	}

	protected static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class ShaderStateShard extends RenderStateShard {
		/** Stand-in for the shader supplier: the shader's name. */
		private final String shader;

		public ShaderStateShard() {
			this("");
		}

		ShaderStateShard(String shader) {
			super("shader", () -> {
			}, () -> {
			});
			this.shader = shader;
		}

		@Override
		public String toString() {
			return name + "[" + shader + "]";
		}
	}

	public static class EmptyTextureStateShard extends RenderStateShard {
		public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
			super("texture", setupState, clearState);
		}

		public EmptyTextureStateShard() {
			super("texture", () -> {
			}, () -> {
			});
		}

		protected Optional<ResourceLocation> cutoutTexture() {
			return Optional.empty();
		}
	}

	public static class TextureStateShard extends EmptyTextureStateShard {
		private final Optional<ResourceLocation> texture;
		private final boolean blur;
		private final boolean mipmap;

		/**
		 * Blur and mipmap are stored only for toString; the game's setup binds the texture and
		 * sets its filtering from them.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super(() -> {
			}, () -> {
			});
			this.texture = Optional.of(texture);
			this.blur = blur;
			this.mipmap = mipmap;
		}

		@Override
		public String toString() {
			return name + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
		}

		@Override
		protected Optional<ResourceLocation> cutoutTexture() {
			return texture;
		}
	}

	protected static class LightmapStateShard extends BooleanStateShard {
		public LightmapStateShard(boolean useLightmap) {
			super("lightmap", () -> {
			}, () -> {
			}, useLightmap);
		}
	}

	protected static class OverlayStateShard extends BooleanStateShard {
		public OverlayStateShard(boolean useOverlay) {
			super("overlay", () -> {
			}, () -> {
			}, useOverlay);
		}
	}

	/**
	 * As with the lightmap and overlay shards, the flag takes no effect here; the game's setup
	 * turns face culling off when it is false.
	 */
	protected static class CullStateShard extends BooleanStateShard {
		public CullStateShard(boolean useCull) {
			super("cull", () -> {
			}, () -> {
			}, useCull);
		}
	}

	protected static class DepthTestStateShard extends RenderStateShard {
		private final String functionName;

		/**
		 * The depth function is ignored and only its label is kept for toString, whereas the
		 * game's setup applies it to the depth test.
		 */
		public DepthTestStateShard(String functionName, int depthFunc) {
			super("depth_test", () -> {
			}, () -> {
			});
			this.functionName = functionName;
		}

		@Override
		public String toString() {
			return name + "[" + functionName + "]";
		}
	}

	protected static class WriteMaskStateShard extends RenderStateShard {
		private final boolean writeColor;
		private final boolean writeDepth;

		/**
		 * Both flags only feed toString here; the game's setup passes them to the colour and depth
		 * write masks.
		 */
		public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
			super("write_mask_state", () -> {
			}, () -> {
			});
			this.writeColor = writeColor;
			this.writeDepth = writeDepth;
		}

		@Override
		public String toString() {
			return name + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
		}
	}

	protected static class LayeringStateShard extends RenderStateShard {
		public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class OutputStateShard extends RenderStateShard {
		public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class TexturingStateShard extends RenderStateShard {
		public TexturingStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class LineStateShard extends RenderStateShard {
		private final java.util.OptionalDouble width;

		/**
		 * The width only appears in toString; the game's setup sets the line width from it, or
		 * from the window scale when it is empty.
		 */
		public LineStateShard(java.util.OptionalDouble width) {
			super("line_width", () -> {
			}, () -> {
			});
			this.width = width;
		}

		@Override
		public String toString() {
			return name + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]";
		}
	}

	protected static class ColorLogicStateShard extends RenderStateShard {
		public ColorLogicStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}
}
