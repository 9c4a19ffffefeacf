// Stand-in for Minecraft 1.21.1: net.minecraft.util.datafix.fixes.References. Holds only the members this mod calls.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public class References {
	public static final DSL.TypeReference ITEM_STACK = reference("item_stack");

	private static DSL.TypeReference reference(String name) {
		return new DSL.TypeReference() {
			@Override public String typeName() { return name; }
			@Override public String toString() { return "@" + name; }
		};
	}
}
