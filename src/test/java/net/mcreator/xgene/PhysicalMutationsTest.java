/*
 * Boots a host per test in its own temporary run folder, grants and levels genes through /xgene
 * commands, then drives key presses, melee hits and /damage commands. It checks Dev's health,
 * effects and action bar lines after each step. Keys reach abilities through loadout bindings,
 * either the defaults or ones set with bind. Steps run in order on shared health, so each expected
 * value builds on the one before it.
 */
package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Diamond Skin, Organic Steel, Invisibility, Sonic Scream, Enhanced Agility and the passive genes, checked in the world. */
class PhysicalMutationsTest {
	@TempDir
	Path run;

	/** Damage the target takes from Dev's next melee hit (after the attack cooldown and the target's hurt cooldown). */
	private static float hit(TestHost game, LivingEntity target) {
		// Eleven ticks pass before each swing, so two calls in a row on the same target can both
		// land instead of the second being swallowed by the target's hurt cooldown.
		game.host.tick(11);
		float before = target.getHealth();
		game.host.hit();
		// Health before minus after, so armour and any damage reduction are already counted, and
		// the result can never exceed the health the target had.
		return before - target.getHealth();
	}

	@Test
	void skinsReduceDamageBraceChargesDiamondStrikeAndSlamHits() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev diamond_skin", "/xgene level Dev diamond_skin 5",
				"/xgene grant Dev organic_steel", "/xgene level Dev organic_steel 5")) {
			// NoAI keeps the zombie standing 2 blocks ahead, within reach, and stops it attacking,
			// so Dev's health changes only through the /damage commands.
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~2 {NoAI:1b}");
			// Z toggles Diamond Skin, V Brace, G Diamond Strike; Organic Steel's Ground Slam and toggle go on N and M.
			game.press("Z");
			assertEquals("[action bar] Diamond Transformation active", game.lastShown());
			game.host.command("/damage Dev 5");
			// Dev starts at 20, so 17 means the 5 damage was cut to 3 with Diamond Skin on.
			assertEquals(17.0F, game.host.player.getHealth(), 0.01F);
			// Twenty ticks let Dev's invulnerability from the last hit wear off, so the next
			// /damage counts in full.
			game.host.tick(20);
			game.press("V");
			game.host.command("/damage Dev 5");
			// 17 - 15.5 = 1.5: with Brace up, the same 5 damage is cut to 1.5.
			assertEquals(15.5F, game.host.player.getHealth(), 0.01F);
			assertTrue(game.shown.contains("[action bar] Brace absorbed the hit. Diamond Strike charged for five seconds."), game.shown.toString());
			// Added to each threshold, so the charged strike must deal more than 8.1 and the plain
			// Diamond Strike more than 7.1.
			float unarmed = 1.1F;
			assertTrue(hit(game, zombie) > unarmed + 7.0F, "charged Diamond Strike");
			game.press("G");
			assertEquals("[action bar] Diamond Strike ready for your next melee hit.", game.lastShown());
			assertTrue(hit(game, zombie) > unarmed + 6.0F, "Diamond Strike");
			game.bind(0, 6, "organic_steel:SLAM");
			game.bind(0, 7, "organic_steel:STEEL_TOGGLE");
			game.press("M");
			assertEquals("[action bar] Steel Body active", game.lastShown());
			game.host.tick(20);
			game.host.command("/damage Dev 5");
			// 15.5 - 12.5 = 3, so Steel Body also turns 5 damage into 3.
			assertEquals(12.5F, game.host.player.getHealth(), 0.01F);
			// Placed 3 blocks behind Dev, so damage to it shows the slam reaches around Dev and
			// not only ahead.
			LivingEntity slammed = game.summon("/summon zombie ~ ~ ~-3 {NoAI:1b}");
			game.press("N");
			// A zombie starts at 20 health, so below 15 means the slam dealt more than 5.
			assertTrue(slammed.getHealth() < 15.0F, "Ground Slam: " + slammed.getHealth());
		}
	}

	@Test
	void vanishStrikesHarderSonicScreamHitsConeAndBurstAgilityLeapsAndLandsSofter() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev invisibility", "/xgene level Dev invisibility 5", "/xgene grant Dev sonic_scream",
				"/xgene level Dev sonic_scream 5", "/xgene grant Dev enhanced_agility", "/xgene level Dev enhanced_agility 5")) {
			// With Dev facing +z, one zombie stands 2.5 blocks in front and the other 3 blocks
			// behind; the one behind is the check that the pulse stays inside its cone.
			LivingEntity ahead = game.summon("/summon zombie ~ ~ ~2.5 {NoAI:1b}"), behind = game.summon("/summon zombie ~ ~ ~-3 {NoAI:1b}");
			game.bind(0, 6, "sonic_scream:SONIC");
			game.bind(0, 7, "sonic_scream:SONIC_BURST");
			game.bind(0, 1, "enhanced_agility:LEAP");
			// G: Vanish. Its opening hit adds 5 (level 5), then the invisibility ends.
			game.press("G");
			assertTrue(game.host.player.hasEffect(MobEffects.INVISIBILITY));
			assertTrue(hit(game, ahead) > 5.5F, "stealth strike");
			game.host.tick(2);
			// Two ticks after the opening hit the effect is gone, so the strike itself ends the
			// vanish.
			assertFalse(game.host.player.hasEffect(MobEffects.INVISIBILITY));
			// N: Sonic Pulse hits the cone ahead only; M: Sonic Burst all around.
			float aheadBefore = ahead.getHealth();
			// The wait lets the front zombie's hurt cooldown from the stealth strike pass, so the
			// pulse's damage shows in its health.
			game.host.tick(11);
			game.press("N");
			// Behind must still be exactly 20, full health, so any damage there fails the cone
			// check.
			assertTrue(ahead.getHealth() < aheadBefore && behind.getHealth() == 20.0F, ahead.getHealth() + " / " + behind.getHealth());
			game.press("M");
			assertTrue(behind.getHealth() < 20.0F, "burst: " + behind.getHealth());
			// X: Leap forward; then a 20-block fall costs 5 (Jump Boost II, 70% less) instead of 17.
			game.press("X");
			game.host.tick(30);
			assertTrue(game.host.player.getZ() > 4.0, "leapt to z " + game.host.player.getZ());
			game.host.command("/tp Dev ~ ~20 ~");
			game.host.tick(40);
			// Dev took no other damage in this test, so 15 is 20 minus the 5 from the fall, and it
			// also shows the leap's own landing cost nothing.
			assertEquals(15.0F, game.host.player.getHealth(), 0.01F);
		}
	}

	@Test
	void strengthMultipliesMeleeToughGivesResistanceBulletproofStopsArrows() {
		try (TestHost game = LoadoutsTest.start(run, "/xgene grant Dev strength", "/xgene level Dev strength 5", "/xgene grant Dev tough",
				"/xgene level Dev tough 5", "/xgene grant Dev bulletproof")) {
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~2 {NoAI:1b}");
			assertTrue(hit(game, zombie) > 4.5F, "x5 melee");
			// Amplifiers count from zero, so 2 is Resistance III.
			assertEquals(2, game.host.player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier(), "Resistance III");
			// The arrow starts 4 blocks above Dev moving straight down at 1 block per tick, so it
			// reaches Dev within the 10 ticks that follow.
			game.host.command("/summon arrow ~ ~4 ~ {Motion:[0.0,-1.0,0.0]}");
			game.host.tick(10);
			assertEquals(20.0F, game.host.player.getHealth());
			game.host.command("/xgene remove Dev bulletproof");
			game.host.command("/summon arrow ~ ~4 ~ {Motion:[0.0,-1.0,0.0]}");
			game.host.tick(10);
			assertTrue(game.host.player.getHealth() < 20.0F, "an arrow hurts without Bulletproof");
		}
	}
}
