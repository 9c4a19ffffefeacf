/*
 * Builds the mod's config spec once, in a static block, when the class loads. It defines the
 * X-Gene chance, the chance of a new mutation on mastery, the Mind Reading toggle and healing
 * suppression per rank, then a "weights" section with one entry per Mutation keyed by its id.
 * Other code reads values through these static handles, and SPEC is built only after every entry
 * is defined.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

final class MutationConfig {
	static final ModConfigSpec SPEC;
	static final ModConfigSpec.DoubleValue GENE_CHANCE, SECONDARY_CHANCE, HEALING_SUPPRESSION;
	static final ModConfigSpec.BooleanValue PSYCHIC_GENE_DETECTION;
	static final Map<Mutation, ModConfigSpec.DoubleValue> WEIGHTS = new EnumMap<>(Mutation.class);

	static {
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		GENE_CHANCE = b.comment("Chance that a new player has an X-Gene.")
				.defineInRange("xgeneChance", 0.25, 0.0, 1.0);
		SECONDARY_CHANCE = b.comment("Chance of a new mutation upon mastering an owned mutation.")
				.defineInRange("secondaryChance", 0.05, 0.0, 1.0);
		PSYCHIC_GENE_DETECTION = b.comment("Allow Mind Reading to reveal whether a player has an X-Gene.")
				.define("psychicGeneDetection", true);
		HEALING_SUPPRESSION = b.comment("Fraction of X-Gene healing suppressed per Healing Suppression effect rank. Levels resist 5% per level after the first; does not affect food or potion healing.").defineInRange("healingSuppressionPerRank", 0.5, 0.0, 1.0);
		b.comment("Relative weights for random selection, including fractional weights. Zero excludes a mutation.")
				.push("weights");
		for (Mutation mutation : Mutation.values()) {
			// The regeneration tiers get decreasing defaults, from 0.4 for accelerated to 0.01 for
			// molecular; every mutation not listed defaults to 1.0.
			double defaultWeight = switch (mutation) {
				case ACCELERATED_REGENERATION -> 0.4;
				case CELLULAR_REGENERATION -> 0.1;
				case MOLECULAR_REGENERATION -> 0.01;
				case ADAMANTIUM_SKELETON -> 0.4;
				default -> 1.0;
			};
			// Each weight may be set from 0 to 10000.
			WEIGHTS.put(mutation, b.defineInRange(mutation.id, defaultWeight, 0.0, 10000.0));
		}
		// Closes the "weights" section before the spec is built.
		b.pop();
		SPEC = b.build();
	}
}
