/*
 * Works out which magnetism ability sits in each of eight keys, computing the full layout on every
 * call and returning one entry. Saved ability names come first, then the fixed per-key defaults,
 * then any remaining available magnetism abilities in Mutation.MAGNETISM.active() order, and an
 * ability that is not available or is already placed is always skipped.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

final class MagneticBindings {
	/**
	 * Defaults are matched to key indices, so the array must keep exactly eight entries.
	 */
	private static final Ability[] DEFAULTS = {
			Ability.METAL,
			Ability.METAL_RUBBLE,
			Ability.MAGNETIC_PULSE,
			Ability.REPEL,
			Ability.ATTRACT,
			Ability.MAGNETIC_PULL,
			Ability.MAG_WEAPON_TUG,
			Ability.MAG_PARRY
	};

	/** Resolve saved bindings by name, then defaults, then any other available ability, never repeating one. */
	static Ability slot(MutationData data, int slot) {
		Ability[] resolved = new Ability[8];
		Set<Ability> selected = EnumSet.noneOf(Ability.class);
		CompoundTag slots = data.tag.getCompound("slots");
		for (int index = 0; index < 8; index++) {
			for (Ability ability : Mutation.MAGNETISM.active()) {
				// Saved names are read from the slots compound under "magnetism" plus the key
				// index; selected.add failing means the ability already sits in an earlier key.
				if (ability.name().equals(slots.getString("magnetism" + index)) && ability.available(data, Mutation.MAGNETISM)
						&& selected.add(ability)) {
					resolved[index] = ability;
					break;
				}
			}
		}
		for (int index = 0; index < 8; index++) {
			// A default that a saved key already uses is skipped, so that key falls through to the
			// extras; for example, REPEL saved in key 0 leaves key 3 to the first unused extra.
			if (resolved[index] == null && DEFAULTS[index].available(data, Mutation.MAGNETISM) && selected.add(DEFAULTS[index])) {
				resolved[index] = DEFAULTS[index];
			}
		}
		// The stream is lazy and the third loop adds nothing to selected, so each extra comes out
		// once, in active() order.
		Iterator<Ability> extras = Mutation.MAGNETISM.active().stream()
				.filter(ability -> ability.available(data, Mutation.MAGNETISM) && !selected.contains(ability)).iterator();
		for (int index = 0; index < 8; index++) {
			if (resolved[index] == null && extras.hasNext()) resolved[index] = extras.next();
		}
		return resolved[slot];
	}
}
