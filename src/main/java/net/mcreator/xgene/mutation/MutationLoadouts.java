/*
 * Stores three loadouts per player in the mutation tag, each mapping slot numbers to
 * "geneId:ABILITY" binding strings. migrate builds the loadouts once from older per-gene slot
 * data, and bind, select and press all call it first. press resolves a slot in the active loadout
 * and runs the ability input inside withBinding. withBinding exposes the binding through a
 * thread-local, so casting can report it to code on that thread that asks with the same tag.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class MutationLoadouts {
	public static final int COUNT = 3;

	public record Binding(Mutation gene, Ability ability) {
		public String value() {
			return gene.id + ":" + ability.name();
		}

		/**
		 * Rechecks ownership and availability at use time, since a stored string can name a gene
		 * or ability the player no longer has access to.
		 */
		public boolean unlocked(MutationData data) {
			return data.mutant() && data.owns(gene) && gene.castable().contains(ability) && ability.available(data, gene);
		}
	}
	private record Cast(CompoundTag tag, Binding binding) {
	}
	private static final ThreadLocal<Cast> CAST = new ThreadLocal<>();

	private MutationLoadouts() {
	}

	/**
	 * Returns null for null input, over 96 characters, no gene id before the first colon, an
	 * unknown gene or ability, an ability the gene can't cast, or MAG_SCAFFOLD. An empty string
	 * read from a missing slot also yields null.
	 */
	public static Binding parse(String raw) {
		if (raw == null || raw.length() > 96) return null;
		int separator = raw.indexOf(':');
		if (separator < 1) return null;
		Mutation gene = Mutation.find(raw.substring(0, separator));
		if (gene == null) return null;
		try {
			Ability ability = Ability.valueOf(raw.substring(separator + 1));
			return gene.castable().contains(ability) && ability != Ability.MAG_SCAFFOLD ? new Binding(gene, ability) : null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public static int active(MutationData data) {
		// A missing value reads as 0, and a stored 7 reads as 2.
		return Math.max(0, Math.min(COUNT - 1, data.tag.getInt("activeLoadout")));
	}

	private static CompoundTag deck(MutationData data, int loadout) {
		return data.tag.getCompound("combatLoadouts").getCompound(Integer.toString(loadout));
	}

	public static Binding slot(MutationData data, int loadout, int slot) {
		if (loadout < 0 || loadout >= COUNT || !AbilitySlots.valid(slot)) return null;
		return parse(deck(data, loadout).getString(Integer.toString(slot)));
	}

	public static Binding slot(MutationData data, int slot) {
		return slot(data, active(data), slot);
	}

	/**
	 * Does nothing once combatLoadouts exists. It uses the selected gene, or else the first
	 * controllable owned gene, copies that gene's slot abilities and adds its toggle in the first
	 * free slot. All three loadouts get identical copies, with loadout 0 active. With no usable
	 * gene nothing is written, so the next call tries again.
	 */
	static void migrate(MutationData data) {
		if (data.tag.contains("combatLoadouts", Tag.TAG_COMPOUND)) return;
		Mutation gene = Mutation.find(data.tag.getString("selected"));
		if (gene == null || !gene.controllable() || !data.owns(gene)) gene = data.controllableOwned().stream().findFirst().orElse(null);
		if (gene == null) return;
		CompoundTag deck = new CompoundTag();
		for (int slot = 0; slot < AbilitySlots.COUNT; slot++) {
			Ability ability = data.slot(gene, slot);
			if (ability != null) deck.putString(Integer.toString(slot), new Binding(gene, ability).value());
		}
		if (gene.toggle() != null) for (int slot = 0; slot < AbilitySlots.COUNT; slot++) {
			if (deck.contains(Integer.toString(slot))) continue;
			deck.putString(Integer.toString(slot), new Binding(gene, gene.toggle()).value());
			break;
		}
		CompoundTag loadouts = new CompoundTag();
		for (int loadout = 0; loadout < COUNT; loadout++) loadouts.put(Integer.toString(loadout), deck.copy());
		data.tag.put("combatLoadouts", loadouts);
		data.tag.putInt("activeLoadout", 0);
	}

	static boolean bind(MutationData data, int loadout, int slot, Binding binding) {
		// The binding is validated before migrate runs, and a null binding simply clears the slot.
		if (loadout < 0 || loadout >= COUNT || !AbilitySlots.valid(slot) || binding != null && !binding.unlocked(data)) return false;
		migrate(data);
		CompoundTag deck = MutationData.child(MutationData.child(data.tag, "combatLoadouts"), Integer.toString(loadout));
		String slotKey = Integer.toString(slot);
		String previous = deck.getString(slotKey);
		if (binding == null) {
			deck.remove(slotKey);
			return true;
		}
		// A binding lives in one slot only: the other slot holding it receives this slot's previous binding
		for (int index = 0; index < AbilitySlots.COUNT; index++) {
			if (index == slot || !deck.getString(Integer.toString(index)).equals(binding.value())) continue;
			// Example: slot 2 holds A and slot 5 holds B, so binding B to slot 2 moves A into slot
			// 5. If slot 2 had been empty, slot 5 would be cleared instead.
			if (previous.isEmpty()) deck.remove(Integer.toString(index));
			else deck.putString(Integer.toString(index), previous);
			break;
		}
		deck.putString(slotKey, binding.value());
		return true;
	}

	/**
	 * Ends held and charging inputs, so nothing started under the old bindings keeps running after
	 * a switch.
	 */
	static void stopInputs(ServerPlayer player) {
		MagneticSources.clear(player);
		MutationRuntime.of(player).stopHolding();
		for (int slot = 0; slot < AbilitySlots.COUNT; slot++) MagneticOffense.cancelCharge(player, slot);
	}

	static boolean select(ServerPlayer player, int loadout) {
		if (loadout < 0 || loadout >= COUNT) return false;
		MutationData data = MutationData.of(player);
		migrate(data);
		// Reselecting the active loadout succeeds without stopping inputs, syncing or hinting.
		if (loadout == active(data)) return true;
		stopInputs(player);
		data.tag.putInt("activeLoadout", loadout);
		MutationNetwork.sync(player);
		MutationManager.hint(player, "Loadout " + (loadout + 1));
		return true;
	}

	static void press(ServerPlayer player, int slot) {
		MutationData data = MutationData.of(player);
		migrate(data);
		Binding binding = slot(data, slot);
		if (binding == null) {
			MutationManager.hint(player, "This loadout key is unassigned. Open Loadouts to bind it.");
			return;
		}
		if (!binding.unlocked(data)) {
			MutationManager.hint(player, binding.ability.title + " is locked or its mutation is unavailable.");
			return;
		}
		withBinding(player, binding, () -> MutationAbilities.input(player, slot, true));
	}

	static void withBinding(ServerPlayer player, Binding binding, Runnable action) {
		// Saves the previous value and puts it back in finally, so nested calls unwind correctly
		// even if the action throws.
		Cast previous = CAST.get();
		CAST.set(new Cast(MutationData.of(player).tag, binding));
		try {
			action.run();
		} finally {
			if (previous == null) CAST.remove();
			else CAST.set(previous);
		}
	}

	static Binding casting(CompoundTag tag) {
		Cast cast = CAST.get();
		// Compares the tag by identity, so a cast for one player's data is never reported for
		// another's.
		return cast != null && cast.tag == tag ? cast.binding : null;
	}
}
