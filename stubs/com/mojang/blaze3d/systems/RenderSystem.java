// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.systems.RenderSystem. Holds only the members this mod calls.
package com.mojang.blaze3d.systems;

/** No graphics device here: state changes are remembered but nothing is drawn. */
public class RenderSystem {
	private static boolean blend;
	private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

	public static void enableBlend() {
		blend = true;
	}

	public static void disableBlend() {
		blend = false;
	}

	public static void defaultBlendFunc() {
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
		shaderColor[0] = red;
		shaderColor[1] = green;
		shaderColor[2] = blue;
		shaderColor[3] = alpha;
	}

	public static float[] getShaderColor() {
		return shaderColor;
	}
}
