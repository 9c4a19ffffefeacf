// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.DSL. Only the type reference that names what a fix upgrades.
package com.mojang.datafixers;

public interface DSL {
	interface TypeReference {
		String typeName();
	}
}
