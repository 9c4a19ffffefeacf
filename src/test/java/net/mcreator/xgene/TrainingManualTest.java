/*
 * Drives a started test game through the Combat Training Manual: giving it by command, using it to
 * open the study screen, crafting it from book, paper and ink sac in the inventory grid, and
 * finding it in a dungeon chest. Each test starts a TestHost whose config text is a books section
 * built by start, so switches such as allowCombatTrainingBookCrafting, enableCombatTrainingBooks
 * and the simple_dungeon chance are set per run. The helpers craft and dungeonChest act through
 * the player's menus as a player would, and manuals counts what is left in the inventory
 * afterwards.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.TrainingManual;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** The Combat Training Manual: study mode, its recipe, chest loot and the switch that turns it all off. */
class TrainingManualTest {
	@TempDir
	Path run;

	/**
	 * Prefixes the given lines with the books section header, so an empty string starts that
	 * section with nothing set; NO_ROLL is passed through unchanged.
	 */
	private static TestHost start(Path dir, String books) {
		return TestHost.start(dir, NO_ROLL, "[books]\n" + books);
	}

	/**
	 * Sums stack counts rather than slots, so two manuals in one stack give 2; only the player's
	 * inventory container is scanned, not an item on the cursor.
	 */
	private static int manuals(ServerPlayer player) {
		int count = 0;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
			if (player.getInventory().getItem(slot).is(TrainingManual.ITEM.get())) count += player.getInventory().getItem(slot).getCount();
		return count;
	}

	@Test
	void studyRaisesADisciplineAndTakesOneManualWhileCancelKeepsIt() {
		try (TestHost game = start(run, "")) {
			// Two manuals, so one is still in hand after the first study and can reopen the screen
			// for the Cancel check.
			game.host.command("/xgene book give Dev 2");
			game.host.use();
			game.host.tick(2);
			assertTrue(game.lastShown().startsWith("[screen] Choose a Combat Discipline to Study:"), game.lastShown());
			assertTrue(game.host.click("Study (+1)"));
			game.host.tick(2);
			assertEquals("[screen] closed", game.lastShown());
			game.host.command("/xgene combat info Dev");
			// Only hand_to_hand reads 2 after the single study click; swordsmanship and archery
			// stay at 1.
			assertEquals("hand_to_hand 2/10 | swordsmanship 1/10 | archery 1/10", game.lastShown());
			assertEquals(1, manuals(game.host.player));
			// Cancel ends study mode: a late study request changes nothing.
			game.host.use();
			game.host.tick(2);
			assertTrue(game.host.click("Cancel"));
			game.host.tick(3);
			// Sends the study request straight over the network after Cancel; the unchanged info
			// line and manual count show the server ignored it.
			CharacterNetwork.send("study", 1, 0L);
			game.host.tick(2);
			game.host.command("/xgene combat info Dev");
			assertEquals("hand_to_hand 2/10 | swordsmanship 1/10 | archery 1/10", game.lastShown());
			assertEquals(1, manuals(game.host.player));
		}
	}

	/** Opens the inventory screen (E) and clicks book, paper and ink sac from the hotbar into its 2x2 crafting grid; returns the grid's result slot. */
	private static Slot craft(TestHost game) {
		// E opens the inventory screen; the tick lets the key take effect before the menu's slots
		// are read.
		game.host.key("E");
		game.host.tick(1);
		AbstractContainerMenu menu = game.host.player.inventoryMenu;
		for (Item item : new Item[] {Items.BOOK, Items.PAPER, Items.INK_SAC}) {
			// The source is any slot outside the grid holding the item, and the target is the
			// first empty grid slot, so the three items fill the grid in slot order; orElseThrow
			// fails the test if an item is missing or the grid is full.
			Slot from = menu.slots.stream().filter(slot -> slot.getItem().is(item) && !(slot.container instanceof CraftingContainer)).findFirst().orElseThrow();
			Slot to = menu.slots.stream().filter(slot -> slot.container instanceof CraftingContainer && !slot.hasItem()).findFirst().orElseThrow();
			// Two left clicks: pick up the whole stack, then put it down in the grid slot.
			assertTrue(game.host.clickSlot(from.index, 0, false) && game.host.clickSlot(to.index, 0, false));
		}
		// The first ResultSlot in the inventory menu is the grid's output.
		return menu.slots.stream().filter(slot -> slot instanceof ResultSlot).findFirst().orElseThrow();
	}

	@Test
	void theRecipeWorksOnlyWhenCraftingIsAllowed() {
		// Separate off and on directories, so the second host starts from fresh state with its own
		// config.
		try (TestHost game = start(run.resolve("off"), "")) {
			game.host.command("/give Dev book");
			game.host.command("/give Dev paper");
			game.host.command("/give Dev ink_sac");
			// Without the crafting switch the same three items produce nothing.
			assertFalse(craft(game).hasItem());
		}
		try (TestHost game = start(run.resolve("on"), "allowCombatTrainingBookCrafting = true\n")) {
			game.host.command("/give Dev book");
			game.host.command("/give Dev paper");
			game.host.command("/give Dev ink_sac");
			Slot result = craft(game);
			assertTrue(result.getItem().is(TrainingManual.ITEM.get()));
			// Taking the result puts the manual on the cursor and must use up all three
			// ingredients, leaving every grid slot empty.
			assertTrue(game.host.clickSlot(result.index, 0, false));
			assertTrue(game.host.player.inventoryMenu.getCarried().is(TrainingManual.ITEM.get()));
			assertTrue(game.host.player.inventoryMenu.slots.stream().noneMatch(slot -> slot.container instanceof CraftingContainer && slot.hasItem()));
		}
	}

	/** A dungeon chest in front of Dev's eyes (placed as a structure places it), opened with a right click: the manuals it holds. */
	private static long dungeonChest(TestHost game) {
		ServerPlayer player = game.host.player;
		// Two blocks along the look vector from the eyes, rounded to the block containing that
		// point.
		BlockPos pos = BlockPos.containing(player.getEyePosition().add(player.getLookAngle().scale(2)));
		player.level().setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
		((ChestBlockEntity) player.level().getBlockEntity(pos)).setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("minecraft:chests/simple_dungeon")), 0L);
		game.host.use();
		// Counts slots, not items, in the opened menu outside the player's inventory, so one stack
		// of several manuals counts as 1.
		return player.containerMenu.slots.stream().filter(slot -> !(slot.container instanceof net.minecraft.world.entity.player.Inventory) && slot.getItem().is(TrainingManual.ITEM.get())).count();
	}

	@Test
	void chestLootGetsTheManualAtItsChanceUnlessManualsAreOff() {
		// A chance of 1.0 for simple_dungeon makes the manual certain, so exactly one chest slot
		// holds it.
		try (TestHost game = start(run.resolve("on"), "simple_dungeon = 1.0\nallowCombatTrainingBookCrafting = true\n")) {
			assertEquals(1, dungeonChest(game));
		}
		// enableCombatTrainingBooks = false must override both the chest chance and the crafting
		// switch set in the same run.
		try (TestHost game = start(run.resolve("off"), "enableCombatTrainingBooks = false\nsimple_dungeon = 1.0\nallowCombatTrainingBookCrafting = true\n")) {
			assertEquals(0, dungeonChest(game));
			// The chest menu is closed first so craft works in the inventory menu.
			game.host.player.closeContainer();
			game.host.command("/give Dev book");
			game.host.command("/give Dev paper");
			game.host.command("/give Dev ink_sac");
			assertFalse(craft(game).hasItem());
			game.host.key("ESCAPE");
			// Changes Dev's facing so the use below is not aimed at the chest just placed.
			game.host.player.setYRot(180.0F);
			game.host.command("/xgene book give Dev 1");
			game.host.use();
			game.host.tick(2);
			// With manuals off, using one opens no study screen.
			assertFalse(game.lastShown().startsWith("[screen]"), game.lastShown());
		}
	}
}
