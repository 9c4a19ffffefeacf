/*
 * Checks the Magnetism techniques by binding each one to a loadout slot, pressing or holding that
 * slot's key, and then looking at the action bar, the entities and the blocks. The start helpers
 * give Dev Magnetism at a chosen level with the Omega classification. bind(loadout, slot, id) uses
 * indexes that count from 0, so (0, 1) is X on the first loadout. The press helper sets energy
 * back to 100 before each press, so a failure can only come from metal mass, cooldown, targets or
 * locks. One test reopens the same world directory to show that drained soil stays drained after a
 * restart.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;

/** Magnetism cast by loadout keys (Z X C V G B N M are slots 0-7), checked in the world. */
class MagnetismTest {
	/**
	 * The trace-extraction test reopens this same directory with new TestHost(run), so what it
	 * saved is still there.
	 */
	@TempDir
	Path run;

	/** Dev with Magnetism at the level, Omega, and nothing metal around. */
	private TestHost start(int level, String characterConfig) {
		// The order matters: the grant comes first, and the classification and level are set on
		// the granted mutation; the tick applies them before the test acts.
		TestHost game = TestHost.start(run, NO_ROLL, characterConfig);
		game.host.command("/xgene grant Dev magnetism");
		game.host.command("/xgene classification set Dev magnetism omega");
		game.host.command("/xgene level Dev magnetism " + level);
		game.host.tick(1);
		return game;
	}

	private TestHost start(int level) {
		// An empty character config adds no settings beyond the host's defaults.
		return start(level, "");
	}

	private static ServerLevel level(TestHost game) {
		return game.host.player.serverLevel();
	}

	@SuppressWarnings("unchecked")
	private static <T extends LivingEntity> T summon(TestHost game, String type, String at) {
		// The cast is unchecked, so the caller picks T; assigning a cow to a Zombie variable would
		// throw a ClassCastException at the call site.
		return (T) game.summon("/summon minecraft:" + type + " " + at);
	}

	private static Zombie armoured(Zombie zombie) {
		// An iron chestplate gives the zombie metal, which repulsion and Iron Grasp act on while
		// they leave a plain zombie alone; the same zombie is returned so calls can be chained.
		zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
		return zombie;
	}

	/** Presses the key with full energy. */
	private static void press(TestHost game, String key) {
		// Refilling to 100 first keeps the energy gate from deciding any press in these tests.
		game.host.command("/xgene energy Dev 100");
		game.press(key);
	}

	private static int ingots(ServerPlayer player) {
		// Counts iron ingots in every inventory slot, stacks included; for example, 3 given minus
		// the 2 the railgun takes leaves 1.
		int count = 0;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
			if (player.getInventory().getItem(slot).is(Items.IRON_INGOT)) count += player.getInventory().getItem(slot).getCount();
		return count;
	}

	@Test
	void metalMassComesFromNearbyDropsThenInventoryThenMetalBlocks() {
		try (TestHost game = start(10)) {
			game.bind(0, 1, "magnetism:METAL");
			press(game, "X");
			// With no drop, ingot, metal block or soil nearby, the first press fails for lack of
			// mass and names every way of getting it.
			assertEquals("[action bar] Metal Rod needs 1.00 metal mass. Carry metal, approach a metal source, or stand near unexhausted soil/sand.", game.lastShown());
			Zombie zombie = summon(game, "zombie", "~ ~ ~6");
			game.host.command("/give Dev minecraft:iron_ingot 1");
			// The drop lies a few blocks from Dev, and the ingot and the iron block are added too,
			// so the casts show which source is used first.
			ItemEntity drop = new ItemEntity(level(game), 2.5, 64, 2.5, new ItemStack(Items.IRON_INGOT));
			level(game).addFreshEntity(drop);
			level(game).setBlockAndUpdate(new BlockPos(-2, 64, 1), Blocks.IRON_BLOCK.defaultBlockState());
			game.host.tick(20);
			press(game, "X");
			assertEquals("[action bar] Metal Rod cast.", game.lastShown());
			game.host.tick(10);
			// After one cast the drop is gone while the inventory still has its ingot, so nearby
			// drops are used before the inventory.
			assertTrue(drop.isRemoved() && ingots(game.host.player) == 1 && zombie.getHealth() < 20, drop.isRemoved() + " " + ingots(game.host.player) + " " + zombie.getHealth());
			game.host.tick(40);
			press(game, "X");
			// The second rod takes the inventory ingot, so only the iron block is left as a
			// source.
			assertEquals(0, ingots(game.host.player));
			// The iron block gives 9 mass and stays (no destructive extraction): the rest is stored for the next rods.
			for (int cast = 0; cast < 2; cast++) {
				game.host.tick(40);
				press(game, "X");
				assertEquals("[action bar] Metal Rod cast.", game.lastShown());
			}
			assertEquals(Blocks.IRON_BLOCK, level(game).getBlockState(new BlockPos(-2, 64, 1)).getBlock());
		}
	}

	@Test
	void traceExtractionChargesIsInterruptedByDamageAndDrainsTheSoilForGood() {
		try (TestHost game = start(10)) {
			game.bind(0, 1, "magnetism:METAL");
			for (int x = -1; x <= 1; x++)
				for (int z = -1; z <= 1; z++) level(game).setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.DIRT.defaultBlockState());
			Zombie zombie = summon(game, "zombie", "~ ~ ~6");
			press(game, "X");
			assertEquals("[action bar] Extracting trace metal: 1.5 seconds. Moving away or taking damage interrupts it.", game.lastShown());
			// Poison deals damage within the next 20 ticks, before the 1.5-second extraction can
			// finish, and so it cuts the extraction short.
			game.host.command("/effect give Dev minecraft:poison 1 1");
			game.host.tick(20);
			assertEquals("[action bar] Trace extraction interrupted. No material was consumed.", game.lastShown());
			press(game, "X");
			// Thirty ticks is the full 1.5 seconds, so this second attempt completes and the rod
			// is cast.
			game.host.tick(30);
			assertEquals("[action bar] Metal Rod cast.", game.lastShown());
			game.host.tick(10);
			assertTrue(zombie.getHealth() < 20);
		}
		// The drained soil is recorded in the level's saved data, so it stays drained after a restart.
		try (TestHost game = new TestHost(run)) {
			// The reopened host keeps Dev's mutation and binding, so this press fails only because
			// the soil under him was drained before the restart.
			game.host.tick(40);
			press(game, "X");
			assertTrue(game.lastShown().startsWith("[action bar] Metal Rod needs 1.00 metal mass."), game.lastShown());
		}
	}

	@Test
	void repulsionPushesOnlyTheZombieInIronArmour() {
		try (TestHost game = start(10)) {
			game.bind(0, 1, "magnetism:REPEL");
			Zombie plain = summon(game, "zombie", "~ ~ ~-4");
			press(game, "X");
			// Only the plain zombie is present, at z −4, and its velocity stays exactly zero after
			// the push.
			assertEquals(0.0, plain.getDeltaMovement().lengthSqr());
			Zombie iron = armoured(summon(game, "zombie", "~ ~ ~4"));
			game.host.tick(20);
			press(game, "X");
			// The armoured zombie at z +4 is thrown outward along +z faster than 0.5 blocks a
			// tick, while the plain one still does not move.
			assertTrue(iron.getDeltaMovement().z > 0.5 && plain.getDeltaMovement().lengthSqr() == 0.0, iron.getDeltaMovement().toString());
		}
	}

	@Test
	void magneticFieldTogglesFlightKeepsOutBlowsAndItemsAndDrainsEnergy() {
		// No dodging, so only the field can stop the zombie's blow.
		try (TestHost game = start(10, "[combat]\nmaximumDodgeChance = 0.0\n")) {
			game.bind(0, 0, "magnetism:MAGNETIC_FIELD_TOGGLE");
			// The zombie starts about 1.4 blocks from Dev and the ingot about 2.5, both inside the
			// 3 blocks the field must clear.
			Zombie zombie = summon(game, "zombie", "~1 ~ ~1");
			ItemEntity ingot = new ItemEntity(level(game), 0.5, 64, 3, new ItemStack(Items.IRON_INGOT));
			level(game).addFreshEntity(ingot);
			press(game, "Z");
			assertEquals("[action bar] Magnetic Field active", game.lastShown());
			game.host.tick(40);
			assertTrue(game.host.player.getAbilities().mayfly);
			// After two seconds both the zombie and the ingot have been pushed past 3 blocks, and
			// the ingot was not picked up.
			assertTrue(zombie.distanceTo(game.host.player) > 3 && ingot.distanceTo(game.host.player) > 3 && ingots(game.host.player) == 0, zombie.position() + " " + ingot.position() + " " + game.host.player.position());
			assertFalse(zombie.doHurtTarget(game.host.player));
			assertEquals(20.0F, game.host.player.getHealth());
			game.host.command("/xgene status");
			// The upkeep at mastery 10 is 8 energy a second, and energy does not regenerate meanwhile.
			assertTrue(game.lastShown().contains("Energy 84/100"), game.lastShown());
			press(game, "Z");
			assertEquals("[action bar] Magnetic Field inactive", game.lastShown());
			assertFalse(game.host.player.getAbilities().mayfly);
		}
	}

	@Test
	void scanPerceptionAndTheSenseDisplaySwitch() {
		try (TestHost game = start(20)) {
			game.bind(0, 2, "magnetism:MAG_SENSING_PULSE");
			summon(game, "zombie", "~ ~ ~5");
			press(game, "C");
			// With a single zombie summoned, the scan reports 1 field.
			assertEquals("[action bar] Magnetic Scan picked up 1 nearby fields.", game.lastShown());
			// Electromagnetic Perception warns of an arrow flying in from behind, unless the menu switched the sense display off.
			switchSenseDisplay(game, "On");
			assertFalse(arrowFromBehind(game).contains("Metal threat: behind"));
			switchSenseDisplay(game, "Off");
			assertTrue(arrowFromBehind(game).contains("Metal threat: behind"), game.host.minecraft.gui.drawnText.toString());
		}
	}

	/**
	 * The argument is the label the button shows before the click; the click flips the setting, so
	 * afterwards the menu must show the other value, and clicking "On" turns the display off.
	 */
	private static void switchSenseDisplay(TestHost game, String shown) {
		game.host.key("R");
		game.host.tick(1);
		game.host.click("Passives");
		// click returns true only when a button with that exact label was found, so a renamed
		// button fails here.
		assertTrue(game.host.click("Sense display: " + shown));
		game.host.tick(2);
		assertTrue(game.host.screen().contains("[Sense display: " + (shown.equals("On") ? "Off" : "On") + "]"), game.host.screen());
		game.host.key("ESCAPE");
	}

	/** What the HUD draws 20 ticks after an arrow is loosed at Dev's back. */
	private static java.util.List<String> arrowFromBehind(TestHost game) {
		// The arrow starts 6 blocks behind Dev at z −5.5 and flies along +z toward his back at 0.6
		// blocks a tick.
		Arrow arrow = new Arrow(EntityType.ARROW, level(game));
		arrow.setPos(0.5, 65, -5.5);
		arrow.setDeltaMovement(0, 0.05, 0.6);
		level(game).addFreshEntity(arrow);
		game.host.tick(20);
		// The arrow is removed after 20 ticks so it cannot hit Dev or stay around for a later
		// check.
		arrow.discard();
		return game.host.minecraft.gui.drawnText;
	}

	@Test
	void ironGraspHoldsTheArmouredZombieUntilReleasedAndRailgunUsesTwoMass() {
		try (TestHost game = start(20)) {
			game.bind(0, 2, "magnetism:MAG_RAILGUN");
			game.bind(0, 7, "magnetism:MAG_IRON_GRASP");
			game.host.command("/give Dev minecraft:iron_ingot 3");
			Zombie zombie = armoured(summon(game, "zombie", "~ ~ ~6"));
			// The energy is set by hand here because holding a key does not go through the press
			// helper.
			game.host.command("/xgene energy Dev 100");
			game.host.hold("M");
			game.host.tick(30);
			assertEquals("[action bar] Iron Grasp cast.", game.lastShown());
			// Thirty ticks of holding are enough to lift the armoured zombie with Levitation and
			// pull it from 6 blocks to under 5.5.
			assertTrue(zombie.hasEffect(MobEffects.LEVITATION) && zombie.distanceTo(game.host.player) < 5.5, zombie.position().toString());
			game.host.release("M");
			game.host.tick(20);
			// Once M is released, the zombie loses Levitation within 20 ticks, so the hold is what
			// keeps the grasp going.
			assertFalse(zombie.hasEffect(MobEffects.LEVITATION));
			press(game, "M");
			assertEquals("[action bar] Iron Grasp is on cooldown.", game.lastShown());
			press(game, "C");
			assertEquals("[action bar] Railgun fired using 2.0 metal mass.", game.lastShown());
			// Worked number: 3 ingots less the railgun's 2 metal mass leaves 1 ingot.
			assertTrue(zombie.getHealth() < 20 && ingots(game.host.player) == 1, "health " + zombie.getHealth());
		}
	}

	@Test
	void ironGraspThatOnlyPullsADroppedShieldStartsItsCooldown() {
		try (TestHost game = start(20)) {
			game.bind(0, 7, "magnetism:MAG_IRON_GRASP");
			game.host.command("/give Dev minecraft:iron_ingot 3");
			// The pitch of 20 points Dev at the ground toward the shield lying 4 blocks ahead, so
			// there is no living target, only the shield.
			game.host.command("/tp Dev 0.5 64 0.5 0 20");
			level(game).addFreshEntity(new ItemEntity(level(game), 0.5, 64, 4.5, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("xgene", "vibranium_shield")))));
			press(game, "M");
			assertEquals("[action bar] Iron Grasp cast.", game.lastShown());
			press(game, "M");
			// The cooldown starts even though the grasp only pulled an item.
			assertEquals("[action bar] Iron Grasp is on cooldown.", game.lastShown());
		}
	}

	@Test
	void empDisablesACoreHolderAndACoreDispenserForItsDuration() {
		try (TestHost game = start(35)) {
			game.bind(0, 1, "magnetism:MAG_EMP");
			Zombie zombie = summon(game, "zombie", "-1.5 64 4.5");
			// Bob joins with permission level 0 and stands behind the zombie, holding a concussive
			// core.
			ServerPlayer bob = game.host.join("Bob", 0);
			bob.moveTo(new net.minecraft.world.phys.Vec3(-1.5, 64, 6));
			bob.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("xgene", "concussive_core"))));
			BlockPos machine = new BlockPos(3, 64, 4);
			level(game).setBlockAndUpdate(machine, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.WEST));
			((DispenserBlockEntity) level(game).getBlockEntity(machine)).setItem(0, bob.getMainHandItem().copy());
			press(game, "X");
			// The two compatible systems are Bob's held core and the core in the dispenser.
			assertEquals("[action bar] EMP Pulse: 2 compatible system(s), 0 opposing section(s) disrupted.", game.lastShown());
			bob.attack(zombie);
			level(game).setBlockAndUpdate(machine.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
			game.host.tick(40);
			// Forty ticks after Bob's attack and the redstone power, the zombie is still at full
			// health, so neither core did any harm while disrupted.
			assertEquals(20.0F, zombie.getHealth());
			// Four seconds later the dispenser works again: powered anew, it fires its beam at the zombie.
			game.host.tick(40);
			level(game).setBlockAndUpdate(machine.above(), Blocks.AIR.defaultBlockState());
			// The redstone block has been in place since the EMP, so it is swapped out and back to
			// power the dispenser freshly once the EMP has worn off.
			level(game).setBlockAndUpdate(machine.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
			game.host.tick(10);
			assertTrue(zombie.getHealth() < 20);
		}
	}

	@Test
	void zonesKeepToTheAreaLimitCataclysmBreaksOnDamageAndOmegaTechniquesNeedOmega() {
		try (TestHost game = start(100)) {
			game.bind(0, 0, "magnetism:MAG_DOMINION");
			game.bind(0, 1, "magnetism:MAG_MAELSTROM");
			game.bind(0, 2, "magnetism:MAG_POLAR_REVERSAL");
			game.bind(0, 3, "magnetism:MAG_CATACLYSM");
			game.bind(0, 4, "magnetism:MAG_LOCKDOWN");
			press(game, "Z");
			// Dominion and Maelstrom are both cast here; the Maelstrom message confirms that the
			// second one went through.
			press(game, "X");
			assertEquals("[action bar] Magnetic Maelstrom cast.", game.lastShown());
			press(game, "C");
			// With two zones active, Polar Reversal is refused by the area-effect limit.
			assertEquals("[action bar] Your magnetic area-effect limit is reached.", game.lastShown());
			// The 240-tick wait lets the earlier zones and casts run out before the charged
			// Cataclysm.
			game.host.tick(240);
			game.host.command("/xgene energy Dev 100");
			game.host.hold("V");
			game.host.tick(20);
			assertTrue(game.lastShown().startsWith("[action bar] Geomagnetic Cataclysm charging"), game.lastShown());
			game.host.command("/effect give Dev minecraft:poison 1 1");
			game.host.tick(20);
			// Poison damage taken while V is still held stops the Cataclysm during its charge.
			assertEquals("[action bar] Geomagnetic Cataclysm interrupted during charging.", game.lastShown());
			game.host.release("V");
			press(game, "G");
			// Lockdown resolves with nothing in range, so it reports zeros but still counts as
			// cast.
			assertEquals("[action bar] Electromagnetic Lockdown: 0 compatible system(s), 0 opposing section(s) disrupted.", game.lastShown());
			game.host.command("/xgene classification set Dev magnetism alpha");
			press(game, "G");
			// After the downgrade to Alpha, the same key reports Lockdown as locked, so the Omega
			// techniques depend on the classification.
			assertEquals("[action bar] Electromagnetic Lockdown is locked or its mutation is unavailable.", game.lastShown());
		}
	}

	@Test
	void hemicInterferenceStrikesACowButNotTheUndeadOrGolems() {
		// Turning off mastery scaling keeps the strike at its base damage, so the cow's health can
		// be checked exactly.
		try (TestHost game = start(35, "[magnetism]\nscaleDamageWithMastery = false\n")) {
			game.bind(0, 0, "magnetism:MAG_HEMIC_INTERFERENCE");
			for (String immune : new String[] {"zombie", "iron_golem"}) {
				LivingEntity target = summon(game, immune, "~ ~ ~4");
				press(game, "Z");
				assertEquals("[action bar] Aim at a visible biological enemy; undead and mechanical entities are immune.", game.lastShown());
				assertEquals(target.getMaxHealth(), target.getHealth());
				// Each immune target is removed before the next one is summoned, so the aim never
				// finds the earlier one.
				target.discard();
			}
			// Unscaled by mastery (config), the 5 HP strike leaves the cow alive with Weakness and Slowness.
			LivingEntity cow = summon(game, "cow", "~ ~ ~4");
			press(game, "Z");
			assertEquals("[action bar] Hemic Interference cast.", game.lastShown());
			// Worked number: a cow's 10 maximum health less the 5 HP strike leaves exactly 5.
			assertTrue(cow.getHealth() == 5 && cow.hasEffect(MobEffects.WEAKNESS) && cow.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "health " + cow.getHealth());
		}
	}
}
