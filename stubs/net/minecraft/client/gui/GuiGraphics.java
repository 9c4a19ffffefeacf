// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.GuiGraphics. Holds only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Drawing does nothing; the text drawn is recorded in drawnText so a host can show what a screen says. */
public class GuiGraphics {
	private final PoseStack pose = new PoseStack();
	private final MultiBufferSource.BufferSource bufferSource;
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
	public final List<String> drawnText = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.bufferSource = bufferSource;
	}

	public PoseStack pose() {
		return pose;
	}

	public void flush() {
		bufferSource.endBatch();
	}

	public void setColor(float red, float green, float blue, float alpha) {
		color[0] = red;
		color[1] = green;
		color[2] = blue;
		color[3] = alpha;
	}

	/**
	 * The rectangle is only kept on a stack here; Minecraft also clips later drawing to it.
	 */
	public void enableScissor(int minX, int minY, int maxX, int maxY) {
		scissors.push(new int[] {minX, minY, maxX, maxY});
	}

	public void disableScissor() {
		scissors.poll();
	}

	/**
	 * Draws nothing in this stub, unlike Minecraft, which fills the rectangle with the colour;
	 * fillGradient below is likewise empty.
	 */
	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
	}

	/**
	 * Draws nothing here, unlike Minecraft, which draws the texture region.
	 */
	public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {
	}

	public int drawString(Font font, String text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text == null) return 0;
		drawnText.add(text);
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, Font.plain(text), x, y, color, dropShadow);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text.getString(), x, y, color, dropShadow);
	}

	public void drawCenteredString(Font font, String text, int x, int y, int color) {
		drawString(font, text, x - font.width(text) / 2, y, color);
	}

	public void drawCenteredString(Font font, Component text, int x, int y, int color) {
		drawCenteredString(font, text.getString(), x, y, color);
	}

	public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
		drawnText.add(text.getString());
	}
}
