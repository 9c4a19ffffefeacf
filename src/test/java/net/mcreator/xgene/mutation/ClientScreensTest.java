/*
 * Drives the mod's client screens, HUD and key bindings through TestHost's simulated key presses
 * and button clicks, then reads the outcome from server-side data such as MutationData,
 * CharacterData and MutationLoadouts, from recorded screen and action-bar lines, or from config
 * files in the run directory. click asserts the label exists and then ticks three times, so the
 * request it sends is handled before the next check. Tests cover the mutation menu's pages and
 * loadouts, character points and the manual's study mode, the cheat computer's permission check,
 * eye and flight customization, telepathic messages, HUD toggles, and the move of old key
 * defaults.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;

/** The screens, HUD keys and key options as a player uses them, checked on the server's side. */
class ClientScreensTest {
	@TempDir
	Path run;

	/**
	 * The failure message shows the whole screen; three ticks let the click's request reach the
	 * server and any reply come back.
	 */
	private static void click(TestHost game, String label) {
		assertTrue(game.host.click(label), () -> "no [" + label + "] on " + game.host.screen());
		game.host.tick(3);
	}

	private static String screen(TestHost game) {
		return game.host.screen();
	}

	@Test
	void mutationMenuBindsClearsAndPicksLoadoutsLanesAndSenseDisplay() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			MutationData data = MutationData.of(game.host.player);
			for (String gene : java.util.List.of("claws", "magnetism", "regeneration", "speed", "teleportation", "invisibility", "telepathy", "tough"))
				game.host.command("/xgene grant Dev " + gene);
			game.press("R");
			// Seven genes to a page: Tough is on the second.
			assertFalse(screen(game).contains("[Tough]"), screen(game));
			click(game, ">");
			assertTrue(screen(game).contains("[Tough]"), screen(game));
			click(game, "<");
			click(game, "Claws");
			click(game, "Loadouts");
			// A power, then a key: X casts it once the menu is closed.
			click(game, "Claw Manifestation");
			click(game, "X");
			// X is slot 1 of the active loadout, so the ability chosen before clicking X lands
			// there.
			assertEquals(Ability.CLAW_TOGGLE, MutationLoadouts.slot(data, 1).ability());
			game.press("ESCAPE");
			game.press("X");
			assertEquals("[action bar] Claw Manifestation active", game.lastShown());
			game.press("R");
			click(game, "Loadouts");
			click(game, "Clear key");
			click(game, "X");
			// Clear key followed by X removes that binding, so the slot reads null.
			assertNull(MutationLoadouts.slot(data, 1));
			click(game, "Loadout 2");
			// Loadouts are counted from 0, so clicking Loadout 2 makes index 1 active.
			assertEquals(1, MutationLoadouts.active(data));
			click(game, "Left: LMR");
			// After the Left: LMR click, clawLayout(true) must no longer be 7.
			assertNotEquals(7, data.clawLayout(true));
			click(game, "Magnetism");
			click(game, "Passives");
			click(game, "Metal Sense");
			// The button's label carries the current state, so it is read first; the click must
			// flip it.
			boolean sense = data.magneticSense();
			click(game, "Sense display: " + (sense ? "On" : "Off"));
			assertEquals(!sense, data.magneticSense());
			click(game, "Character");
			assertTrue(screen(game).startsWith("[screen] X-Gene - Character:"), screen(game));
		}
	}

	@Test
	void characterScreenInvestsAPointAndTheManualOpensStudyMode() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			CharacterData data = CharacterData.of(game.host.player);
			game.host.command("/xgene stats grantpoints Dev 1");
			// The saved health rank is read before investing so the check is relative to it.
			int rank = data.saved(CharacterData.Stat.HEALTH);
			game.press("K");
			click(game, "+");
			assertEquals(rank + 1, data.saved(CharacterData.Stat.HEALTH));
			assertEquals(0, data.points());
			game.press("ESCAPE");
			game.host.command("/give Dev xgene:combat_training_manual");
			game.host.use();
			game.host.tick(3);
			assertTrue(screen(game).startsWith("[screen] Choose a Combat Discipline to Study:"), screen(game));
			// The first discipline is read before the click so the check is relative to it.
			int skill = data.skill(CharacterData.Discipline.values()[0]);
			click(game, "Study (+1)");
			assertEquals(skill + 1, data.skill(CharacterData.Discipline.values()[0]));
			// Only one manual was given, so the hand is empty once study uses it and the screen
			// closes.
			assertTrue(game.host.player.getMainHandItem().isEmpty(), "the manual is consumed");
			assertEquals("[screen] none", screen(game));
		}
	}

	@Test
	void cheatScreenSendsItsCommandsAndClosesWithoutPermission() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/give Dev xgene:creative_computer");
			game.host.use();
			game.host.tick(3);
			assertTrue(screen(game).startsWith("[screen] Cheats:"), screen(game));
			click(game, "Accelerated Regeneration");
			click(game, "Grant");
			assertTrue(MutationData.of(game.host.player).owns(Mutation.ACCELERATED_REGENERATION));
			// Dropping to permission 0 must close the open cheat screen within three ticks and
			// make a later use show the no_cheats message.
			game.host.player.setPermissionLevel(0);
			game.host.tick(3);
			assertEquals("[screen] none", screen(game));
			game.host.use();
			game.host.tick(1);
			assertEquals("[action bar] " + net.minecraft.network.chat.Component.translatable("message.xgene.computer.no_cheats").getString(), game.lastShown());
		}
	}

	@Test
	void customizationSavesTheStormEyesAndTheServerKeepsThem() throws IOException {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.press("R");
			click(game, "Customization");
			click(game, "High");
			// The middle of the width slider (0.25 to 4 px).
			click(game, "Eye width 2.00 px");
			click(game, "Save");
			// The client resends its style every 40 ticks until the server echoes it back.
			game.host.tick(45);
			// The client writes its visual settings into the run directory's config folder.
			String config = Files.readString(run.resolve("config/xgene-visual-client.toml"), StandardCharsets.UTF_8);
			assertTrue(config.contains("verticalOffsetPixels = 1.5") && config.contains("widthPixels = 2.125"), config);
			// The server holds the same offset 1.5 and width 2.125 that the file shows, so the
			// style the client saved reached it.
			assertEquals(new WeatherEyeSettings.Style(1.5F, 2.125F, 2.0F, 4.16F), WeatherEyeSettings.of(game.host.player));
		}
	}

	@Test
	void flightStyleIsStoredForANonMutant() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.press("R");
			click(game, "Customization");
			click(game, "Flight Style");
			click(game, "Torpedo");
			click(game, "Save");
			// No gene was granted, yet the chosen style is stored.
			assertEquals(FlightStyle.TORPEDO, MutationData.of(game.host.player).flightStyle());
		}
	}

	@Test
	void mindMessageGoesToTheChosenPlayer() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			// Alex stands three blocks east of Dev; the message screen must name him as the
			// recipient.
			alex.setPos(3.5, 64, 0.5);
			game.host.command("/xgene grant Dev telepathy");
			game.press("R");
			click(game, "Telepathy");
			click(game, "Loadouts");
			click(game, "Telepathic Communication");
			click(game, "X");
			game.press("ESCAPE");
			game.press("X");
			assertTrue(screen(game).startsWith("[screen] Telepathic Communication: [To Alex "), screen(game));
			// The message box is found by type and focused, then fed one character at a time
			// through charTyped as typed input.
			EditBox box = (EditBox) game.host.minecraft.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
			game.host.minecraft.screen.setFocused(box);
			for (char c : "meet me at the gate".toCharArray()) game.host.minecraft.screen.charTyped(c, 0);
			click(game, "Send");
			// receivedMessages records what the server sent Alex; any message containing the text
			// passes.
			assertTrue(alex.receivedMessages.stream().anyMatch(message -> message.text().getString().contains("meet me at the gate")), alex.receivedMessages.toString());
		}
	}

	@Test
	void hudKeysCycleAndToggleAndSaveTheLoadoutAndReservesPanels() throws IOException {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev claws");
			// Two ticks so the grant syncs and the HUD draws the loadout line, which shows three
			// loadouts with the first active.
			game.host.tick(2);
			assertTrue(hud(game).contains("Loadout 1 / 3"), hud(game).toString());
			game.press("H");
			assertEquals("[action bar] Loadout 2", game.lastShown());
			assertTrue(hud(game).contains("Loadout 2 / 3"), hud(game).toString());
			game.press("O");
			assertEquals("[action bar] Loadout HUD hidden", game.lastShown());
			assertFalse(hud(game).contains("Loadout 2 / 3"), hud(game).toString());
			// Hiding the loadout HUD is saved in the client config as showLoadout = false.
			assertTrue(Files.readString(run.resolve("config/xgene-visual-client.toml")).contains("showLoadout = false"));
			game.press("I");
			assertEquals("[action bar] Reserves HUD shown", game.lastShown());
			assertTrue(hud(game).stream().anyMatch(text -> text.contains("Reserves")), hud(game).toString());
		}
	}

	@Test
	void speedFocusLineFollowsTheFocusKey() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev super_speed");
			game.press("R");
			click(game, "Loadouts");
			click(game, "Accelerated Movement");
			click(game, "X");
			game.press("ESCAPE");
			game.press("X");
			// Automatic focus starts the run in slow time; Y switches to full speed.
			assertTrue(hud(game).contains("Slow-time focus  [Y: full speed]"), hud(game).toString());
			game.press("Y");
			assertTrue(hud(game).contains("Full speed  [Y: slow-time focus]"), hud(game).toString());
		}
	}

	/** The text the last HUD frame drew. */
	private static java.util.List<String> hud(TestHost game) {
		// Read after a key press so the list reflects the frame drawn since.
		return game.host.minecraft.gui.drawnText;
	}

	@Test
	void oldKeyDefaultsMoveOnceToKAndY() throws IOException {
		// Writes options.txt with the old keys C and Z and a controls schema of 1, so startup
		// finds settings to move.
		Files.createDirectories(run.resolve("config"));
		Files.writeString(run.resolve("options.txt"), "key_key.xgene.character:key.keyboard.c\nkey_key.xgene.speed_focus:key.keyboard.z\n");
		Files.writeString(run.resolve("config/xgene-visual-client.toml"), "[controls]\nschema = 1\n");
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.tick(1);
			String options = Files.readString(run.resolve("options.txt"));
			assertTrue(options.contains("key_key.xgene.character:key.keyboard.k") && options.contains("key_key.xgene.speed_focus:key.keyboard.y"), options);
			// The move raises the schema to 2, the mark that it has run.
			assertTrue(Files.readString(run.resolve("config/xgene-visual-client.toml")).contains("schema = 2"));
			game.press("K");
			// K now opens the character screen.
			assertTrue(screen(game).startsWith("[screen] X-Gene - Character:"), screen(game));
		}
	}
}
