// Stand-in for Minecraft 1.21.1: net.minecraft.world.flag.FeatureFlagSet. Holds only the members this mod calls.
package net.minecraft.world.flag;

import java.util.Set;

/** Stand-in: the set of enabled feature flag names. */
public final class FeatureFlagSet {
	private final Set<String> flags;

	FeatureFlagSet(Set<String> flags) {this.flags = Set.copyOf(flags);}

	@Override public boolean equals(Object o) {return o instanceof FeatureFlagSet f && f.flags.equals(flags);}
	@Override public int hashCode() {return flags.hashCode();}
	@Override public String toString() {return "FeatureFlagSet" + flags;}
}
