// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.dimension.DimensionType (only the components used here).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, int minY, int height) {
}
