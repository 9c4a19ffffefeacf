// Stand-in for Minecraft 1.21.1: net.minecraft.SharedConstants. Holds only the members this mod calls.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public class SharedConstants {
	public static final int WORLD_VERSION = 3955;
	public static final String VERSION_STRING = "1.21.1";
	private static final WorldVersion CURRENT_VERSION = new WorldVersion() {
		@Override public DataVersion getDataVersion() { return new DataVersion(WORLD_VERSION); }
		@Override public String getId() { return VERSION_STRING; }
		@Override public String getName() { return VERSION_STRING; }
		@Override public boolean isStable() { return true; }
	};

	public static WorldVersion getCurrentVersion() { return CURRENT_VERSION; }
}
