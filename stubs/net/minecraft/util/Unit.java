// Stand-in for Minecraft 1.21.1: net.minecraft.util.Unit. The single-value type.
package net.minecraft.util;

public enum Unit {
	INSTANCE
}
