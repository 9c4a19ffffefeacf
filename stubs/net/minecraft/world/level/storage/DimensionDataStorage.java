// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.DimensionDataStorage. Holds only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of one level by name; save() keeps each dirty entry's tag, and a later load reads it back from there. */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Map<String, CompoundTag> stored = new HashMap<>();
	private final HolderLookup.Provider registries;

	public DimensionDataStorage(HolderLookup.Provider registries) {this.registries = registries;}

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
		if (data == null && stored.containsKey(name)) {
			data = factory.deserializer().apply(stored.get(name).copy(), registries);
			if (data != null) cache.put(name, data);
		}
		return (T) data;
	}

	public void set(String name, SavedData data) {cache.put(name, data);}

	public void save() {
		cache.forEach((name, data) -> {
			if (!data.isDirty()) return;
			stored.put(name, data.save(new CompoundTag(), registries));
			data.setDirty(false);
		});
	}
}
