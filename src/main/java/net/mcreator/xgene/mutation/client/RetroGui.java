/*
 * Provides the machine GUI's palette, texture locations and two drawing helpers: a nine-slice
 * frame that stretches a square texture to any box, and a meter built from that frame. Control is
 * a vanilla Button that draws itself with these helpers, either as a framed push button or as a
 * flat list row with optional right-aligned trailing text.
 */
package net.mcreator.xgene.mutation.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Shared retro colours, textures and nine-slice drawing for the machine GUI. */
final class RetroGui {
	static final int INK = 0xFF24242B;
	static final int MUTED = 0xFF646461;
	static final int PAPER = 0xFFF3F2EB;
	static final int BLUE = 0xFF080384;
	static final int WHITE = 0xFFF8F7EF;
	static final int BODY = 0xFFD3D1C8;
	static final ResourceLocation COMPUTER = texture("computer");
	static final ResourceLocation BASE = texture("window_base");
	static final ResourceLocation BUTTON = texture("button");
	static final ResourceLocation PRESSED = texture("button_pressed");
	static final ResourceLocation FOCUS = texture("button_focus");
	static final ResourceLocation INSET = texture("inner_frame_inverted");
	static final ResourceLocation RAISED = texture("inner_frame");
	static final ResourceLocation PROGRESS = texture("progress_fill");

	private RetroGui() {
	}

	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath("xgene", "textures/gui/retro/" + name + ".png");
	}

	/**
	 * Splits both the target box and the square source texture into a 3×3 grid with corners of
	 * size border and stretches each source cell onto its target cell. For example, with width 40,
	 * border 3 and source 15, columns cover x to x+3, x+3 to x+37 and x+37 to x+40, taken from
	 * source columns 0–3, 3–12 and 12–15. Cells with zero or negative size are skipped, so boxes
	 * narrower than two borders draw only their corners.
	 */
	static void frame(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int source, int border) {
		int[] targetX = {x, x + border, x + width - border};
		int[] targetY = {y, y + border, y + height - border};
		int[] targetW = {border, width - border * 2, border};
		int[] targetH = {border, height - border * 2, border};
		int[] sourceX = {0, border, source - border};
		int[] sourceY = {0, border, source - border};
		int[] sourceW = {border, source - border * 2, border};
		int[] sourceH = {border, source - border * 2, border};

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (targetW[column] > 0 && targetH[row] > 0) {
					graphics.blit(texture, targetX[column], targetY[row], targetW[column], targetH[row], sourceX[column], sourceY[row], sourceW[column], sourceH[row], source, source);
				}
			}
		}
	}

	/**
	 * Draws an inset frame with a 2-pixel border, fills its interior with paper, then blits the
	 * fill 3 pixels in; progress is clamped to 0–1, so an area 118 wide at 0.5 gives round(112 ×
	 * 0.5) = 56 pixels.
	 */
	static void meter(GuiGraphics graphics, RetroMenuLayout.Box area, float progress) {
		frame(graphics, INSET, area.x(), area.y(), area.width(), area.height(), 16, 2);
		graphics.fill(area.x() + 2, area.y() + 2, area.right() - 2, area.bottom() - 2, PAPER);
		int width = Math.round((area.width() - 6) * Math.max(0, Math.min(1, progress)));

		if (width > 0) {
			graphics.blit(PROGRESS, area.x() + 3, area.y() + 3, width, area.height() - 6, 0, 0, 16, 16, 16, 16);
		}
	}

	/** A vanilla button drawn as the machine's own textured control. */
	static final class Control extends Button {
		/**
		 * Drawn pressed in button mode, and as a blue row with white text in list mode.
		 */
		boolean selected;
		/**
		 * Switches from the framed button to a flat row with left-aligned text.
		 */
		boolean list;
		/**
		 * Drawn right-aligned; when it is not empty, its width plus 8 is taken from the space left
		 * for the message.
		 */
		String trailing = "";

		Control(int x, int y, int width, int height, String message, Button.OnPress press) {
			super(x, y, width, height, Component.literal(message), press, Button.DEFAULT_NARRATION);
		}

		@Override
		protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			Font font = Minecraft.getInstance().font;
			int color = !active ? MUTED : list && selected ? WHITE : INK;

			if (list) {
				graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), selected ? BLUE : isHoveredOrFocused() ? 0xFFDFDDD4 : PAPER);
			} else {
				frame(graphics, selected ? PRESSED : isHoveredOrFocused() && active ? FOCUS : BUTTON, getX(), getY(), getWidth(), getHeight(), 15, 3);
			}

			int reserved = trailing.isEmpty() ? 0 : font.width(trailing) + 8;
			// The message is cut to fit the width minus 10 pixels of padding and any trailing
			// reserve, never below zero.
			String fitted = font.plainSubstrByWidth(getMessage().getString(), Math.max(0, getWidth() - 10 - reserved));
			int textX = list ? getX() + 5 : getX() + (getWidth() - font.width(fitted)) / 2;
			int textY = getY() + (getHeight() - 8) / 2;

			graphics.drawString(font, fitted, textX, textY, color, false);

			if (!trailing.isEmpty()) {
				graphics.drawString(font, trailing, getX() + getWidth() - font.width(trailing) - 5, textY, color, false);
			}

			// Keyboard focus draws dotted lines, one pixel every two, just inside the top and
			// bottom edges.
			if (isFocused()) {
				for (int x = getX() + 3; x < getX() + getWidth() - 3; x += 2) {
					graphics.fill(x, getY() + 2, x + 1, getY() + 3, color);
					graphics.fill(x, getY() + getHeight() - 3, x + 1, getY() + getHeight() - 2, color);
				}
			}
		}
	}
}
