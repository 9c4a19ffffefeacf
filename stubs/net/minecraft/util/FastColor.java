// Stand-in for Minecraft 1.21.1: net.minecraft.util.FastColor. Holds only the members this mod calls.
package net.minecraft.util;

public class FastColor {
	public static class ARGB32 {
		public static int color(int alpha, int red, int green, int blue) { return alpha << 24 | red << 16 | green << 8 | blue; }

		public static int colorFromFloat(float alpha, float red, float green, float blue) {
			return color(as8BitChannel(alpha), as8BitChannel(red), as8BitChannel(green), as8BitChannel(blue));
		}

		public static int as8BitChannel(float value) { return Mth.floor(value * 255.0F); }
	}
}
