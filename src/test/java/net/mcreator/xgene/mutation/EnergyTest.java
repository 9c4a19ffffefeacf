/*
 * Drives a running game through TestHost to check the two energy mutations end to end. Each test
 * grants and levels a gene with /xgene commands, binds an ability into a loadout slot with
 * game.bind, then presses or holds the matching key and ticks the world. It then reads health, the
 * last damage source, action-bar lines in game.shown, and stored or mutation energy through
 * EnergyPowers and MutationData. Every test opens its own host in try-with-resources, so the host
 * is closed even when an assertion fails. The gene must be granted and levelled before its bound
 * key is pressed, and ticks must pass before results are read.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;

/** Energy Manipulation and Energy Absorption, and their data rules: cast by loadout keys, results in the world. */
class EnergyTest {
	/**
	 * JUnit injects a fresh temporary directory for each test, and each TestHost.start is given
	 * it, so tests do not share that directory.
	 */
	@TempDir
	Path run;

	static Zombie zombie(TestHost game) {
		ServerPlayer dev = game.host.player;
		// Returns the first zombie inside Dev's bounding box grown by 16 blocks on every side;
		// get(0) throws IndexOutOfBoundsException when none is there, so callers summon one and
		// tick first.
		return dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).get(0);
	}

	@Test
	void energyBoltHurtsWithTheEnergyDamageTypeOfTheShippedJson() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev energy_manipulation");
			game.host.command("/summon minecraft:zombie ~ ~ ~5");
			game.host.tick(1);
			// In these tests G casts slot 4, just as slot 2 goes with C and slot 3 with V.
			game.bind(0, 4, "energy_manipulation:ENERGY_BOLT");
			game.host.key("G");
			game.host.tick(20);
			Zombie zombie = zombie(game);
			// A zombie starts at 20 health, so any lower value proves the bolt landed.
			assertTrue(zombie.getHealth() < 20.0F, "the bolt hits");
			// data/xgene/damage_type/energy.json: message id and scaling as shipped.
			DamageSource source = zombie.getLastDamageSource();
			assertTrue(source.is(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "energy"))), source.toString());
			assertEquals("xgene.energy", source.getMsgId());
			// With this scaling the difficulty changes the damage only when a living non-player
			// causes it, so a bolt from a player is not scaled.
			assertEquals(DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, source.type().scaling());
			// The causing entity must be the casting player.
			assertEquals(game.host.player, source.getEntity());
		}
	}

	@Test
	void energyBarrierCutsDamageTakenToFortyPercent() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev energy_manipulation");
			game.host.command("/xgene level Dev energy_manipulation 4");
			game.host.command("/damage Dev 5");
			// Checks that the first 5 damage lands unreduced (20 − 5 = 15) before the barrier, so
			// the later, smaller drop can be put down to the barrier alone.
			assertEquals(15.0F, game.host.player.getHealth(), 0.001F);
			game.bind(0, 2, "energy_manipulation:ENERGY_BARRIER");
			game.host.key("C");
			game.host.tick(12);
			// The message supplier joins every shown line, and it is built only when the assertion
			// fails, to show what appeared instead.
			assertTrue(game.shown.contains("[action bar] Energy Barrier active. Press its key again to switch off."), () -> String.join("\n", game.shown));
			game.host.command("/damage Dev 10");
			// 10 damage cut to 40% is 4, and 15 − 4 = 11.
			assertEquals(11.0F, game.host.player.getHealth(), 0.001F);
		}
	}

	/** The tag rule: xgene:weather_lightning is in xgene:absorbable_energy and fills the reserve while Absorb Energy is held; xgene:weather_pressure is not. */
	@Test
	void absorbEnergyTakesTheTaggedDamageTypesOnly() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev energy_absorption");
			game.host.command("/xgene level Dev energy_absorption 5");
			game.host.tick(1);
			game.bind(0, 4, "energy_absorption:ABSORB_ENERGY");
			// Held rather than tapped, because Absorb Energy fills the reserve only while G stays
			// down; it is let go before the info command below.
			game.host.hold("G");
			game.host.tick(3);
			game.host.command("/damage Dev 6 xgene:weather_lightning");
			game.host.tick(2);
			double stored = EnergyPowers.stored(dev);
			// Health above 19 of 20 after a 6-damage lightning hit shows nearly all of it went
			// into the reserve instead of into health.
			assertTrue(stored > 0 && dev.getHealth() > 19.0F, stored + " stored, health " + dev.getHealth());
			// The regex accepts any absorbed amount after the plus sign, but the stored figure
			// must equal the reserve truncated to an int, shown against a cap of 400.
			assertTrue(game.shown.stream().anyMatch(line -> line.matches("\\[action bar] Absorbed \\+\\d+ energy \\(" + (int) stored + "/400 stored\\)\\.")), () -> String.join("\n", game.shown));
			// Ten more ticks pass before the next hit, long enough for vanilla's post-hurt
			// invulnerability (while invulnerableTime is above 10) to end, so the next 6 counts in
			// full.
			game.host.tick(10);
			float before = dev.getHealth();
			game.host.command("/damage Dev 6 xgene:weather_pressure");
			// xgene:weather_pressure is not in the tag, so the full 6 comes off health.
			assertEquals(before - 6.0F, dev.getHealth(), 0.001F);
			// The reserve keeps exactly the amount read before the untagged hit.
			assertEquals(stored, EnergyPowers.stored(dev), 1.0E-9);
			game.host.release("G");
			game.host.command("/xgene absorption info Dev");
			// The info line prints the stored double as Java formats it and the cap as 400.0.
			assertEquals("Absorbed energy: " + stored + "/400.0", game.lastShown());
		}
	}

	@Test
	void recyclingNeedsBothEnergyGenesAtLevelFive() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev energy_manipulation");
			game.host.command("/xgene level Dev energy_manipulation 5");
			game.host.command("/xgene grant Dev energy_absorption");
			game.host.command("/xgene level Dev energy_absorption 4");
			// Sets 100 absorbed energy and 50 mutation energy, so the recycle below works on known
			// inputs.
			game.host.command("/xgene absorption set Dev 100");
			game.host.command("/xgene energy Dev 50");
			game.host.tick(1);
			game.bind(0, 3, "energy_manipulation:ENERGY_RECYCLING");
			game.host.key("V");
			game.host.tick(3);
			// At absorption level 4 the cast is refused, even though manipulation is at 5.
			assertEquals("[action bar] Energy Recycling requires both energy mutations at level 5.", game.lastShown());
			game.host.command("/xgene level Dev energy_absorption 5");
			game.host.key("V");
			game.host.tick(3);
			assertEquals("[action bar] Recycled absorbed energy into mutation energy.", game.lastShown());
			// 100 stored minus the 20 spent by one recycle leaves 80.
			assertEquals(80.0, EnergyPowers.stored(game.host.player), 1.0E-9);
			// Mutation energy was 50, so at least 60 means the recycle gave back 10 or more.
			assertTrue(MutationData.of(game.host.player).energy() >= 60, "10 energy back");
		}
	}
}
