// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.components.PlayerFaceRenderer. Holds only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
	/** The face (skin u 8, v 8) and, when asked, the hat (u 40, v 8), each an 8x8 region drawn at size x size. */
	public static void draw(GuiGraphics graphics, ResourceLocation skinTexture, int x, int y, int size, boolean drawHat, boolean upsideDown) {
		int v = 8 + (upsideDown ? 8 : 0);
		int vHeight = 8 * (upsideDown ? -1 : 1);
		graphics.blit(skinTexture, x, y, size, size, 8.0F, (float) v, 8, vHeight, 64, 64);
		if (drawHat) graphics.blit(skinTexture, x, y, size, size, 40.0F, (float) v, 8, vHeight, 64, 64);
	}
}
