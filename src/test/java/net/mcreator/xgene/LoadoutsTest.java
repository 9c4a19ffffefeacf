package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.LivingEntity;

/** Loadout keys (Z X C V G B N M) bound, cleared, picked and cycled, and the gates a press meets. */
class LoadoutsTest {
	static final String UNASSIGNED = "[action bar] This loadout key is unassigned. Open Loadouts to bind it.";
	@TempDir
	Path run;

	/** Dev (no gene roll, no secondary gene, no random critical hits) after the given commands. */
	static TestHost start(Path run, String... commands) {
		TestHost game = TestHost.start(run, "xgeneChance = 0.0\nsecondaryChance = 0.0\n", "[combat]\ncriticalChanceCap = 0.0\n");
		for (String command : commands) game.host.command(command);
		game.host.tick(1);
		return game;
	}

	@Test
	void bindClearPickAndCycleLoadouts() {
		try (TestHost game = start(run, "/xgene grant Dev sonic_scream", "/xgene level Dev sonic_scream 5")) {
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~3 {NoAI:1b}");
			game.press("Z");
			assertEquals(UNASSIGNED, game.lastShown());
			// Sonic Pulse on Z of loadout 2 only: loadout 1 still answers unassigned, H moves to loadout 2 and Z casts.
			game.bind(1, 0, "sonic_scream:SONIC");
			game.press("Z");
			assertEquals(UNASSIGNED, game.lastShown());
			game.press("H");
			assertEquals("[action bar] Loadout 2", game.lastShown());
			game.press("Z");
			assertTrue(zombie.getHealth() < 20.0F, "Sonic Pulse hit: " + zombie.getHealth());
			game.bind(1, 0, "");
			game.press("Z");
			assertEquals(UNASSIGNED, game.lastShown());
			// The menu's Loadouts tab picks loadout 3.
			game.press("R");
			game.host.click("Loadouts");
			game.host.click("Loadout 3");
			game.host.tick(3);
			assertTrue(game.shown.contains("[action bar] Loadout 3"), game.shown.toString());
		}
	}

	@Test
	void aHeldKeyKeepsAHeldAbilityGoingUntilReleased() {
		try (TestHost game = start(run, "/xgene grant Dev optic_blasts", "/xgene level Dev optic_blasts 3")) {
			LivingEntity zombie = game.summon("/summon zombie ~ ~ ~5 {NoAI:1b}");
			// V holds the Continuous Beam: 5 energy a second while the key is down, past the 30 ticks one press lasts.
			game.host.hold("V");
			game.host.tick(80);
			assertTrue(zombie.getHealth() < 20.0F, "beam hit");
			int held = BiologicalMutationsTest.energy(game);
			assertTrue(held <= 86, "four payments, less the regeneration: " + held);
			game.host.release("V");
			game.host.tick(40);
			assertTrue(BiologicalMutationsTest.energy(game) > held, "released: energy regenerates");
		}
	}

	@Test
	void pressesMeetTheUnlockEnergyAndCooldownGates() {
		try (TestHost game = start(run, "/xgene grant Dev regeneration", "/damage Dev 10")) {
			// G holds Emergency Recovery (unlocks at level 3) by default.
			game.press("G");
			assertEquals("[action bar] Emergency Recovery is locked or its mutation is unavailable.", game.lastShown());
			game.host.command("/xgene level Dev regeneration 3");
			game.host.command("/xgene energy Dev 5");
			game.press("G");
			assertEquals("[action bar] You need 30 mutation energy.", game.lastShown());
			game.host.command("/xgene energy Dev 100");
			game.press("G");
			assertEquals(14.0F, game.host.player.getHealth());
			game.press("G");
			assertEquals("[action bar] Emergency Recovery is on cooldown.", game.lastShown());
		}
	}
}
