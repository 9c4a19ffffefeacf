/*
 * Checks Speed, Super Speed, Sonic Speed and Teleportation through their default loadout keys,
 * with each test started by LoadoutsTest.start (no gene roll, no secondary gene, no random
 * critical hits). Movement is measured with walk, which always starts from the same point and
 * compares distances, so the speed claims are ratios to a baseline walk rather than fixed numbers.
 * Energy is read through BiologicalMutationsTest.energy to show costs and upkeep.
 */
package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Speed, Super Speed, Sonic Speed and Teleportation, cast by loadout keys and checked in the world. */
class MobilityMutationsTest {
	@TempDir
	Path run;

	/** How far Dev walks (W held) in the ticks, from 30 blocks north of the spawn, facing south. */
	private static double walk(TestHost game, int ticks) {
		// Yaw 0 faces south (+z), so walking forward raises z from −30.
		game.host.command("/tp Dev 0.5 64 -30 0 0");
		game.host.hold("W");
		game.host.tick(ticks);
		game.host.release("W");
		// Distance walked is the end z plus 30; for example, stopping at z −22 gives 8 blocks.
		return game.host.player.getZ() + 30;
	}

	@Test
	void speedToggleRunsFastWithHasteAndUpkeepAndDashes() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev speed", "/xgene level Dev speed 5")) {
			// A 10-tick walk before the toggle gives the baseline for the speed ratio.
			double plain = walk(game, 10);
			game.press("Z");
			assertEquals("[action bar] Accelerated Movement active", game.lastShown());
			// Amplifier 4 is Haste V.
			assertEquals(4, game.host.player.getEffect(MobEffects.DIG_SPEED).getAmplifier());
			// The sped-up walk must cover more than 8 times the baseline distance in the same 10
			// ticks.
			assertTrue(walk(game, 10) > 8 * plain, "x10 speed");
			game.host.command("/tp Dev 0.5 64 -20 0 0");
			game.host.tick(2);
			game.press("G");
			game.host.tick(4);
			// From z −20, the dash must carry Dev past z −15, more than 5 blocks, within 4 ticks.
			assertTrue(game.host.player.getZ() > -15, "dashed to z " + game.host.player.getZ());
			// The dash's 15 energy pauses regeneration for 2 seconds, in which the upkeep (1 a second) shows.
			int energy = BiologicalMutationsTest.energy(game);
			// Worked number: 100 − 15 for the dash is 85, and upkeep can only bring it lower.
			assertTrue(energy <= 85, "dash cost: " + energy);
			game.host.tick(30);
			// Thirty ticks fall inside the 2-second regeneration pause, so only upkeep can change
			// the energy, and it drops.
			assertTrue(BiologicalMutationsTest.energy(game) < energy, "upkeep");
		}
	}

	@Test
	void superSpeedFocusSparkBoltAndRunningDischarge() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev super_speed", "/xgene level Dev super_speed 5")) {
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~4 {NoAI:1b}");
			// Default keys: C toggles, V Spark Bolt, X Running Discharge; Y switches slow-time focus.
			game.press("C");
			assertEquals("[action bar] Super Speed \u00b7 slow-time focus active \u00b7 Speed Focus key: full speed", game.lastShown());
			double focused = walk(game, 10);
			game.press("Y");
			assertEquals("[action bar] Full speed active \u00b7 Speed Focus key: slow-time focus", game.lastShown());
			// Full speed must cover more than twice the distance of the slow-time focus walk.
			assertTrue(walk(game, 10) > 2 * focused, "full speed");
			// Dev goes back to the spawn facing south, toward the zombie 4 blocks ahead.
			game.host.command("/tp Dev 0.5 64 0.5 0 0");
			game.press("V");
			assertTrue(zombie.getHealth() < 20.0F && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "Spark Bolt: " + zombie.getHealth());
			float sparked = zombie.getHealth();
			game.press("X");
			assertTrue(game.lastShown().startsWith("[action bar] Running charge: "), game.lastShown());
			// Three 10-tick walks build up the running charge before it is released.
			for (int lap = 0; lap < 3; lap++) walk(game, 10);
			game.host.command("/tp Dev 0.5 64 0.5 0 0");
			game.press("X");
			assertEquals("[action bar] Running Discharge released.", game.lastShown());
			// The discharge must do more than 5 damage on top of the Spark Bolt's.
			assertTrue(zombie.getHealth() < sparked - 5.0F, sparked + " then " + zombie.getHealth());
		}
	}

	@Test
	void sonicPerceptionSlowsPlayersInItsField() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev sonic_speed", "/xgene level Dev sonic_speed 5")) {
			ServerPlayer alex = game.host.join("Alex", 0);
			game.press("V");
			// V fails before Sonic Speed has been turned on.
			assertEquals("[action bar] Activate Sonic Speed and keep at least 4 energy to start Sonic Perception.", game.lastShown());
			// N turns Sonic Speed on, which Sonic Perception needs.
			game.press("N");
			game.press("V");
			assertEquals("[action bar] Sonic Perception active", game.lastShown());
			// A player's base movement speed is 0.1, so a value under 0.05 means Alex is slowed by
			// more than half.
			assertTrue(alex.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.05, "slowed: " + alex.getAttributeValue(Attributes.MOVEMENT_SPEED));
		}
	}

	@Test
	void blinkReturnPointAndRapidBlink() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev teleportation", "/xgene level Dev teleportation 5")) {
			// G Blink, V Return Point, B Rapid Blink. Past the edge of the floor there is no ground to land on.
			game.host.command("/tp Dev 0.5 64 31.5 0 0");
			game.press("G");
			assertEquals("[action bar] There is no safe blink destination.", game.lastShown());
			game.host.command("/tp Dev 0.5 64 0.5 0 0");
			game.press("V");
			// V marks a return point when none is set; the second V below returns to it instead.
			assertEquals("[action bar] Return point marked for 30 seconds.", game.lastShown());
			game.press("G");
			// From z 0.5 the blink lands on z 18.5, 18 blocks south.
			assertEquals(18.5, game.host.player.getZ(), 0.01, "blinked 18 blocks");
			game.press("V");
			assertEquals(0.5, game.host.player.getZ(), 0.01, "returned");
			game.host.command("/tp Dev 0.5 64 -20 0 0");
			game.press("B");
			game.press("B");
			// Worked number: two rapid blinks of 9 from z −20 end at −20 + 18 = −2.
			assertEquals(-2.0, game.host.player.getZ(), 0.01, "two rapid blinks of 9");
			game.press("B");
			assertEquals("[action bar] Rapid Blink is on cooldown.", game.lastShown());
		}
	}
}
