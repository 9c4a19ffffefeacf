// Stand-in for Minecraft 1.21.1: net.minecraft.util.Mth. Holds only the members this mod calls.
package net.minecraft.util;

public class Mth {
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = (float) (Math.PI / 2);
	public static final float TWO_PI = (float) (Math.PI * 2);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

	/**
	 * Exact Math.sin and cos here; the game reads a 65536-entry table, so results can differ
	 * slightly.
	 */
	public static float sin(float value) { return (float) Math.sin(value); }

	public static float cos(float value) { return (float) Math.cos(value); }

	public static int floor(float value) { return (int) Math.floor(value); }

	public static int floor(double value) { return (int) Math.floor(value); }

	public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

	public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

	public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

	public static float wrapDegrees(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F) wrapped -= 360.0F;
		if (wrapped < -180.0F) wrapped += 360.0F;
		return wrapped;
	}

	public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
}
