// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.VertexFormat. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
	private final List<String> elementNames;

	/**
	 * vertexSize is dropped here, while the game's VertexFormat keeps the vertex size.
	 */
	VertexFormat(List<String> elementNames, int vertexSize) {
		this.elementNames = List.copyOf(elementNames);
	}

	@Override
	public String toString() {
		return "VertexFormat" + elementNames;
	}

	public static enum Mode {
		LINES(2, 2, false),
		LINE_STRIP(2, 1, true),
		DEBUG_LINES(2, 2, false),
		DEBUG_LINE_STRIP(2, 1, true),
		TRIANGLES(3, 3, false),
		TRIANGLE_STRIP(3, 1, true),
		TRIANGLE_FAN(3, 1, true),
		QUADS(4, 4, false);

		public final int primitiveLength;
		public final int primitiveStride;
		public final boolean connectedPrimitives;

		Mode(int primitiveLength, int primitiveStride, boolean connectedPrimitives) {
			this.primitiveLength = primitiveLength;
			this.primitiveStride = primitiveStride;
			this.connectedPrimitives = connectedPrimitives;
		}
	}
}
