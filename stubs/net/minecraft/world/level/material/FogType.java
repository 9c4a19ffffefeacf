// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.FogType. Holds only the members this mod calls.
package net.minecraft.world.level.material;

public enum FogType {
	LAVA,
	WATER,
	POWDER_SNOW,
	NONE
}
