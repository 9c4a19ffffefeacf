/*
 * Checks that a host starts, writes its config files with default values, answers /xgene grant and
 * /xgene status, refuses an unknown gene and opens the mutation menu on R.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts on the host, and /xgene commands and the R key work as a player uses them. */
class StartTest {
	@TempDir
	Path run;

	@Test
	void startWritesTheFourConfigFilesWithDefaults() throws IOException {
		// A plain TestHost writes no config first, so the files read below hold what the mod wrote
		// on start.
		try (TestHost game = new TestHost(run)) {
			assertTrue(Files.readString(run.resolve("serverconfig/xgene-server.toml")).contains("xgeneChance = 0.25"));
			assertTrue(Files.readString(run.resolve("serverconfig/xgene-character-server.toml")).contains("maxGlobalLevel = 500"));
			assertTrue(Files.readString(run.resolve("serverconfig/xgene-classification-server.toml")).contains("growthPotentialEnabled = true"));
			// The visual config is a client file, so it sits under config rather than
			// serverconfig.
			assertTrue(Files.readString(run.resolve("config/xgene-visual-client.toml")).contains("showLoadout = true"));
		}
	}

	@Test
	void grantedMutationIsListedByStatus() {
		// No gene roll at login, so Magnetism can only come from the grant.
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev magnetism");
			assertTrue(game.lastShown().startsWith("Dev | Granted Magnetism ["), game.lastShown());
			game.host.command("/xgene status");
			assertTrue(game.lastShown().contains("| Magnetism ["), game.lastShown());
		}
	}

	@Test
	void unknownMutationIsRefused() {
		try (TestHost game = new TestHost(run)) {
			game.host.command("/xgene grant Dev nosuch");
			assertEquals("Unknown mutation.", game.lastShown());
		}
	}

	@Test
	void keyROpensTheMutationMenu() {
		try (TestHost game = new TestHost(run)) {
			game.host.key("R");
			// One tick lets the key press be handled before the screen's text is read.
			game.host.tick(1);
			assertTrue(game.lastShown().startsWith("[screen] X-Gene - Mutation Manager:"), game.lastShown());
			assertTrue(game.lastShown().contains("[Gene] [View] [Help] [Character]"), game.lastShown());
		}
	}
}
