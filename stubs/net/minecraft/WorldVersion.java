// Stand-in for Minecraft 1.21.1: net.minecraft.WorldVersion. Describes the running game version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
	DataVersion getDataVersion();

	String getId();

	String getName();

	boolean isStable();
}
