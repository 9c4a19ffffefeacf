/*
 * Draws translucent HUD windows in the retro style, with opacity read from the HUD opacity config,
 * and trims strings to a pixel width with a ".." suffix; scale gives a factor that keeps HUD art
 * at 1.5 screen pixels per unit whatever the GUI scale is.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class RetroHud {
	static final int TEXT = 0xFFF8F7EF;

	static float scale() {
		return (float) (1.5 / Minecraft.getInstance().getWindow().getGuiScale());
	}

	static void window(GuiGraphics graphics, int x, int y, int width, int height, String title) {
		float opacity = VisualConfig.HUD_OPACITY.get().floatValue();
		// Flushing before and after the tinted draws ensures the alpha colour applies only to the
		// frame and title bar; the title text is drawn after the reset at full opacity.
		graphics.flush();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		graphics.setColor(1, 1, 1, opacity);
		RetroGui.frame(graphics, RetroGui.BASE, x, y, width, height, 15, 3);
		// The title bar is 0.08 more opaque than the body, capped at 1.
		graphics.setColor(1, 1, 1, Math.min(1, opacity + 0.08F));
		graphics.blit(RetroGui.PROGRESS, x + 3, y + 3, width - 6, 13, 0, 0, 16, 16, 16, 16);
		graphics.flush();
		graphics.setColor(1, 1, 1, 1);
		RenderSystem.disableBlend();
		graphics.drawString(Minecraft.getInstance().font, title, x + 7, y + 6, TEXT);
	}

	static String fit(String text, int width) {
		Font font = Minecraft.getInstance().font;

		return font.width(text) <= width ? text : font.plainSubstrByWidth(text, Math.max(0, width - font.width("..")) ) + "..";
	}
}
