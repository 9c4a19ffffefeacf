/*
 * Casts elemental powers from loadout keys bound with game.bind and checks Spark Bolt and Arc
 * Lash, the held Flamethrower, Ice Wall placement, chipping and melting, surface freezing that
 * outlives a restart, how wet and chilled targets change damage, and the per-caster zone limit
 * with energy upkeep. Results come from the action-bar lines game records, zombie health and
 * damage sources, and block states in the level. Runs start with empty config text except
 * zoneLimitAndUpkeepEndForms, which sets maxZonesPerCaster to 1.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Electrokinesis, Pyrokinesis and Cryokinesis cast by loadout keys, and the elemental rules. */
class ElementalTest {
	@TempDir
	Path run;

	/**
	 * Summons at y 64 and casts the entity game.summon returns.
	 */
	static Zombie zombie(TestHost game, double x, double z) {
		return (Zombie) game.summon("/summon minecraft:zombie " + x + " 64 " + z);
	}

	@Test
	void sparkBoltHurtsAZombieAndArcLashNeedsATarget() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			game.host.command("/xgene grant Dev electrokinesis");
			game.host.command("/xgene level Dev electrokinesis 2");
			Zombie zombie = zombie(game, 0.5, 4.5);
			// Slot 0 is Z and slot 1 is X, the keys pressed below.
			game.bind(0, 0, "electrokinesis:ELECTRIC");
			game.bind(0, 1, "electrokinesis:ARC_LASH");
			game.press("Z");
			game.host.tick(5);
			assertTrue(game.shown.contains("[action bar] Spark Bolt cast."), game.shown.toString());
			assertTrue(zombie.getHealth() < 20, "health " + zombie.getHealth());
			// The bolt's hit uses the xgene.weather_lightning message id.
			assertEquals("xgene.weather_lightning", zombie.getLastDamageSource().getMsgId());
			// Yaw 180 faces north, away from the zombie at larger z, so Arc Lash finds no target.
			game.host.command("/tp Dev 0.5 64 0.5 180 0");
			game.press("X");
			assertEquals("[action bar] Aim at a nearby enemy.", game.lastShown());
		}
	}

	@Test
	void flamethrowerBurnsWhileHeldAndStopsOnRelease() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			game.host.command("/xgene grant Dev pyrokinesis");
			game.host.command("/xgene level Dev pyrokinesis 2");
			Zombie zombie = zombie(game, 0.5, 3.5);
			game.bind(0, 0, "pyrokinesis:FLAMETHROWER");
			// hold keeps Z down across ticks; 25 ticks let the channel hit and ignite the zombie.
			game.host.hold("Z");
			game.host.tick(25);
			assertTrue(game.shown.contains("[action bar] Flamethrower channeling."), game.shown.toString());
			assertTrue(zombie.getHealth() < 20 && zombie.isOnFire(), "health " + zombie.getHealth());
			// While Z is held the runtime records the channelled ability; releasing it must clear
			// that within three ticks.
			assertEquals(Ability.FLAMETHROWER, MutationRuntime.of(game.host.player).held);
			game.host.release("Z");
			game.host.tick(3);
			assertNull(MutationRuntime.of(game.host.player).held);
		}
	}

	@Test
	void iceWallStandsIsChippedByArrowsAndMelts() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			game.host.command("/xgene grant Dev cryokinesis");
			game.host.command("/xgene level Dev cryokinesis 3");
			game.host.command("/give Dev minecraft:bow");
			game.host.command("/give Dev minecraft:arrow 2");
			game.bind(0, 0, "cryokinesis:ICE_WALL");
			// Dev faces south at spawn: the wall stands three blocks ahead, across x -2..2, y 64..66.
			game.host.command("/setblock 1 65 3 minecraft:stone");
			game.press("Z");
			assertEquals("[action bar] Ice Wall needs clear five-by-three space on solid ground.", game.lastShown());
			game.host.command("/setblock 1 65 3 minecraft:air");
			game.press("Z");
			assertTrue(game.shown.contains("[action bar] Ice Wall cast."), game.shown.toString());
			int walls = 0;
			for (BlockPos pos : BlockPos.betweenClosed(-2, 64, 3, 2, 66, 3))
				if (BuiltInRegistries.BLOCK.getKey(game.host.player.level().getBlockState(pos).getBlock()).toString().equals("xgene:ice_wall")) walls++;
			// Five wide by three high gives 15 wall blocks.
			assertEquals(15, walls);
			BlockPos aimed = new BlockPos(0, 65, 3);
			BlockState whole = game.host.player.level().getBlockState(aimed);
			// Draws the bow for 20 ticks and releases at the wall's centre block (0, 65, 3); a
			// chipped block keeps its block type but changes state.
			game.host.use();
			game.host.tick(20);
			game.host.releaseUse();
			game.host.tick(5);
			BlockState chipped = game.host.player.level().getBlockState(aimed);
			assertTrue(chipped.is(whole.getBlock()) && !chipped.equals(whole), chipped.toString());
			// After 170 more ticks every wall block must have melted to air.
			game.host.tick(170);
			for (BlockPos pos : BlockPos.betweenClosed(-2, 64, 3, 2, 66, 3)) assertTrue(game.host.player.level().getBlockState(pos).isAir(), pos.toString());
		}
	}

	@Test
	void frozenWaterStaysAcrossARestartThenThaws() {
		BlockPos water = new BlockPos(0, 63, 4);
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			game.host.command("/xgene grant Dev cryokinesis");
			game.bind(0, 0, "cryokinesis:FREEZE_SURFACE");
			// Pitch 40 looks down at the ground ahead; with no water there yet the cast is
			// refused.
			game.host.command("/tp Dev 0.5 64 0.5 0 40");
			game.press("Z");
			assertEquals("[action bar] Aim at safe exposed source water; freezing may be disabled or protected here.", game.lastShown());
			// Water across x -3..3, z 3..8 at y 63, which covers (0, 63, 4).
			game.host.command("/fill -3 63 3 3 63 8 minecraft:water");
			game.press("Z");
			assertTrue(game.host.player.level().getBlockState(water).is(Blocks.ICE));
		}
		// A new host on the same directory, so the ice is read back from the saved world.
		try (TestHost game = new TestHost(run)) {
			assertTrue(game.host.player.level().getBlockState(water).is(Blocks.ICE));
			// Level 1 keeps the ice 20 seconds from the cast.
			game.host.tick(420);
			// 420 ticks is 21 seconds at 20 per second, past the ice's lifetime, so the block is
			// water again.
			assertTrue(game.host.player.level().getBlockState(water).is(Blocks.WATER));
		}
	}

	@Test
	void wetTargetsTakeMoreLightningLessFireAndChilledOnesThermalShock() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			for (String gene : new String[] {"electrokinesis", "pyrokinesis", "cryokinesis"}) {
				game.host.command("/xgene grant Dev " + gene);
				game.host.command("/xgene level Dev " + gene + " 3");
			}
			// A water channel knock-back cannot push the wet zombie out of; the dry one and the chilled one stand on grass.
			game.host.command("/fill 0 64 4 0 64 14 minecraft:water");
			// Three zombies on one row at z 4.5: wet at x 0.5 in the channel, dry at 3.5, chilled
			// at -2.5.
			Zombie wet = zombie(game, 0.5, 4.5), dry = zombie(game, 3.5, 4.5), chilled = zombie(game, -2.5, 4.5);
			game.bind(0, 0, "electrokinesis:ELECTRIC");
			game.bind(0, 1, "pyrokinesis:FIREBOLT");
			game.bind(0, 2, "cryokinesis:ICE_SHARD");
			// The same spark on wet and dry zombies: the wet one must lose more; fire below must
			// hurt it less.
			float wetSpark = loss(game, wet, 0.5, "Z"), drySpark = loss(game, dry, 3.5, "Z");
			assertTrue(wetSpark > drySpark, wetSpark + " vs " + drySpark);
			float wetFire = loss(game, wet, 0.5, "X"), dryFire = loss(game, dry, 3.5, "X");
			assertTrue(wetFire < dryFire, wetFire + " vs " + dryFire);
			// The ice shard chills the third zombie; its own loss is not checked.
			loss(game, chilled, -2.5, "C");
			float shockFire = loss(game, chilled, -2.5, "X");
			// Firebolt on the chilled zombie must beat the dry loss by more than 1.5.
			assertTrue(shockFire > dryFire + 1.5F, shockFire + " vs " + dryFire);
		}
	}

	/** Dev faces the zombie from its x (south), casts and waits out the cooldown; returns the health it lost. */
	static float loss(TestHost game, Zombie zombie, double x, String key) {
		// Yaw 0 and pitch 0 face south toward the zombie at larger z; energy refilled to 100 so
		// each cast is affordable, then 45 ticks for the cooldown.
		game.host.command("/tp Dev " + x + " 64 0.5 0 0");
		game.host.command("/xgene energy Dev 100");
		float before = zombie.getHealth();
		game.press(key);
		game.host.tick(45);
		return before - zombie.getHealth();
	}

	@Test
	void zoneLimitAndUpkeepEndForms() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "[elemental]\nmaxZonesPerCaster = 1\n")) {
			game.host.command("/xgene grant Dev electrokinesis");
			game.host.command("/xgene level Dev electrokinesis 5");
			game.bind(0, 0, "electrokinesis:STATIC_FIELD");
			game.bind(0, 1, "electrokinesis:THUNDERSTRIKE");
			game.bind(0, 2, "electrokinesis:LIVING_CURRENT_TOGGLE");
			game.press("Z");
			assertEquals("[action bar] Static Field cast.", game.lastShown());
			// With one zone already up, Thunderstrike is refused with the limit message.
			game.press("X");
			assertEquals("[action bar] Your elemental effect limit has been reached.", game.lastShown());
			game.press("C");
			assertEquals("[action bar] Living Current active.", game.lastShown());
			game.host.tick(2);
			assertTrue(game.host.player.hasEffect(MobEffects.MOVEMENT_SPEED));
			// Twelve energy runs out under the upkeep within 60 ticks, ending Living Current and
			// its speed effect.
			game.host.command("/xgene energy Dev 12");
			game.host.tick(60);
			assertTrue(game.shown.contains("[action bar] Elemental powers ended: mutation energy depleted."), game.shown.toString());
			assertFalse(game.host.player.hasEffect(MobEffects.MOVEMENT_SPEED));
		}
	}
}
