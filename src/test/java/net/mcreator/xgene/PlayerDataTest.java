/*
 * Starts hosts on temporary run folders to check the first-login X-Gene roll, config values
 * written before start, and what survives a stop and restart. A second TestHost built on a folder
 * already used acts as the restart: it writes no config and reads the saved world. The last test
 * writes an old-style player .dat by hand before the first start, so the load path has to migrate
 * it.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.TrainingManual;
import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.neoforged.fml.loading.Host;

/** The first-login gene roll, the server config files, and the player saved across a restart (also from older layouts). */
class PlayerDataTest {
	@TempDir
	Path run;

	@Test
	void firstLoginRollsOnceFromXgeneChance() {
		// Each run uses its own subfolder, so the no-roll world and the forced-roll world never
		// share a save.
		try (TestHost game = TestHost.start(run.resolve("none"), NO_ROLL, null)) {
			assertTrue(game.reply("/xgene status").matches("Dev \\| X-Gene absent .* \\| No mutations"), game.lastShown());
		}
		String rolled;
		// A chance of 1.0 makes Dev's first login roll a gene.
		try (TestHost game = TestHost.start(run.resolve("all"), "xgeneChance = 1.0\n", null)) {
			rolled = game.reply("/xgene status");
		}
		// Only the last gene listed is held to level 1 with 0 XP; the greedy .* lets earlier
		// entries be anything.
		assertTrue(rolled.matches("Dev \\| X-Gene present .*\\| [^|]+ \\[(Epsilon|Delta|Gamma|Beta|Alpha|Omega)] Lv\\. 1/\\d+ \\(0 XP\\)"), rolled);
		// Counts genes by their level markers: two genes give three pieces when split on " Lv. ",
		// so 3 - 1 = 2.
		int count = rolled.split(" Lv\\. ").length - 1;
		assertTrue(count >= 1 && count <= 4, rolled);
		// Same folder again with no config rewrite; the status must equal the first one, so the
		// gene set came back from the save and no new roll replaced it.
		try (TestHost game = new TestHost(run.resolve("all"))) {
			assertEquals(rolled, game.reply("/xgene status"));
		}
	}

	@Test
	void editedServerConfigCapsMutationLevels() throws IOException {
		Files.createDirectories(run.resolve("serverconfig"));
		// Written before start, so the host reads growth potential as off from its first load.
		Files.writeString(run.resolve("serverconfig/xgene-classification-server.toml"), "growthPotentialEnabled = false\n");
		try (TestHost game = TestHost.start(run, NO_ROLL, "[progression]\nmaxMutationLevel = 3\n")) {
			game.host.command("/xgene stats caps");
			assertTrue(game.lastShown().startsWith("Character cap 500 | Mutation cap 3 |"), game.lastShown());
			game.host.command("/xgene grant Dev telekinesis");
			// Asking for level 9 under a cap of 3 is clamped to 3 rather than refused.
			game.host.command("/xgene level Dev telekinesis 9");
			assertEquals("Dev | Set Telekinesis to level 3", game.lastShown());
		}
	}

	@Test
	void restartKeepsMutationsLevelsBindingsAndItems() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev telekinesis");
			game.host.command("/xgene level Dev telekinesis 4");
			game.host.command("/xgene classification set Dev telekinesis omega");
			game.host.command("/xgene stats grantpoints Dev 5");
			game.host.command("/xgene book give Dev 2");
			// Binds Levitation to Z through the menu as a player would: R opens it, then the
			// Loadouts tab, the ability and the key are clicked.
			game.host.key("R");
			game.host.tick(1);
			game.host.click("Loadouts");
			game.host.click("Levitation");
			game.host.click("Z");
			game.host.tick(1);
			// Reads the client-side mirror on localPlayer, so the binding has reached the client
			// before the restart.
			assertEquals("LEVITATE", XgeneModVariables.get(game.host.localPlayer).xgeneAbilitySlot1);
		}
		try (TestHost game = new TestHost(run)) {
			// Omega lets Telekinesis reach 100, and level 4 is stored as 650 XP.
			assertTrue(game.reply("/xgene status").endsWith("| Telekinesis [Omega] Lv. 4/100 (650 XP)"), game.lastShown());
			game.host.command("/xgene stats info Dev");
			assertTrue(game.lastShown().contains("| Points 5 |"), game.lastShown());
			// The two manuals from book give sit as one stack in inventory slot 0.
			assertTrue(game.host.player.getInventory().getItem(0).is(TrainingManual.ITEM.get()) && game.host.player.getInventory().getItem(0).getCount() == 2);
			assertEquals("LEVITATE", XgeneModVariables.get(game.host.localPlayer).xgeneAbilitySlot1);
		}
	}

	@Test
	void olderSaveLayoutIsMigratedOnLoad() throws IOException {
		// Before the eight-key loadouts and the skeleton split: three keys per gene, the combined
		// adamantium_claws gene, and a retired suit piece worn as chestplate.
		CompoundTag data = new CompoundTag();
		data.putBoolean("xgene", true);
		data.putBoolean("xgeneInitialized", true);
		data.putString("selected", "telekinesis");
		CompoundTag mutations = new CompoundTag(), classes = new CompoundTag(), slots = new CompoundTag();
		mutations.putInt("adamantium_claws", 320);
		mutations.putInt("telekinesis", 0);
		classes.putString("adamantium_claws", "alpha");
		slots.putString("telekinesis0", "GRIP");
		slots.putString("telekinesis1", "PUSH");
		slots.putString("telekinesis2", "PULL");
		data.put("mutations", mutations);
		data.put("classifications", classes);
		data.put("slots", slots);
		CompoundTag persisted = new CompoundTag(), neoForgeData = new CompoundTag(), suit = new CompoundTag(), player = new CompoundTag();
		persisted.put("xgene:mutation_data", data);
		neoForgeData.put("PlayerPersisted", persisted);
		// 102 is the chest armour slot in the player's saved inventory list.
		suit.putByte("Slot", (byte) 102);
		suit.putString("id", "xgene:wolverine_suit_chestplate");
		suit.putInt("count", 1);
		ListTag inventory = new ListTag();
		inventory.add(suit);
		player.put("NeoForgeData", neoForgeData);
		player.put("Inventory", inventory);
		// The offline-mode UUID for Dev's name, so the file written below is the one loaded when
		// Dev logs in.
		UUID dev = UUID.nameUUIDFromBytes(("OfflinePlayer:" + Host.PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(run.resolve("world/playerdata"));
		NbtIo.writeCompressed(player, run.resolve("world/playerdata/" + dev + ".dat"));
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			String status = game.reply("/xgene status");
			// The combined gene's 320 XP and Alpha class carry over to both Claws and Adamantium
			// Skeleton at level 3, and Telekinesis, saved without a class, comes back as Beta.
			assertTrue(status.contains("| Claws [Alpha] Lv. 3/50 (320 XP), Telekinesis [Beta] Lv. 1/35 (0 XP), Adamantium Skeleton [Alpha] Lv. 3/50 (320 XP)"), status);
			XgeneModVariables.PlayerVariables mirror = XgeneModVariables.get(game.host.localPlayer);
			// The old first three keys become G, V and B.
			assertEquals("GRIP PUSH PULL", mirror.xgeneAbilitySlot5 + " " + mirror.xgeneAbilitySlot4 + " " + mirror.xgeneAbilitySlot6);
			// Index 38 is the chest armour slot, where the suit piece saved in old slot 102 lands
			// under its new id.
			assertEquals("xgene:xmensuit3_chestplate", BuiltInRegistries.ITEM.getKey(game.host.player.getInventory().getItem(38).getItem()).toString());
		}
	}
}
