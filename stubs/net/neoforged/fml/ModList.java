// Stand-in for NeoForge 21.1: net.neoforged.fml.ModList. Holds only the members this mod calls.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
	private static final ModList INSTANCE = new ModList();
	private final Set<String> loaded = new LinkedHashSet<>();

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(String modId) {
		return loaded.contains(modId);
	}

	/** Stand-in: the loader records each mod it constructs. */
	public void addLoaded(String modId) {
		loaded.add(modId);
	}
}
