// Stand-in for Minecraft 1.21.1: net.minecraft.world.flag.FeatureFlags. Holds only the members this mod calls.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
	public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of("vanilla"));
}
