/*
 * Pure formulas for regeneration that need no running game: choosing the strongest owned gene,
 * heal intervals, continuous heal rates, suppression scaling and the missing-health cap.
 */
package net.mcreator.xgene.mutation;

import java.util.function.Predicate;

/** Regeneration branch selection and formulas, without Minecraft runtime state. */
public final class RegenerationRules {
	private RegenerationRules() {}

	/**
	 * Tests genes from strongest to weakest and returns the first one owned, or null when none is
	 * owned.
	 */
	public static Mutation strongest(Predicate<Mutation> owns) {
		if (owns.test(Mutation.MOLECULAR_REGENERATION)) return Mutation.MOLECULAR_REGENERATION;
		if (owns.test(Mutation.CELLULAR_REGENERATION)) return Mutation.CELLULAR_REGENERATION;
		if (owns.test(Mutation.ACCELERATED_REGENERATION)) return Mutation.ACCELERATED_REGENERATION;
		return owns.test(Mutation.REGENERATION) ? Mutation.REGENERATION : null;
	}

	public static int interval(Mutation mutation, int level) {
		int base = switch (level) {
			case 1 -> 160;
			case 2, 3 -> 120;
			case 4 -> 80;
			default -> 60;
		};
		// Accelerated halves the level's interval, e.g. level 3 gives 120 for Regeneration and 60
		// for Accelerated; level 5 and above, and anything below 1, fall to the default of 60.
		return mutation == Mutation.ACCELERATED_REGENERATION ? base / 2 : base;
	}

	public static double fractionPerSecond(Mutation mutation, long ticksSinceDamage) {
		boolean delayed = ticksSinceDamage >= 40;
		return switch (mutation) {
			case CELLULAR_REGENERATION -> delayed ? .25 : .10;
			case MOLECULAR_REGENERATION -> delayed ? .50 : .30;
			default -> 0.0;
		};
	}

	/** Turns healing suppression into a bounded healing multiplier; higher levels soften the suppression. */
	public static double suppressionMultiplier(double reduction, int qualifiedGenes, int level) {
		// The scale falls .05 per level above 1 and bottoms out at .80; e.g. reduction .2, three
		// genes, level 3 gives 1 - min(1, .6) * .9 = .46.
		double scale = 1.0 - .05 * Math.max(0, Math.min(4, level - 1));
		return 1.0 - Math.min(1.0, Math.max(0.0, reduction) * Math.max(0, qualifiedGenes)) * scale;
	}

	/** Limits healing to the missing health; dead players and non-finite amounts get none. */
	public static float cappedHealing(float health, float maxHealth, double requested) {
		if (health <= 0 || !Double.isFinite(requested)) return 0;
		return (float) Math.max(0.0, Math.min(maxHealth - health, requested));
	}
}
