// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.LightTexture. Holds only the members this mod calls.
package net.minecraft.client.renderer;

/** Packed light values: block light in bits 4-7 of the low half, sky light in bits 20-23. */
public class LightTexture {
	public static final int FULL_BRIGHT = 0xF000F0;
	public static final int FULL_SKY = 0xF00000;
	public static final int FULL_BLOCK = 0xF0;

	public static int pack(int blockLight, int skyLight) {
		return blockLight << 4 | skyLight << 20;
	}
}
