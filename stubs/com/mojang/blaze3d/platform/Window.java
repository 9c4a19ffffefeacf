// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.platform.Window. Holds only the members this mod calls.
package com.mojang.blaze3d.platform;

/** A window that is never shown: a framebuffer size and the GUI scale derived from it. */
public final class Window {
	private int width;
	private int height;
	private double guiScale;
	private int guiScaledWidth;
	private int guiScaledHeight;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
		setGuiScale(calculateScale(0, false));
	}

	/** The largest scale (at most guiScale, 0 = auto) at which the GUI still fits 320x240. */
	public int calculateScale(int guiScale, boolean forceUnicode) {
		int scale = 1;
		while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
		return scale;
	}

	public void setGuiScale(double scale) {
		guiScale = scale;
		int w = (int) (width / scale);
		guiScaledWidth = width / scale > w ? w + 1 : w;
		int h = (int) (height / scale);
		guiScaledHeight = height / scale > h ? h + 1 : h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getGuiScale() {
		return guiScale;
	}

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}
}
