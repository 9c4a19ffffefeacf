// Stand-in for Minecraft 1.21.1: net.minecraft.core.HolderOwner. The object (registry or lookup) a holder belongs to.
package net.minecraft.core;

public interface HolderOwner<T> {
	default boolean canSerializeIn(HolderOwner<T> owner) { return owner == this; }
}
