// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.block.model.BakedQuad. Holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices packed as in the block format: x, y, z (float bits), colour, u, v (float bits), light, normal per vertex. */
public class BakedQuad {
	protected final int[] vertices;

	public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
		this(vertices, tintIndex, direction, sprite, shade, true);
	}

	public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, boolean hasAmbientOcclusion) {
		this.vertices = vertices;
	}

	public int[] getVertices() {
		return vertices;
	}
}
