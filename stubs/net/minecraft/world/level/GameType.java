// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.GameType. Holds only the members this mod calls.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL,
	CREATIVE,
	ADVENTURE,
	SPECTATOR
}
