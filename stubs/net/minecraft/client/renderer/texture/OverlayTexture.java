// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.OverlayTexture. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates: u (white flash) in the low half, v (red hurt tint) in the high half. */
public class OverlayTexture {
	public static final int NO_WHITE_U = 0;
	public static final int WHITE_OVERLAY_V = 10;
	public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

	public static int pack(int u, int v) {
		return u | v << 16;
	}
}
