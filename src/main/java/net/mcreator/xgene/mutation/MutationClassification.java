/*
 * Defines six classification tiers, each with a title, lowercase id, default cap, default weight
 * and color. find resolves ids without regard to case, roll picks a tier at random in proportion
 * to the weights, and masteryCap combines a base cap with a configured one.
 */
package net.mcreator.xgene.mutation;

import java.util.Locale;

public enum MutationClassification {
	/**
	 * The default weights add up to 100: 10, 25, 30, 25, 9 and 1.
	 */
	EPSILON("Epsilon", 5, 10, 0xFF616971), DELTA("Delta", 10, 25, 0xFF52734A), GAMMA("Gamma", 20, 30, 0xFF337A85), BETA("Beta", 35, 25, 0xFF3959A3),
	ALPHA("Alpha", 50, 9, 0xFF8A4BA0), OMEGA("Omega", 100, 1, 0xFF9B651C);

	public final String title, id;
	public final int defaultCap, defaultWeight, color;

	MutationClassification(String title, int defaultCap, int defaultWeight, int color) {
		this.title = title;
		this.id = name().toLowerCase(Locale.ROOT);
		this.defaultCap = defaultCap;
		this.defaultWeight = defaultWeight;
		this.color = color;
	}

	public static MutationClassification find(String id) {
		if (id == null)
			return null;
		for (MutationClassification value : values())
			if (value.id.equalsIgnoreCase(id))
				return value;
		return null;
	}

	// Weighted pick from a unit value in [0, 1); falls back to BETA when no weight is positive
	public static MutationClassification roll(double unit, double[] weights) {
		double total = 0;
		for (int i = 0; i < values().length; i++)
			total += weight(weights, i);
		if (!(total > 0))
			return BETA;
		// A NaN or infinite unit becomes 0, and the upper clamp keeps target below total. With the
		// default weights and unit 0.4, target is 40: EPSILON takes 10 (30 left), DELTA takes 25
		// (5 left), then 5 is below GAMMA's 30, so GAMMA is returned.
		double target = Math.max(0, Math.min(Math.nextDown(1.0), Double.isFinite(unit) ? unit : 0)) * total;
		MutationClassification fallback = BETA;
		for (MutationClassification value : values()) {
			double weight = weight(weights, value.ordinal());
			if (weight == 0)
				continue;
			// Holds the last tier with positive weight, in case floating-point rounding leaves
			// target at or above every remaining weight.
			fallback = value;
			if (target < weight)
				return value;
			target -= weight;
		}
		return fallback;
	}

	private static double weight(double[] weights, int index) {
		// Weights are read by ordinal, so the array must follow declaration order. A null array, a
		// missing entry, NaN or an infinite value counts as 0, and the rest are clamped to 0
		// through 1,000,000.
		return weights == null || index >= weights.length || !Double.isFinite(weights[index]) ? 0 : Math.max(0, Math.min(1000000, weights[index]));
	}

	/**
	 * With growthEnabled, the configured value can raise the cap but never push it below the
	 * clamped base. With base 50, configured 30 gives 50 and configured 2000 gives 1000.
	 */
	public static int masteryCap(int base, int configured, boolean growthEnabled) {
		int clampedBase = Math.max(1, Math.min(1000, base));
		return growthEnabled ? Math.max(clampedBase, Math.min(1000, configured)) : clampedBase;
	}
}
