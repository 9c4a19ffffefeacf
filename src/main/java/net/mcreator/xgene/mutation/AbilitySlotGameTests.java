/*
 * Game tests for the eight persistent ability hotkeys. They cover migration of legacy three-key
 * saves into the default key order, the rules bind keeps (moves, swaps, rejected slots and foreign
 * abilities), and the split between passive and castable catalogs. They also cover loadout cycling
 * and how key presses and releases reach held and toggled powers. The first two tests work on a
 * bare MutationData over a fresh tag. The others attach data to a FakePlayer and call
 * MutationRuntime.discard at the end so runtime state does not carry over.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.xgene.XgeneMod;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template named "empty" is looked up as given rather than prefixed
 * with this class's name.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder(XgeneMod.MODID)
public final class AbilitySlotGameTests {
	@GameTest(template = "empty", timeoutTicks = 100)
	public static void migrateThreeKeysAndFillEightUniqueSlots(GameTestHelper helper) {
		MutationData data = new MutationData(new CompoundTag());
		data.grant(Mutation.ENERGY_MANIPULATION);
		CompoundTag slots = MutationData.child(data.tag, "slots");
		// These are legacy keys made of the mutation id plus an old index from 0 to 2. Per the
		// assertions below, migration moves index 0 to G (4), 1 to V (3) and 2 to B (5), matching
		// the first three entries of the default order.
		slots.putString("energy_manipulation0", "ENERGY_BLADE");
		slots.putString("energy_manipulation1", "ENERGY_PLATFORM");
		slots.putString("energy_manipulation2", "ENERGY_BURST");
		data.migrateAbilitySlots();
		helper.assertTrue(
				data.slot(Mutation.ENERGY_MANIPULATION, 4) == Ability.ENERGY_BLADE
						&& data.slot(Mutation.ENERGY_MANIPULATION, 3) == Ability.ENERGY_PLATFORM
						&& data.slot(Mutation.ENERGY_MANIPULATION, 5) == Ability.ENERGY_BURST,
				"Existing G/V/B custom assignments keep their keys");
		// The set catches duplicates, so every one of the eight keys must be bound and all eight
		// abilities must differ.
		Set<Ability> used = new HashSet<>();
		for (int i = 0; i < AbilitySlots.COUNT; i++) {
			helper.assertTrue(data.slot(Mutation.ENERGY_MANIPULATION, i) != null
					&& used.add(data.slot(Mutation.ENERGY_MANIPULATION, i)),
					"Additional keys fill with different remaining abilities");
		}
		// A second migration pass must leave the tag byte-for-byte equal, so running it on every
		// load cannot reshuffle bindings.
		CompoundTag stable = data.tag.copy();
		data.migrateAbilitySlots();
		helper.assertTrue(data.tag.equals(stable), "Migration is stable on later loads");
		// Round-trips the data through snapshot and fromSnapshot to check that all eight bindings
		// survive the copy.
		MutationData restored = MutationData.fromSnapshot(data.snapshot());
		for (int i = 0; i < AbilitySlots.COUNT; i++) {
			helper.assertTrue(data.slot(Mutation.ENERGY_MANIPULATION, i)
							== restored.slot(Mutation.ENERGY_MANIPULATION, i),
					"All eight bindings survive synchronization");
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void rebindingIntoEmptySlotsDoesNotDuplicate(GameTestHelper helper) {
		MutationData data = new MutationData(new CompoundTag());
		data.grant(Mutation.CLAWS);
		data.grant(Mutation.TELEKINESIS);
		// The default fill puts LUNGE on G (4) and FRENZY on V (3) for Claws, and PUSH on G for
		// Telekinesis, as the later assertions show.
		data.migrateAbilitySlots();
		// Binding to an empty key moves the ability there and leaves its old key empty instead of
		// copying it.
		data.bind(Mutation.CLAWS, 7, Ability.LUNGE);
		helper.assertTrue(data.slot(Mutation.CLAWS, 7) == Ability.LUNGE
						&& data.slot(Mutation.CLAWS, 4) == null,
				"Moving an ability to an empty key clears its old key");
		// Key 7 already holds LUNGE, so FRENZY comes from key 3 and LUNGE takes its place there as
		// a swap.
		data.bind(Mutation.CLAWS, 7, Ability.FRENZY);
		helper.assertTrue(data.slot(Mutation.CLAWS, 7) == Ability.FRENZY
						&& data.slot(Mutation.CLAWS, 3) == Ability.LUNGE,
				"Rebinding swaps assigned abilities without duplication");
		helper.assertTrue(data.slot(Mutation.TELEKINESIS, 4) == Ability.PUSH,
				"Bindings are independent between mutations");
		CompoundTag stable = data.tag.copy();
		// Slot 8 and slot -1 are outside 0 to 7, and ENERGY_BOLT does not belong to Claws. All
		// three calls must leave the saved tag unchanged.
		data.bind(Mutation.CLAWS, AbilitySlots.COUNT, Ability.LUNGE);
		data.bind(Mutation.CLAWS, -1, Ability.LUNGE);
		data.bind(Mutation.CLAWS, 0, Ability.ENERGY_BOLT);
		helper.assertTrue(data.tag.equals(stable) && data.slot(Mutation.CLAWS, AbilitySlots.COUNT) == null,
				"Invalid slots and foreign abilities cannot alter saved bindings");
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void passiveCatalogAndMutationCycling(GameTestHelper helper) {
		FakePlayer player = new FakePlayer(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "PassiveCycleTest"));
		MutationData data = MutationData.of(player);
		// STRENGTH, TOUGH and CELLULAR_REGENERATION are the passive-only genes here. Only
		// MAGNETISM and SUPER_SPEED should be offered by the switcher.
		Mutation[] raw = {Mutation.STRENGTH, Mutation.TOUGH, Mutation.CELLULAR_REGENERATION,
				Mutation.MAGNETISM, Mutation.SUPER_SPEED};
		for (Mutation mutation : raw) data.grant(mutation);
		helper.assertTrue(data.controllableOwned().containsAll(List.of(Mutation.MAGNETISM, Mutation.SUPER_SPEED))
						&& data.controllableOwned().size() == 2,
				"The H switcher contains only mutations with controllable powers");
		// For every mutation, passives and castable must split its ability list exactly, with no
		// overlap and nothing missing.
		for (Mutation mutation : Mutation.values()) {
			helper.assertTrue(mutation.passives().stream().allMatch(Ability::passive)
							&& mutation.castable().stream().noneMatch(Ability::passive),
					"Passive and active menu catalogs remain separate");
			helper.assertTrue(mutation.passives().size() + mutation.castable().size() == mutation.abilities.size(),
					"No abilities disappear from the two menu catalogs");
		}
		helper.assertTrue(Mutation.REGENERATION.passives().contains(Ability.HEALING_FACTOR),
				"Ordinary regeneration exposes its existing automatic healing in Passives");
		data.selected(Mutation.STRENGTH);
		try {
			// The private handler is called through reflection so the CYCLE action can be tested
			// without a network packet.
			Method handle = MutationNetwork.class.getDeclaredMethod("handle",
					ServerPlayer.class, MutationNetwork.Input.class);
			handle.setAccessible(true);
			handle.invoke(null, player, new MutationNetwork.Input(MutationNetwork.Action.CYCLE, 0, ""));
			// The browsed gene stays STRENGTH while the loadout index reads 1 after one cycle.
			helper.assertTrue(data.selected() == Mutation.STRENGTH && MutationLoadouts.active(data) == 1,
					"H switches combat loadouts without changing the browsed gene");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		CompoundTag before = data.tag.getCompound("slots").copy();
		// Binding a passive ability to an active key must leave the slots compound untouched.
		data.bind(Mutation.MAGNETISM, 0, Ability.MAG_METAL_SENSE);
		helper.assertTrue(data.tag.getCompound("slots").equals(before),
				"Passive abilities cannot be assigned to active hotkeys");
		helper.assertTrue(data.owns(Mutation.STRENGTH) && data.owns(Mutation.CELLULAR_REGENERATION),
				"Skipping passive powers does not remove their ownership");
		// Runtime state is kept per player and is cleared here so it does not leak into other
		// tests.
		MutationRuntime.discard(player);
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void eighthKeyChannelsAndToggleDoesNotStealFourthKey(GameTestHelper helper) {
		FakePlayer player = new FakePlayer(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "EightKeyTest"));
		MutationData data = MutationData.of(player);
		data.grant(Mutation.ENERGY_MANIPULATION);
		data.setXp(Mutation.ENERGY_MANIPULATION, 1_150);
		data.selected(Mutation.ENERGY_MANIPULATION);
		// Enough energy is stored that both the beam and the bolt below can be paid for.
		data.energy(100);
		data.bind(Mutation.ENERGY_MANIPULATION, 7, Ability.ENERGY_BEAM);
		MutationAbilities.input(player, 7, true);
		helper.assertTrue(MutationRuntime.of(player).held == Ability.ENERGY_BEAM
				&& MutationRuntime.of(player).heldSlot == 7, "The eighth key starts a real held ability");
		// Releasing any key other than the held key's own slot must not end the channel.
		MutationAbilities.input(player, 0, false);
		helper.assertTrue(MutationRuntime.of(player).held == Ability.ENERGY_BEAM,
				"Releasing a different key does not end the channel");
		MutationAbilities.input(player, 7, false);
		helper.assertTrue(MutationRuntime.of(player).held == null,
				"Releasing the eighth key ends its channel");

		// Slot 3 (V) is the key being checked against the toggle sentinel. The energy check shows
		// the press paid ENERGY_BOLT's cost and cast it.
		data.bind(Mutation.ENERGY_MANIPULATION, 3, Ability.ENERGY_BOLT);
		int energy = data.energy();
		MutationAbilities.input(player, 3, true);
		helper.assertTrue(data.energy() == energy - EnergyPowers.cost(Ability.ENERGY_BOLT),
				"The fourth slot casts normally instead of being mistaken for the old toggle sentinel");

		data.grant(Mutation.SUPER_SPEED);
		data.selected(Mutation.SUPER_SPEED);
		// TOGGLE is index 8, one past the last real slot, so it can never clash with a bound key.
		MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
		helper.assertTrue(TieredPowers.activeSpeed(player) == Mutation.SUPER_SPEED,
				"Sneak+G retains a separate main-power toggle");
		EnergyPowers.clear(player);
		MutationRuntime.discard(player);
		helper.succeed();
	}
}
