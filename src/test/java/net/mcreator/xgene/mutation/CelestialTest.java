/*
 * Casts Jubilee and Sunspot powers from keys bound into loadout slots with game.bind, then reads
 * zombie health, Dev's health, effects, flight and energy. Sparking Boom is checked for damage to
 * each nearby zombie and its healing per hit; Sunspot is checked for refusing casts without its
 * form, ending Jubilee's toggle when the form starts, applying its own buffs, its beam, and its
 * energy drain by day and by night.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

/** Jubilee and Sunspot cast by loadout keys. */
class CelestialTest {
	@TempDir
	Path run;

	@Test
	void sparkingBoomHurtsEachEnemyAroundAndHealsFourPerHit() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev jubilee");
			game.host.command("/xgene level Dev jubilee 3");
			game.host.command("/summon minecraft:zombie ~2 ~ ~");
			game.host.command("/summon minecraft:zombie ~-2 ~ ~");
			// Ten damage brings Dev to 10 so the heal can be measured: two zombies at four per hit
			// gives 10 + 8 = 18.
			game.host.command("/damage Dev 10");
			game.host.tick(1);
			game.bind(0, 5, "jubilee:SPARKING_BOOM");
			game.host.key("B");
			game.host.tick(15);
			for (Zombie zombie : dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)))
				assertTrue(zombie.getHealth() < 15.0F, "6 damage each: " + zombie.getHealth());
			assertEquals(18.0F, dev.getHealth(), 0.001F);
		}
	}

	@Test
	void sunspotCastsNeedTheFormWhichDrainsLessInDaylightAndEndsOtherForms() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev sunspot");
			game.host.command("/xgene level Dev sunspot 5");
			game.host.command("/xgene grant Dev jubilee");
			game.host.command("/xgene level Dev jubilee 4");
			game.host.command("/summon minecraft:zombie ~ ~ ~4");
			game.host.tick(1);
			game.bind(0, 4, "sunspot:SOLAR_BLAST");
			game.bind(0, 0, "jubilee:SPARKLING_TOGGLE");
			game.bind(0, 1, "sunspot:SUNSPOT_TOGGLE");
			// G is bound to slot 4, Solar Blast; without the form it is refused and the zombie
			// keeps 20.
			game.host.key("G");
			game.host.tick(3);
			assertEquals("[action bar] Activate Sunspot Form first with Sneak + G.", game.lastShown());
			assertEquals(20.0F, EnergyTest.zombie(game).getHealth());
			game.host.key("Z");
			game.host.tick(3);
			assertEquals("[action bar] Sparkling active", game.lastShown());
			// X starts Sunspot Form, which must grant flight and remove Jubilee from the toggled
			// set.
			game.host.key("X");
			game.host.tick(3);
			assertEquals("[action bar] Sunspot Form active", game.lastShown());
			assertTrue(dev.getAbilities().mayfly, "solar flight");
			assertFalse(MutationRuntime.of(dev).toggled.contains(Mutation.JUBILEE), "Sparkling ends");
			// Five ticks for the form's effects to be applied.
			game.host.tick(5);
			assertTrue(dev.hasEffect(MobEffects.DAMAGE_RESISTANCE) && !dev.hasEffect(MobEffects.MOVEMENT_SPEED), "Sunspot's buffs, not Jubilee's");
			game.host.key("G");
			game.host.tick(3);
			assertTrue(EnergyTest.zombie(game).getHealth() < 15.0F, "Solar Beam hits for 6");
			// Form upkeep 3 a second; the open sky by day gives 1 back, the night does not.
			assertEquals(2, drainOverASecond(game));
			game.host.command("/time set night");
			assertEquals(3, drainOverASecond(game));
		}
	}

	/**
	 * Refills energy to 50 and ticks 20, one second; the drop is the net drain, e.g. upkeep 3
	 * minus 1 regained in daylight gives 2.
	 */
	private static int drainOverASecond(TestHost game) {
		game.host.command("/xgene energy Dev 50");
		game.host.tick(20);
		return 50 - MutationData.of(game.host.player).energy();
	}
}
