// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.DefaultVertexFormat. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * These formats keep only element names and a byte size, where Minecraft's are built from typed
 * VertexFormatElement entries.
 */
public class DefaultVertexFormat {
	public static final VertexFormat BLOCK = new VertexFormat(List.of("Position", "Color", "UV0", "UV2", "Normal"), 32);
	public static final VertexFormat NEW_ENTITY = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"), 36);
	public static final VertexFormat POSITION = new VertexFormat(List.of("Position"), 12);
	public static final VertexFormat POSITION_COLOR = new VertexFormat(List.of("Position", "Color"), 16);
	public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat(List.of("Position", "Color", "Normal"), 20);
	public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat(List.of("Position", "Color", "UV2"), 20);
	public static final VertexFormat POSITION_TEX = new VertexFormat(List.of("Position", "UV0"), 20);
	public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of("Position", "UV0", "Color"), 24);
	public static final VertexFormat PARTICLE = new VertexFormat(List.of("Position", "UV0", "Color", "UV2"), 28);
}
