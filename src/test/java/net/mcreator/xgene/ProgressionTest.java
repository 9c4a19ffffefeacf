package net.mcreator.xgene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mutation XP from using a power, level-ups, the secondary mutation and energy regeneration. */
class ProgressionTest {
	@TempDir
	Path run;

	private static int status(TestHost game, String pattern) {
		game.host.command("/xgene status");
		Matcher matcher = Pattern.compile(pattern).matcher(game.lastShown());
		assertTrue(matcher.find(), game.lastShown());
		return Integer.parseInt(matcher.group(1));
	}

	@Test
	void clawHitsGiveXpOncePerTenTicksLevelUpAndManifestASecondaryMutation() {
		try (TestHost game = TestHost.start(run, "xgeneChance = 0.0\nsecondaryChance = 1.0\n", null)) {
			game.host.command("/xgene set Dev true");
			game.host.command("/xgene grant Dev claws");
			// Beta caps Claws at 35 (an Epsilon gene would stop at 5 and earn nothing more).
			game.host.command("/xgene classification set Dev claws beta");
			game.host.command("/xgene level Dev claws 4");
			game.host.command("/xgene xp Dev claws 498");
			game.bind(0, 0, "claws:CLAW_TOGGLE");
			game.host.key("Z");
			game.host.tick(2);
			game.host.command("/summon zombie ~ ~ ~2");
			game.host.command("/summon zombie ~2 ~ ~");
			// A claw strike earns 3 XP: 1151 passes level 5 (1150), the milestone, where the secondary roll (chance 1) grants a gene.
			game.host.hit();
			assertTrue(game.shown.contains("Claws reached level 5."), game.shown.toString());
			assertTrue(game.shown.stream().anyMatch(line -> line.startsWith("Secondary mutation manifested: ")), game.shown.toString());
			assertEquals(1151, status(game, "Claws \\[\\w+] Lv\\. 5/\\d+ \\((\\d+) XP\\)"));
			// The second zombie, struck within 10 ticks: the same event gives nothing; once 10 ticks have passed it does.
			game.host.player.setYRot(-90.0F);
			game.host.hit();
			assertEquals(1151, status(game, "Claws \\[\\w+] Lv\\. \\d+/\\d+ \\((\\d+) XP\\)"));
			game.host.tick(12);
			game.host.hit();
			assertEquals(1154, status(game, "Claws \\[\\w+] Lv\\. \\d+/\\d+ \\((\\d+) XP\\)"));
		}
	}

	@Test
	void energyRegenerationPausesAfterAPaidCast() {
		try (TestHost game = TestHost.start(run, "xgeneChance = 0.0\nsecondaryChance = 1.0\n", null)) {
			game.host.command("/xgene set Dev true");
			game.host.command("/xgene grant Dev teleportation");
			game.bind(0, 0, "teleportation:BLINK");
			game.host.key("Z");
			game.host.tick(2);
			assertEquals(85, status(game, "Energy (\\d+)/100"));
			// A regeneration second passes within 30 ticks, but the paid cast holds it off for 40.
			game.host.tick(30);
			assertEquals(85, status(game, "Energy (\\d+)/100"));
			game.host.tick(40);
			assertTrue(status(game, "Energy (\\d+)/100") >= 88, game.lastShown());
		}
	}
}
