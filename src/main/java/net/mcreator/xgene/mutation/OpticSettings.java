/*
 * Computes optic blast damage: a base chosen by ability and level, multiplied by mutation growth,
 * then capped at the configured maximum.
 */
package net.mcreator.xgene.mutation;

/** Configurable optic blast damage tiers. */
public final class OpticSettings {
	private OpticSettings() {
	}

	/** Maps an optic blast level to its configured damage, scaled by mutation growth and capped. */
	public static float damage(Ability active, int level) {
		double clamped = Math.max(0, Math.min(10, level));
		final double base;
		if (active == Ability.CHARGED) {
			// Charged damage blends linearly from normal to mastered over levels 5 to 10; level 7
			// gives mastery 0.4, so 60% charged plus 40% mastered damage.
			double mastery = Math.max(0.0, clamped - 5.0) / 5.0;
			base = CharacterConfig.d("opticCombat.chargedDamage") * (1.0 - mastery)
					+ CharacterConfig.d("opticCombat.masteredChargedDamage") * mastery;
		} else if (active == Ability.CONTINUOUS) {
			double mastery = Math.max(0.0, clamped - 3.0) / 7.0;
			base = CharacterConfig.d("opticCombat.continuousDamage") * (1.0 - mastery)
					+ CharacterConfig.d("opticCombat.masteredContinuousDamage") * mastery;
		} else {
			// Burst has no blend and switches to mastered damage at level 4.
			base = CharacterConfig.d(level >= 4 ? "opticCombat.masteredBurstDamage" : "opticCombat.burstDamage");
		}
		double growth = CharacterRules.mutationGrowth(level, 10, CharacterConfig.d("progression.mutationScalingAboveFive"));
		return (float) Math.min(CharacterConfig.d("opticCombat.maximumDamage"), base * growth);
	}
}
