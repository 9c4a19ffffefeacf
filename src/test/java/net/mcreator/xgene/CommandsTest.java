/*
 * Checks the /xgene command tree through the text each command sends back; TestHost.reply gives
 * the answer line. When a number argument is out of range, the error is read from the line before
 * last in shown. The tests cover operator forms that change mutation, energy, colour,
 * classification and character data; the forms still open to a player at permission level 0; and a
 * Phase Touch invite passed to a second player, Alex, through a chat click event and commands run
 * as Alex.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.PhasingPowers;
import net.mcreator.xgene.mutation.TrainingManual;
import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The /xgene commands typed by an operator and by a player without permission. */
class CommandsTest {
	@TempDir
	Path run;

	@Test
	void mutationCommandsChangeThePlayersData() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev telekinesis");
			assertEquals("Dev | Set Telekinesis to level 4", game.reply("/xgene level Dev telekinesis 4"));
			assertEquals("Dev | Telekinesis now has 700 XP", game.reply("/xgene xp Dev telekinesis 50"));
			assertEquals("Dev | Set mutation energy to 40", game.reply("/xgene energy Dev 40"));
			assertEquals("Dev | Set energycolour to #FF3399", game.reply("/xgene energycolour set Dev ff3399"));
			// The pattern lets the tier word and the level cap vary, but fixes the energy, colour,
			// selected mutation, level and XP set above.
			assertTrue(game.reply("/xgene status").matches("Dev \\| X-Gene present \\| Energy 40/100 \\| Energycolour #FF3399 \\| Selected Telekinesis \\| Telekinesis \\[\\w+] Lv\\. 4/\\d+ \\(700 XP\\)"), game.lastShown());
			assertEquals("Unknown mutation.", game.reply("/xgene level Dev nosuch 3"));
			assertEquals("The player does not own that mutation.", game.reply("/xgene remove Dev claws"));
			assertEquals("Use a six-digit hex colour, such as #FF3399 or FF3399.", game.reply("/xgene energycolour set Dev #12345"));
			// The -1 is refused before the command runs, and the error text is the second-to-last
			// line shown.
			game.host.command("/xgene xp Dev telekinesis -1");
			assertEquals("Integer must not be less than 0, found -1", game.shown.get(game.shown.size() - 2));
			// reset keeps the colour and turns the gene off; roll turns it on with a new set.
			assertEquals("Dev | Cleared X-Gene data", game.reply("/xgene reset Dev"));
			assertEquals("Dev | X-Gene absent | Energy 100/100 | Energycolour #FF3399 | Selected none | No mutations", game.reply("/xgene status"));
			// replaceAll reduces the reply to its single digit, the number of mutations rolled.
			// Each mutation in the status line has one "Lv.", so splitting on it gives that number
			// plus one pieces.
			int rolled = Integer.parseInt(game.reply("/xgene roll Dev").replaceAll("Dev \\| Rolled (\\d) unique mutations", "$1"));
			assertEquals(rolled, game.reply("/xgene status").split("Lv\\.").length - 1);
		}
	}

	@Test
	void playerWithoutPermissionRunsOnlyTheOpenForms() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev claws");
			// Permission level 0 removes Dev's operator rights for the rest of the test.
			game.host.player.setPermissionLevel(0);
			assertTrue(game.reply("/xgene status").startsWith("Dev | X-Gene present |"), game.lastShown());
			assertTrue(game.reply("/xgene classification get").startsWith("Dev | Claws: "), game.lastShown());
			assertEquals("Telepathic messages disabled.", game.reply("/xgene telepathy receive false"));
			game.host.tick(1);
			// The setting reaches the client's synced variables only after a tick.
			assertFalse(XgeneModVariables.get(game.host.localPlayer).xgenePsychicMessages);
			assertEquals("You are not in a shared phase.", game.reply("/xgene phaseleave"));
			// Each of these operator forms must fail with the same argument error. The status
			// check after the loop then shows that the grant did not go through.
			for (String admin : List.of("/xgene grant Dev telekinesis", "/xgene status Dev", "/xgene classification set Dev claws omega", "/xgene stats info Dev")) {
				game.host.command(admin);
				assertEquals("Incorrect argument for command", game.shown.get(game.shown.size() - 2), admin);
			}
			assertFalse(game.reply("/xgene status").contains("Telekinesis"), game.lastShown());
		}
	}

	@Test
	void classificationSetIsShownByGet() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev telekinesis");
			assertEquals("Dev | Telekinesis: Omega | Mastery 1/100", game.reply("/xgene classification set Dev telekinesis omega"));
			assertEquals("Dev | Telekinesis: Omega | Mastery 1/100", game.reply("/xgene classification get Dev telekinesis"));
			assertEquals("Unknown classification. Use epsilon, delta, gamma, beta, alpha, or omega.", game.reply("/xgene classification set Dev telekinesis zeta"));
			assertEquals("The player does not own that mutation.", game.reply("/xgene classification reroll Dev claws"));
		}
	}

	@Test
	void characterCommandsChangeStatsAndInventory() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			assertEquals("Available points: 5", game.reply("/xgene stats grantpoints Dev 5"));
			assertTrue(game.reply("/xgene stats info Dev").startsWith("Character 1 | 0/148 EXP | Points 5 | health 0/100"), game.lastShown());
			assertEquals("Training manuals delivered.", game.reply("/xgene book give Dev 2"));
			ItemStack books = game.host.player.getInventory().getItem(0);
			assertTrue(books.is(TrainingManual.ITEM.get()) && books.getCount() == 2, books.toString());
			assertEquals("Energy color: #12abef", game.reply("/xgene color set Dev #12abef"));
			assertEquals("#12ABEF", game.reply("/xgene color get Dev"));
			// 501 is rejected as above the configured character level cap.
			assertEquals("Level exceeds the configured character cap.", game.reply("/xgene level set Dev 501"));
			game.host.command("/xgene book give Dev 641");
			// 640 is the largest count accepted, so 641 is refused by the argument itself.
			assertEquals("Integer must not be more than 640, found 641", game.shown.get(game.shown.size() - 2));
		}
	}

	@Test
	void phaseTouchInviteIsAcceptedAndLeftByAnotherPlayer() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			// Alex stands two blocks ahead, where Dev is facing, so Phase Touch with G targets
			// him.
			alex.setPos(0.5, 64.0, 2.0);
			game.host.command("/xgene grant Dev phasing");
			game.host.command("/xgene level Dev phasing 3");
			game.host.tick(1);
			// Level 3 must reach Dev's client before the keys are pressed.
			assertEquals(3.0, XgeneModVariables.get(game.host.localPlayer).xgene_phasing_level);
			game.host.key("Z"); // Intangibility
			game.host.tick(3);
			game.host.key("G"); // Phase Touch, at Alex in front of Dev
			game.host.tick(3);
			Component invite = alex.receivedMessages.get(alex.receivedMessages.size() - 1).text();
			assertEquals("Dev invited you to Phase Touch. [Accept]", invite.getString());
			// The [Accept] link is the invite's first sibling component, and its click event holds
			// the accept command.
			ClickEvent accept = invite.getSiblings().get(0).getStyle().getClickEvent();
			// An unknown invitation id is refused with its own message, and Alex is not phased by
			// it.
			alex.server.getCommands().performPrefixedCommand(alex.createCommandSourceStack(), "/xgene phaseaccept nosuch");
			assertEquals("That Phase Touch invitation is no longer available.", alex.receivedMessages.get(alex.receivedMessages.size() - 1).text().getString());
			// Running the click event's value as Alex does what clicking [Accept] would.
			alex.server.getCommands().performPrefixedCommand(alex.createCommandSourceStack(), accept.getValue());
			assertTrue(PhasingPowers.phased(alex));
			alex.server.getCommands().performPrefixedCommand(alex.createCommandSourceStack(), "/xgene phaseleave");
			assertFalse(PhasingPowers.phased(alex));
			// Dev stays phased after Alex leaves the shared phase.
			assertTrue(PhasingPowers.phased(game.host.player));
		}
	}
}
