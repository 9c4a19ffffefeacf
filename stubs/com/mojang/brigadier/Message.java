// Stand-in for Brigadier: com.mojang.brigadier.Message. Holds only the members this mod's host needs.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
