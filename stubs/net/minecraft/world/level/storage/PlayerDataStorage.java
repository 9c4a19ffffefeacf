// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.PlayerDataStorage. The world's player files:
// <playerdata>/<uuid>.dat, the player's saved tag as compressed NBT.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;

public class PlayerDataStorage {
	private final File playerDir;

	/** Stand-in constructor: the game's takes the level storage access and the data fixer. */
	public PlayerDataStorage(File playerDir) {
		this.playerDir = playerDir;
	}

	/** Writes the player's tag to a temporary file, then moves it over the old one. */
	public void save(Player player) {
		try {
			Files.createDirectories(playerDir.toPath());
			CompoundTag tag = player.saveWithoutId(new CompoundTag());
			tag.putInt("DataVersion", SharedConstants.WORLD_VERSION);
			Path temp = Files.createTempFile(playerDir.toPath(), player.getStringUUID() + "-", ".dat");
			NbtIo.writeCompressed(tag, temp);
			Files.move(temp, file(player), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to save player data for " + player.getScoreboardName(), e);
		}
	}

	/** Reads the player's file, if there is one, into the player. */
	public Optional<CompoundTag> load(Player player) {
		Path file = file(player);
		if (!Files.isRegularFile(file)) return Optional.empty();
		try {
			CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
			player.load(tag);
			return Optional.of(tag);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to load player data for " + player.getScoreboardName(), e);
		}
	}

	private Path file(Player player) {
		return playerDir.toPath().resolve(player.getStringUUID() + ".dat");
	}
}
