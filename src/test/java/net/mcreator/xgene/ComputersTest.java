/*
 * Drives a headless game as the player Dev and checks three things: the computer item opens the
 * Mutation Manager, both from the hand and once placed as a block; the creative computer opens the
 * Cheats screen only for an operator; and the xgene creative tab is in the right order. Each test
 * starts a fresh host with NO_ROLL in the temporary directory and closes it through
 * try-with-resources. Screen and action-bar text is read back through lastShown().
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.XGeneCreativeTab;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;

/** The computers open the Mutation menu or (operators only) the Cheat screen; the xgene creative tab. */
class ComputersTest {
	/**
	 * JUnit fills this per test, so each test's world starts in its own empty directory.
	 */
	@TempDir
	Path run;

	@Test
	void theComputerItemAndItsBlockOpenTheMutationMenu() {
		// A null third argument starts the host without any extra character config.
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/give Dev xgene:computer");
			game.host.use();
			// One tick lets the use reach the server and the screen open before lastShown() is
			// read.
			game.host.tick(1);
			assertTrue(game.lastShown().startsWith("[screen] X-Gene - Mutation Manager:"), game.lastShown());
			// The menu is closed first; otherwise the next use would go to the open screen rather
			// than the world.
			game.host.key("ESCAPE");
			// Used on the floor it is placed; used by hand, the desk opens the menu.
			game.host.command("/tp Dev 0.5 64 0.5 0 60");
			// With pitch 60 from (0.5, 64, 0.5), the click lands on the floor just ahead, so the
			// desk goes to (0, 64, 1).
			game.host.use();
			assertEquals("xgene:computer", BuiltInRegistries.BLOCK.getKey(game.host.player.level().getBlockState(new BlockPos(0, 64, 1)).getBlock()).toString());
			// An empty main hand shows that placing used up the single item given.
			assertTrue(game.host.player.getMainHandItem().isEmpty());
			// The shallower pitch of 48 aims at the placed desk rather than the floor, so the
			// empty-hand use reaches the block.
			game.host.command("/tp Dev 0.5 64 0.5 0 48");
			game.host.use();
			game.host.tick(1);
			assertTrue(game.lastShown().startsWith("[screen] X-Gene - Mutation Manager:"), game.lastShown());
		}
	}

	@Test
	void theCreativeComputerNeedsAnOperator() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/give Dev xgene:creative_computer");
			game.host.use();
			game.host.tick(1);
			assertTrue(game.lastShown().startsWith("[screen] Cheats:"), game.lastShown());
			game.host.key("ESCAPE");
			// Level 0 takes away operator rights; the tick lets the change settle before the next
			// use.
			game.host.player.setPermissionLevel(0);
			game.host.tick(1);
			game.host.use();
			game.host.tick(1);
			assertEquals("[action bar] The creative computer needs operator permission.", game.lastShown());
		}
	}

	@Test
	void theCreativeTabListsTheLogoThenEveryItem() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			// These are the stacks the loader gathered for the mod's tab, looked up by the tab's
			// registry key.
			List<String> tab = ids(Loader.tabContents().get(XGeneCreativeTab.TAB.getKey()));
			// Every registered item in the xgene namespace, sorted as plain strings, is the order
			// the tab must follow after the logo.
			List<String> items = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("xgene")).map(Object::toString).sorted().toList();
			assertEquals("xgene:xmen_logo", tab.get(0));
			// The comparison is an exact list equality, so a missing, repeated or out-of-order
			// item fails it.
			assertEquals(items.stream().filter(id -> !id.equals("xgene:xmen_logo")).toList(), tab.subList(1, tab.size()));
			// What the code puts in the vanilla Combat tab is there as well.
			List<String> combat = ids(Loader.tabContents().get(CreativeModeTabs.COMBAT));
			assertTrue(combat.containsAll(List.of("xgene:storm_white_cape", "xgene:xmensuit5_boots", "xgene:dense_helmet", "xgene:adamantium_staff")), combat.toString());
			// Every xgene item that the Combat tab shows must also be in the mod's own tab.
			assertTrue(tab.containsAll(combat.stream().filter(id -> id.startsWith("xgene:")).toList()));
		}
	}

	/**
	 * Each stack is mapped to its item's registry id, keeping the order of the stacks.
	 */
	private static List<String> ids(List<ItemStack> stacks) {
		return stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
	}
}
