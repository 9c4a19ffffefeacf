/*
 * Checks the optic mutation and the concussive core in a running game. It covers beam damage
 * against armour with a damage value set through the host's config text, and the held Continuous
 * Beam chaining to a second mob. It also covers terrain cracking that obsidian resists and a
 * cancelled BreakEvent stops, and the camera shake and surges a worn visor suppresses. Dispensers
 * fire a five-second core beam or put a visor on Dev, and Dev's beam clashes with a core beam.
 * Helpers build each scene by commands and read back blocks, zombies in summon order, and the
 * camera.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Optic beams cast by loadout keys, and dispensers firing. */
class OpticTest {
	@TempDir
	Path run;

	private static List<Zombie> zombies(TestHost game) {
		ServerPlayer dev = game.host.player;
		// Copied into an ArrayList so it can be sorted in place; sorting by entity id, which grows
		// with each spawn, puts the first summoned zombie at index 0.
		List<Zombie> zombies = new java.util.ArrayList<>(dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)));
		zombies.sort(Comparator.comparingInt(Zombie::getId));
		return zombies;
	}

	@Test
	void opticBeamDealsTheConfiguredDamageAndTheHeldBeamChains() {
		// The config text sets masteredBurstDamage to 5.0 under [opticCombat]; the level-5 beam
		// must then hit for exactly that before armour.
		try (TestHost game = TestHost.start(run, NO_ROLL, "[opticCombat]\nmasteredBurstDamage = 5.0\n")) {
			game.host.command("/xgene grant Dev optic_blasts");
			game.host.command("/xgene level Dev optic_blasts 5");
			game.host.command("/summon minecraft:zombie ~ ~ ~5");
			game.host.command("/summon minecraft:zombie ~1.5 ~ ~5.5");
			game.host.tick(1);
			// The default loadout of a single gene: G fires Optic Beam, V holds Continuous Beam.
			game.host.key("G");
			game.host.tick(10);
			// Index 0 is the zombie summoned straight ahead and index 1 the one beside it.
			Zombie struck = zombies(game).get(0), beside = zombies(game).get(1);
			// 5 through a zombie's 2 armour points.
			assertEquals(20.0F - 5.0F * (1.0F - 0.4F / 25.0F), struck.getHealth(), 0.001F);
			// Exactly 20: the single Optic Beam touches only its target.
			assertEquals(20.0F, beside.getHealth());
			game.host.hold("V");
			game.host.tick(20);
			game.host.release("V");
			game.host.tick(3);
			assertTrue(beside.getHealth() < 20.0F, "the continuous beam chains to the zombie beside its target");
		}
	}

	@Test
	void opticBeamCracksTerrainUnlessImmuneOrTheBreakIsCancelled() {
		Consumer<BlockEvent.BreakEvent> protection = event -> {
			if (event.getLevel().getBlockState(event.getPos()).is(Blocks.SANDSTONE)) event.setCanceled(true);
		};
		// Registered on the NeoForge bus before the host starts, so it sees each break the beam
		// attempts and cancels any break of sandstone.
		NeoForge.EVENT_BUS.addListener(protection);
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev optic_blasts");
			BlockPos below = new BlockPos(0, 63, 0);
			// With nothing set, the ground below must end as dirt after the beam.
			assertEquals(Blocks.DIRT, castDown(game, null));
			// Stone cracks into cobblestone, obsidian is left as it is, and sandstone stays only
			// because the listener cancels its break.
			assertEquals(Blocks.COBBLESTONE, castDown(game, "stone"));
			assertEquals(Blocks.OBSIDIAN, castDown(game, "obsidian"));
			assertEquals(Blocks.SANDSTONE, castDown(game, "sandstone"));
			// Reads the block once more straight from the level to confirm the cancelled break
			// left sandstone in place.
			assertEquals(Blocks.SANDSTONE, game.host.player.serverLevel().getBlockState(below).getBlock());
		} finally {
			// Removed in finally because the bus is static and shared; otherwise the listener
			// would keep cancelling sandstone breaks in later tests.
			NeoForge.EVENT_BUS.unregister(protection);
		}
	}

	/** Looking straight down at the ground (the given block set there first), fires Optic Beam; the block then. */
	private static Block castDown(TestHost game, String block) {
		// /setblock replaces whatever the last cast left, so each call starts from the block asked
		// for.
		if (block != null) game.host.command("/setblock 0 63 0 minecraft:" + block);
		// Yaw 0 and pitch 90 look straight down from y 64 at the block at 0 63 0.
		game.host.command("/tp Dev 0.5 64 0.5 0 90");
		game.host.tick(1);
		game.host.key("G");
		// Seventy ticks let the beam finish before the block is read and before the next call
		// presses G again.
		game.host.tick(70);
		return game.host.player.serverLevel().getBlockState(new BlockPos(0, 63, 0)).getBlock();
	}

	@Test
	void visorStopsTheCameraShakeAndTheInvoluntarySurges() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev optic_blasts");
			game.host.tick(1);
			// Mastery 1: every cast shakes the view.
			game.host.key("G");
			game.host.tick(3);
			assertTrue(shaken(game), "the camera shakes");
			// Surges: a short beam now and then at mastery 1 (a 1 in 5 chance every 6 seconds).
			game.host.command("/summon minecraft:zombie ~ ~ ~3");
			Zombie zombie = zombies(game).get(0);
			// This allows up to 60 waits of 120 ticks (six seconds each) and stops at the first
			// hit. At 1 in 5 per window, the chance of no surge in all 60 is 0.8^60, about 1.5 in
			// a million.
			for (int i = 0; i < 60 && zombie.getHealth() == 20.0F; i++) game.host.tick(120);
			assertTrue(zombie.getHealth() < 20.0F, "a surge hits the zombie in front");
			game.host.command("/give Dev xgene:yellow_visor");
			// Uses the visor from the hand, which must put it in the head slot, as the next line
			// checks.
			game.host.use();
			assertEquals("xgene:yellow_visor", BuiltInRegistries.ITEM.getKey(dev.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
			// Moves the zombie to a fixed spot before the long wait.
			game.host.command("/tp " + zombie.getStringUUID() + " 0.5 64 3.5");
			float health = zombie.getHealth();
			// 2400 ticks is 20 six-second windows; without a visor the chance that none of them
			// surges is 0.8^20, about 1.2%, so unchanged health shows the visor working.
			game.host.tick(2400);
			assertEquals(health, zombie.getHealth(), "no surges with a visor on");
			game.host.key("G");
			// Checked on each of ten ticks after the cast, so a shake on any one of them fails the
			// test.
			for (int i = 0; i < 10; i++) {
				game.host.tick(1);
				assertFalse(shaken(game), "no shake with a visor on");
			}
			assertTrue(zombie.getHealth() < health, "the deliberate beam still fires");
		}
	}

	private static boolean shaken(TestHost game) {
		Camera camera = game.host.minecraft.gameRenderer.getMainCamera();
		// Exact float comparison: any difference between the client camera's yaw or pitch and the
		// local player's counts as a shake.
		return camera.getYRot() != game.host.localPlayer.getYRot() || camera.getXRot() != game.host.localPlayer.getXRot();
	}

	/** A dispenser (facing north, toward Dev) with the item in its first slot, set up by commands. */
	private static DispenserBlockEntity dispenser(TestHost game, BlockPos pos, String item) {
		String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
		// A dispenser placed by /setblock takes its default facing, north, which is why its shots
		// travel toward smaller z.
		game.host.command("/setblock " + at + " minecraft:dispenser");
		// container.0 is the dispenser's first slot.
		game.host.command("/item replace block " + at + " container.0 with " + item);
		return (DispenserBlockEntity) game.host.player.serverLevel().getBlockEntity(pos);
	}

	@Test
	void concussiveCoreDispenserFiresABeamForFiveSecondsAndKeepsTheCore() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			// Dev stands at x 4.5, off the line the dispenser at x 0 fires along; the golem at 0.5
			// 64 3.5 is on that line.
			game.host.command("/tp Dev 4.5 64 0.5");
			game.host.command("/summon minecraft:iron_golem 0.5 64 3.5");
			DispenserBlockEntity dispenser = dispenser(game, new BlockPos(0, 65, 8), "xgene:concussive_core");
			// The redstone block beside the dispenser powers it and sets off the shot.
			game.host.command("/setblock 1 65 8 minecraft:redstone_block");
			game.host.tick(20);
			LivingEntity golem = game.host.player.serverLevel().getEntitiesOfClass(IronGolem.class, game.host.player.getBoundingBox().inflate(16)).get(0);
			float health = golem.getHealth();
			// An iron golem starts at 100 health.
			assertTrue(health < 100.0F, "the beam hits the golem in its path");
			// At 95 ticks after powering, the beam is still inside its 100 ticks, so health keeps
			// falling; by 115 it has ended, and the 40 ticks after that must bring no change.
			game.host.tick(75);
			assertTrue(golem.getHealth() < health, "and keeps firing");
			game.host.tick(20);
			health = golem.getHealth();
			game.host.tick(40);
			assertEquals(health, golem.getHealth(), "the beam ends after 100 ticks");
			// Firing does not use the core up: it stays in slot 0.
			assertEquals("xgene:concussive_core", BuiltInRegistries.ITEM.getKey(dispenser.getItem(0).getItem()).toString());
		}
	}

	@Test
	void opticBeamClashesWithACoreBeamAndDispensersPutVisorsOn() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev optic_blasts");
			game.host.command("/xgene level Dev optic_blasts 5");
			dispenser(game, new BlockPos(0, 65, 8), "xgene:concussive_core");
			game.host.tick(1);
			game.host.command("/setblock 1 65 8 minecraft:redstone_block");
			game.host.tick(4);
			// Dev's beam meets the core's head on: neither lands while each side pays (Dev 5 energy a second).
			game.host.key("G");
			game.host.tick(3);
			// Energy is read 3 ticks into the clash; over the next 60 ticks (3 seconds) at 5 a
			// second Dev pays 15, and the test asks for at least 10.
			int energy = MutationData.of(dev).energy();
			game.host.tick(60);
			// Full health: the core's beam never got through to Dev.
			assertEquals(20.0F, dev.getHealth());
			assertTrue(energy - MutationData.of(dev).energy() >= 10, energy + " -> " + MutationData.of(dev).energy());
			// A visor in a dispenser in front of Dev goes onto Dev's head.
			game.host.command("/tp Dev 3.5 64 1.5");
			dispenser(game, new BlockPos(3, 64, 2), "xgene:silver_visor");
			// Powering it makes the dispenser put the visor on the player in front, as vanilla
			// dispensers do with wearable items.
			game.host.command("/setblock 4 64 2 minecraft:redstone_block");
			game.host.tick(5);
			assertEquals("xgene:silver_visor", BuiltInRegistries.ITEM.getKey(dev.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
		}
	}
}
