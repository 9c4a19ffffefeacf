// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.DimensionDataStorage. Holds only the members this mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data of one level by name. With a data folder (the host's world), save() writes each dirty entry to
 * <folder>/<name>.dat ({data, DataVersion}, compressed NBT) and a later get reads it back from there; without
 * one, the tags are kept in memory.
 */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Map<String, CompoundTag> stored = new HashMap<>();
	private final HolderLookup.Provider registries;
	private File dataFolder;

	public DimensionDataStorage(HolderLookup.Provider registries) {this.registries = registries;}

	/** Stand-in for the data folder the game's constructor takes. */
	public void setDataFolder(File dataFolder) {this.dataFolder = dataFolder;}

	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		T data = get(factory, name);
		if (data != null) return data;
		T created = factory.constructor().get();
		set(name, created);
		return created;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
		SavedData data = cache.get(name);
		if (data == null) {
			CompoundTag tag = stored.containsKey(name) ? stored.get(name).copy() : read(name);
			if (tag != null) data = factory.deserializer().apply(tag, registries);
			if (data != null) cache.put(name, data);
		}
		return (T) data;
	}

	public void set(String name, SavedData data) {cache.put(name, data);}

	public void save() {
		cache.forEach((name, data) -> {
			if (!data.isDirty()) return;
			CompoundTag tag = data.save(new CompoundTag(), registries);
			stored.put(name, tag);
			if (dataFolder != null) write(name, tag);
			data.setDirty(false);
		});
	}

	private CompoundTag read(String name) {
		if (dataFolder == null) return null;
		Path file = new File(dataFolder, name + ".dat").toPath();
		if (!Files.isRegularFile(file)) return null;
		try {
			return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data");
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read saved data " + file, e);
		}
	}

	private void write(String name, CompoundTag data) {
		CompoundTag file = new CompoundTag();
		file.put("data", data);
		file.putInt("DataVersion", SharedConstants.WORLD_VERSION);
		try {
			Files.createDirectories(dataFolder.toPath());
			NbtIo.writeCompressed(file, new File(dataFolder, name + ".dat").toPath());
		} catch (IOException e) {
			throw new UncheckedIOException("Could not save saved data " + name, e);
		}
	}
}
