package net.mcreator.xgene;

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

/** Jobs 2-3: the first-login gene roll, the server config files, and the player saved across a restart (also from older layouts). */
class PlayerDataTest {
	@TempDir
	Path run;

	private static void config(Path runDir, String file, String text) throws IOException {
		Files.createDirectories(runDir.resolve("serverconfig"));
		Files.writeString(runDir.resolve("serverconfig").resolve(file), text);
	}

	private static String status(TestHost game) {
		game.host.command("/xgene status");
		return game.lastShown();
	}

	@Test
	void firstLoginRollsOnceFromXgeneChance() throws IOException {
		config(run.resolve("none"), "xgene-server.toml", "xgeneChance = 0.0\n");
		try (TestHost game = new TestHost(run.resolve("none"))) {
			assertTrue(status(game).matches("Dev \\| X-Gene absent .* \\| No mutations"), game.lastShown());
		}
		config(run.resolve("all"), "xgene-server.toml", "xgeneChance = 1.0\n");
		String rolled;
		try (TestHost game = new TestHost(run.resolve("all"))) {
			rolled = status(game);
		}
		assertTrue(rolled.matches("Dev \\| X-Gene present .*\\| [^|]+ \\[(Epsilon|Delta|Gamma|Beta|Alpha|Omega)] Lv\\. 1/\\d+ \\(0 XP\\)"), rolled);
		int count = rolled.split(" Lv\\. ").length - 1;
		assertTrue(count >= 1 && count <= 4, rolled);
		try (TestHost game = new TestHost(run.resolve("all"))) {
			assertEquals(rolled, status(game));
		}
	}

	@Test
	void editedServerConfigCapsMutationLevels() throws IOException {
		config(run, "xgene-server.toml", "xgeneChance = 0.0\n");
		config(run, "xgene-character-server.toml", "[progression]\nmaxMutationLevel = 3\n");
		config(run, "xgene-classification-server.toml", "growthPotentialEnabled = false\n");
		try (TestHost game = new TestHost(run)) {
			game.host.command("/xgene stats caps");
			assertTrue(game.lastShown().startsWith("Character cap 500 | Mutation cap 3 |"), game.lastShown());
			game.host.command("/xgene grant Dev telekinesis");
			game.host.command("/xgene level Dev telekinesis 9");
			assertEquals("Dev | Set Telekinesis to level 3", game.lastShown());
		}
	}

	@Test
	void restartKeepsMutationsLevelsBindingsAndItems() throws IOException {
		config(run, "xgene-server.toml", "xgeneChance = 0.0\n");
		try (TestHost game = new TestHost(run)) {
			game.host.command("/xgene grant Dev telekinesis");
			game.host.command("/xgene level Dev telekinesis 4");
			game.host.command("/xgene classification set Dev telekinesis omega");
			game.host.command("/xgene stats grantpoints Dev 5");
			game.host.command("/xgene book give Dev 2");
			game.host.key("R");
			game.host.tick(1);
			game.host.click("Loadouts");
			game.host.click("Levitation");
			game.host.click("Z");
			game.host.tick(1);
			assertEquals("LEVITATE", XgeneModVariables.get(game.host.localPlayer).xgeneAbilitySlot1);
		}
		try (TestHost game = new TestHost(run)) {
			assertTrue(status(game).endsWith("| Telekinesis [Omega] Lv. 4/100 (650 XP)"), game.lastShown());
			game.host.command("/xgene stats info Dev");
			assertTrue(game.lastShown().contains("| Points 5 |"), game.lastShown());
			assertTrue(game.host.player.getInventory().getItem(0).is(TrainingManual.ITEM.get()) && game.host.player.getInventory().getItem(0).getCount() == 2);
			assertEquals("LEVITATE", XgeneModVariables.get(game.host.localPlayer).xgeneAbilitySlot1);
		}
	}

	@Test
	void olderSaveLayoutIsMigratedOnLoad() throws IOException {
		config(run, "xgene-server.toml", "xgeneChance = 0.0\n");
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
		CompoundTag persisted = new CompoundTag(), forgeData = new CompoundTag(), suit = new CompoundTag(), player = new CompoundTag();
		persisted.put("xgene:mutation_data", data);
		forgeData.put("PlayerPersisted", persisted);
		suit.putByte("Slot", (byte) 102);
		suit.putString("id", "xgene:wolverine_suit_chestplate");
		suit.putInt("count", 1);
		ListTag inventory = new ListTag();
		inventory.add(suit);
		player.put("NeoForgeData", forgeData);
		player.put("Inventory", inventory);
		UUID dev = UUID.nameUUIDFromBytes(("OfflinePlayer:" + Host.PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(run.resolve("world/playerdata"));
		NbtIo.writeCompressed(player, run.resolve("world/playerdata/" + dev + ".dat"));
		try (TestHost game = new TestHost(run)) {
			String status = status(game);
			assertTrue(status.contains("| Claws [Alpha] Lv. 3/50 (320 XP), Telekinesis [Beta] Lv. 1/35 (0 XP), Adamantium Skeleton [Alpha] Lv. 3/50 (320 XP)"), status);
			XgeneModVariables.PlayerVariables mirror = XgeneModVariables.get(game.host.localPlayer);
			// The old first three keys become G, V and B.
			assertEquals("GRIP PUSH PULL", mirror.xgeneAbilitySlot5 + " " + mirror.xgeneAbilitySlot4 + " " + mirror.xgeneAbilitySlot6);
			assertEquals("xgene:xmensuit3_chestplate", BuiltInRegistries.ITEM.getKey(game.host.player.getInventory().getItem(38).getItem()).toString());
		}
	}
}
