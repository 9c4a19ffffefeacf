/*
 * Game tests that drive the three-profile, eight-key loadout system from start to finish on a fake
 * server player. fighter grants eight mutations at OMEGA with XP set, sets TELEPATHY as the
 * selected gene and fills energy to 100, then migrates so the profiles exist before keys are
 * bound. Each test binds keys through the bind helper, presses or releases them through
 * MutationLoadouts and MutationAbilities, and checks state in MutationData, MutationRuntime and
 * the power classes. Cleanup runs in finally so runtime, magnetic and energy state from one test
 * can't reach the next even when an assertion throws; succeed is reached only when every assertion
 * passed.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** End-to-end proof that three mixed 8-key decks are persistent, independent and castable. */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class LoadoutGameTests {
	private static FakePlayer fighter(GameTestHelper helper) {
		// The fake player overrides hasDisconnected to report that it is still connected.
		FakePlayer player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "MixedDeck")) {
			@Override
			public boolean hasDisconnected() {
				return false;
			}
		};
		player.setPos(helper.absoluteVec(new Vec3(0.5, 298, 0.5)));
		player.setYRot(0);
		player.setXRot(0);
		MutationData data = MutationData.of(player);
		for (Mutation mutation : new Mutation[] {Mutation.CLAWS, Mutation.SUPER_SPEED, Mutation.TELEKINESIS,
				Mutation.TELEPATHY, Mutation.ENERGY_MANIPULATION, Mutation.MAGNETISM, Mutation.WEATHER_MANIPULATION,
				Mutation.OPTIC_BLASTS}) {
			data.grant(mutation);
			data.classification(mutation, MutationClassification.OMEGA);
			data.setXp(mutation, mutation.threshold(50));
		}
		// TELEPATHY is bound to no key in these tests, so it marks the browsed gene that casting
		// other genes must leave alone.
		data.selected(Mutation.TELEPATHY);
		data.energy(100);
		// Migration must run after the grants so that the three profiles are built from this data.
		MutationLoadouts.migrate(data);
		return player;
	}

	private static void bind(FakePlayer player, int loadout, int slot, Mutation gene, Ability ability) {
		// A rejected bind during setup throws straight away, so the test fails at the binding that
		// went wrong rather than at a later assertion.
		if (!MutationLoadouts.bind(MutationData.of(player), loadout, slot, new MutationLoadouts.Binding(gene, ability))) {
			throw new AssertionError("Failed bind " + gene + ":" + ability);
		}
	}

	private static void cleanup(FakePlayer player) {
		MutationRuntime.discard(player);
		MagneticPowers.clear(player);
		EnergyPowers.clear(player);
		player.discard();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void threeMixedDecksPersistAndValidate(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		try {
			bind(player, 0, 0, Mutation.CLAWS, Ability.CLAW_TOGGLE);
			bind(player, 0, 1, Mutation.SUPER_SPEED, Ability.SPEED_TOGGLE);
			bind(player, 1, 0, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BOLT);
			bind(player, 2, 0, Mutation.TELEKINESIS, Ability.FLIGHT);
			// A round trip through snapshot and fromSnapshot stands in for saving and syncing.
			MutationData reloaded = MutationData.fromSnapshot(data.snapshot());
			helper.assertTrue(MutationLoadouts.slot(reloaded, 0, 0).gene() == Mutation.CLAWS
					&& MutationLoadouts.slot(reloaded, 0, 1).gene() == Mutation.SUPER_SPEED
					&& MutationLoadouts.slot(reloaded, 1, 0).ability() == Ability.ENERGY_BOLT
					&& MutationLoadouts.slot(reloaded, 2, 0).ability() == Ability.FLIGHT,
					"All three mixed decks survive save/sync independently");
			// Comparing the whole tag with a copy proves that rejected binds wrote nothing at all,
			// not even partly.
			CompoundTag before = data.tag.copy();
			// Profile 3 and slot 8 are one past the valid ranges 0..2 and 0..7; ENERGY_BOLT does
			// not belong to CLAWS, and MAG_METAL_SENSE is a passive.
			helper.assertTrue(!MutationLoadouts.bind(data, 3, 0, null)
					&& !MutationLoadouts.bind(data, 0, 8, null)
					&& !MutationLoadouts.bind(data, 0, 0, new MutationLoadouts.Binding(Mutation.CLAWS, Ability.ENERGY_BOLT))
					&& !MutationLoadouts.bind(data, 0, 0, new MutationLoadouts.Binding(Mutation.MAGNETISM, Ability.MAG_METAL_SENSE))
					&& data.tag.equals(before),
					"Invalid profiles, slots, foreign abilities and passives cannot change a deck");
			helper.assertTrue(MutationLoadouts.parse("claws:ENERGY_BOLT") == null
					&& MutationLoadouts.parse("magnetism:MAG_SCAFFOLD") == null,
					"Malformed and retired assignments are rejected");
			// CLAW_TOGGLE already sits in slot 0 of profile 0, so binding it to slot 7 has to move
			// it rather than copy it.
			MutationLoadouts.bind(data, 0, 7, new MutationLoadouts.Binding(Mutation.CLAWS, Ability.CLAW_TOGGLE));
			helper.assertTrue(MutationLoadouts.slot(data, 0, 7).ability() == Ability.CLAW_TOGGLE
					&& MutationLoadouts.slot(data, 0, 0).ability() != Ability.CLAW_TOGGLE,
					"Moving a form swaps or clears its old key without duplicating it");
			MutationLoadouts.bind(data, 0, 7, null);
			helper.assertTrue(MutationLoadouts.slot(data, 0, 7) == null, "Cleared keys stay empty");
		} finally {
			cleanup(player);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void mixedKeysCastWithoutSelectingTheirGenes(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		try {
			bind(player, 0, 0, Mutation.CLAWS, Ability.CLAW_TOGGLE);
			bind(player, 0, 1, Mutation.SUPER_SPEED, Ability.SPEED_TOGGLE);
			bind(player, 0, 2, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BOLT);
			bind(player, 0, 3, Mutation.MAGNETISM, Ability.MAGNETIC_FIELD_TOGGLE);
			MutationLoadouts.press(player, 0);
			MutationLoadouts.press(player, 1);
			MutationLoadouts.press(player, 2);
			MutationLoadouts.press(player, 3);
			// Energy below 100 together with a readyAt later than now shows that the bolt both
			// spent energy and started its cooldown.
			helper.assertTrue(ClawPowers.active(player) == Mutation.CLAWS
					&& TieredPowers.activeSpeed(player) == Mutation.SUPER_SPEED
					&& MagneticField.active(player)
					&& data.energy() < 100 && data.readyAt(Ability.ENERGY_BOLT) > MutationManager.now(player),
					"One deck extends claws, enables speed, fires energy and raises a magnetic field");
			helper.assertTrue(data.selected() == Mutation.TELEPATHY
					&& data.snapshot().getString("selected").equals("telepathy"),
					"Casting preserves the actual browsed gene and never leaks temporary context");
			// Pressing the claw key a second time toggles the form off.
			MutationLoadouts.press(player, 0);
			helper.assertTrue(ClawPowers.active(player) == null, "A form retracts using the same ordinary bound key");
		} finally {
			cleanup(player);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void switchingDecksPreservesCooldownsAndStopsChannels(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		try {
			bind(player, 0, 0, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BOLT);
			// The same bolt sits in two profiles, so the check below shows that its cooldown is
			// kept per ability, not per profile.
			bind(player, 1, 0, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BOLT);
			bind(player, 0, 1, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BEAM);
			MutationLoadouts.press(player, 0);
			long ready = data.readyAt(Ability.ENERGY_BOLT);
			int energy = data.energy();
			MutationLoadouts.select(player, 1);
			// This press comes during the bolt's cooldown from the profile 0 press, so it must be
			// refused without touching readyAt or energy.
			MutationLoadouts.press(player, 0);
			helper.assertTrue(data.readyAt(Ability.ENERGY_BOLT) == ready && data.energy() == energy,
					"Changing decks cannot reset a shared ability cooldown or spend on a denied shot");
			MutationLoadouts.select(player, 0);
			MutationLoadouts.press(player, 1);
			helper.assertTrue(MutationRuntime.of(player).held == Ability.ENERGY_BEAM,
					"Cross-gene deck starts a held beam");
			MutationLoadouts.select(player, 2);
			helper.assertTrue(MutationRuntime.of(player).held == null
					&& data.selected() == Mutation.TELEPATHY && MutationLoadouts.active(data) == 2,
					"Deck switching ends channels without changing the browsed mutation");
			MutationLoadouts.select(player, 0);
			// After the gene is removed, pressing its still-bound key must not spend energy.
			data.remove(Mutation.ENERGY_MANIPULATION);
			int removedEnergy = data.energy();
			MutationLoadouts.press(player, 0);
			helper.assertTrue(data.energy() == removedEnergy, "Removed mutation assignments cannot cast");
		} finally {
			cleanup(player);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void heldBeamSurvivesAnotherGenesInstantCast(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		MutationRuntime runtime = MutationRuntime.of(player);
		try {
			bind(player, 0, 0, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BEAM);
			bind(player, 0, 1, Mutation.SUPER_SPEED, Ability.SPEED_TOGGLE);
			MutationLoadouts.press(player, 0);
			MutationLoadouts.press(player, 1);
			// refreshHold and EnergyPowers.tick stand in for one server tick, so the check runs
			// after the held beam has been kept alive once.
			runtime.refreshHold(MutationManager.now(player));
			EnergyPowers.tick(player, MutationManager.now(player));
			helper.assertTrue(runtime.held == Ability.ENERGY_BEAM
					&& TieredPowers.activeSpeed(player) == Mutation.SUPER_SPEED
					&& data.selected() == Mutation.TELEPATHY,
					"Energy beam remains leased after another gene toggles, independent of browsing");
			// As the assertion messages state, the false input is a key release; releasing key 1
			// must leave the beam held.
			MutationAbilities.input(player, 1, false);
			helper.assertTrue(runtime.held == Ability.ENERGY_BEAM,
					"Releasing the instant-cast key does not stop the beam");
			MutationAbilities.input(player, 0, false);
			helper.assertTrue(runtime.held == null, "Releasing the actual beam key ends it");
		} finally {
			cleanup(player);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void migrationPreservesLegacyBindingsAndDoesNotRefillClears(GameTestHelper helper) {
		// Starts from an empty tag to copy a player with only the older per-gene bindings,
		// including a custom ability on high key 7.
		MutationData data = new MutationData(new CompoundTag());
		data.grant(Mutation.CLAWS);
		data.migrateAbilitySlots();
		data.bind(Mutation.CLAWS, 7, Ability.FRENZY);
		MutationLoadouts.migrate(data);
		helper.assertTrue(MutationLoadouts.slot(data, 0, 7).ability() == Ability.FRENZY
				&& MutationLoadouts.slot(data, 1, 7).ability() == Ability.FRENZY
				&& MutationLoadouts.slot(data, 2, 7).ability() == Ability.FRENZY,
				"Three initial profiles copy the existing legacy loadout including custom high keys");
		MutationLoadouts.bind(data, 0, 7, null);
		CompoundTag afterClear = data.tag.copy();
		// A second migrate after the clear must leave the tag exactly as it was, so migration
		// happens only once.
		MutationLoadouts.migrate(data);
		helper.assertTrue(data.tag.equals(afterClear) && MutationLoadouts.slot(data, 0, 7) == null,
				"Migration runs once and never refills an intentionally empty key");
		helper.succeed();
	}
}
