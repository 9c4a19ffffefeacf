// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.systems.RenderSystem. Holds only the members this mod calls.
package com.mojang.blaze3d.systems;

/** No graphics device here: state changes are remembered but nothing is drawn. */
public class RenderSystem {
	private static boolean blend;

	public static void enableBlend() {
		blend = true;
	}

	public static void disableBlend() {
		blend = false;
	}

	public static void defaultBlendFunc() {
	}
}
