package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

/** Character level: XP from hits, kills and adventure advancements; stat points spent on the Character screen (K). */
class CharacterTest {
	@TempDir
	Path run;

	/** Level and XP from "/xgene stats info Dev" ("Character 3 | 140/292 EXP | Points 5 | health 1/100 | ..."). */
	private static int[] info(TestHost game) {
		game.host.command("/xgene stats info Dev");
		Matcher matcher = Pattern.compile("Character (\\d+) \\| (\\d+)/\\d+ EXP").matcher(game.lastShown());
		assertTrue(matcher.find(), game.lastShown());
		return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
	}

	@Test
	void keyKShowsPointsAndPlusRaisesARankAsAnAttributeModifier() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene xp add Dev 500");
			game.host.key("K");
			game.host.tick(3);
			assertTrue(game.lastShown().startsWith("[screen] X-Gene - Character:") && game.lastShown().contains("[+]"), game.lastShown());
			// Level 3 (148 + 212 XP paid): 2 x 3 points; the first "+" is health.
			assertTrue(game.host.click("+"));
			game.host.tick(2);
			game.host.command("/xgene stats info Dev");
			assertTrue(game.lastShown().startsWith("Character 3 | 140/292 EXP | Points 5 | health 1/100 | strength 0/50"), game.lastShown());
			assertEquals(21.0, game.host.player.getMaxHealth(), 1e-6);
			assertEquals(1.0, game.host.player.getAttribute(Attributes.MAX_HEALTH).getModifier(ResourceLocation.parse("xgene:character/health")).amount(), 1e-6);
		}
	}

	@Test
	void hitsKillsAndFirstAdventureAdvancementsGiveCharacterXp() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/summon zombie ~ ~ ~2");
			game.host.hit();
			assertEquals(2, info(game)[1]);
			// Advancements: 35 for the first of each adventure/ one, nothing again or for other tabs.
			game.host.command("/advancement grant Dev only minecraft:adventure/root");
			assertEquals("Granted the advancement [minecraft:adventure/root] to Dev", game.lastShown());
			game.host.command("/advancement grant Dev only minecraft:story/root");
			game.host.command("/advancement grant Dev only minecraft:adventure/root");
			assertEquals("Couldn't grant advancement [minecraft:adventure/root] to Dev as they already have it", game.lastShown());
			assertEquals(37, info(game)[1]);
			// The kill: 25, on top of the hits' 2 each (at most one award per second).
			game.host.command("/give Dev iron_sword");
			Zombie zombie = game.host.player.level().getEntitiesOfClass(Zombie.class, game.host.player.getBoundingBox().inflate(3)).get(0);
			for (int i = 0; i < 10 && zombie.isAlive(); i++) {
				game.host.tick(21);
				// Dev walks up to the knocked-back zombie, facing it.
				game.host.player.moveTo(zombie.getX(), zombie.getY(), zombie.getZ() - 1.5, 0.0F, 0.0F);
				game.host.hit();
			}
			assertTrue(zombie.isDeadOrDying());
			int[] after = info(game);
			assertTrue(after[0] == 1 && after[1] >= 37 + 25 + 2, game.lastShown());
		}
	}
}
