/*
 * Drives Regeneration and Claws loadouts in a world started by LoadoutsTest.start with grant and
 * level commands, then casts through loadout key presses and reads the results from Dev's health,
 * a zombie's health and the energy value parsed from /xgene status. The helper energy is used
 * around casts to check their cost. The helper healed puts Dev back at the same hurt health each
 * time, so that heals from different regeneration tiers start from the same point and can be
 * compared.
 */
package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.LivingEntity;

/** The Regeneration family and Claws, cast by loadout keys and checked in the world. */
class BiologicalMutationsTest {
	/**
	 * The temporary directory is created by JUnit for each test, so each test's world starts from
	 * an empty run folder.
	 */
	@TempDir
	Path run;

	static int energy(TestHost game) {
		game.host.command("/xgene status");
		// For example, a line containing "Energy 70/100" gives 70; if the pattern is not there,
		// the failure message shows the line that was read instead.
		Matcher matcher = Pattern.compile("Energy (\\d+)/").matcher(game.lastShown());
		assertTrue(matcher.find(), game.lastShown());
		return Integer.parseInt(matcher.group(1));
	}

	/** Health Dev regains in the ticks after a fresh hit that leaves him 10. */
	private static float healed(TestHost game, int ticks) {
		// The damage is the current health minus 10, so it deals 10 at 20 health and 6 at 16; the
		// float is appended as text, such as "10.0".
		game.host.command("/damage Dev " + (game.host.player.getHealth() - 10.0F));
		float hurt = game.host.player.getHealth();
		// Only health gained during these ticks counts, measured from the health right after the
		// hit.
		game.host.tick(ticks);
		return game.host.player.getHealth() - hurt;
	}

	@Test
	void emergencyRecoveryHealsButNotAtFullHealth() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev regeneration", "/xgene level Dev regeneration 5")) {
			// This first press comes before any damage. Then /damage 10 leaves Dev at 10, and
			// reading 16 means the second cast healed 6 for 30 energy (100 down to 70).
			game.press("G");
			assertEquals(100, energy(game), "a cast at full health fails and costs nothing");
			game.host.command("/damage Dev 10");
			game.press("G");
			assertEquals(16.0F, game.host.player.getHealth());
			assertEquals(70, energy(game));
		}
	}

	@Test
	void healingFactorTiersHealFasterAndSuppressionLowersIt() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev regeneration", "/xgene level Dev regeneration 5")) {
			// Level 5: 1 HP every 60 ticks, Accelerated every 30; Cellular 10% max HP/s in combat, Molecular 30%.
			assertEquals(1.0F, healed(game, 61), 0.01F);
			game.host.command("/xgene grant Dev accelerated_regeneration");
			game.host.command("/xgene level Dev accelerated_regeneration 5");
			// With Accelerated the interval halves to 30 ticks, so the same 61 ticks give two
			// heals instead of one.
			assertEquals(2.0F, healed(game, 61), 0.01F);
			game.host.command("/xgene grant Dev cellular_regeneration");
			game.host.command("/xgene level Dev cellular_regeneration 5");
			// Cellular heals 10% of 20 max HP per second, about 2 in 20 ticks; the 0.3 tolerance
			// covers where heal ticks fall in the window.
			assertEquals(2.0F, healed(game, 20), 0.3F);
			game.host.command("/xgene grant Dev molecular_regeneration");
			game.host.command("/xgene level Dev molecular_regeneration 5");
			float molecular = healed(game, 20);
			// Molecular heals 30% of 20, about 6 in 20 ticks. That value becomes the baseline the
			// suppression effect must lower by more than 1.
			assertEquals(6.0F, molecular, 0.3F);
			game.host.command("/effect give Dev xgene:healing_suppression 60 0");
			assertTrue(healed(game, 20) < molecular - 1.0F);
		}
	}

	@Test
	void clawsAddMeleeDamageCostEnergyBleedAndTurnAdamantium() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev claws", "/xgene level Dev claws 5")) {
			// NoAI keeps the zombie two blocks ahead, so each hit in front of Dev lands on it.
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~2 {NoAI:1b}");
			// The ticks before each hit let Dev's attack cooldown recover, so the hits are
			// compared at full strength.
			game.host.tick(10);
			game.host.hit();
			float unarmed = 20.0F - zombie.getHealth();
			game.host.tick(11);
			game.press("Z");
			assertEquals("[action bar] Claw Manifestation active", game.lastShown());
			float before = zombie.getHealth();
			game.host.hit();
			float claws = before - zombie.getHealth();
			assertTrue(claws > unarmed + 3.0F, unarmed + " then " + claws);
			// 98 means the clawed hit took 2 energy from the full 100.
			assertEquals(98, energy(game));
			// Level 4+: the wound bleeds 1 more 40 ticks later.
			before = zombie.getHealth();
			game.host.tick(41);
			assertTrue(zombie.getHealth() < before - 0.9F, before + " then " + zombie.getHealth());
			game.host.command("/xgene grant Dev adamantium_skeleton");
			game.host.tick(11);
			before = zombie.getHealth();
			game.host.hit();
			assertTrue(before - zombie.getHealth() > claws + 3.0F, claws + " then " + (before - zombie.getHealth()));
		}
	}

	@Test
	void frenzyStrikesThriceAndLungeCarriesDevIntoATarget() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev claws", "/xgene level Dev claws 5")) {
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~3 {NoAI:1b}");
			// V starts the frenzy; the 30 ticks give its three strikes time to land on the zombie
			// three blocks ahead.
			game.press("V");
			game.host.tick(30);
			float frenzied = zombie.getHealth();
			assertTrue(frenzied < 20.0F - 7.0F, "three strikes of 3: " + frenzied);
			// G lunges. After 4 ticks Dev must have moved past z 1.5 toward the zombie and dealt
			// it more than 3 further damage.
			game.press("G");
			game.host.tick(4);
			assertTrue(game.host.player.getZ() > 1.5, "Dev lunged to z " + game.host.player.getZ());
			assertTrue(zombie.getHealth() < frenzied - 3.0F, frenzied + " then " + zombie.getHealth());
		}
	}
}
