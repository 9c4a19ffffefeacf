// Stand-in for Minecraft 1.21.1: net.minecraft.core.Position. A point with double coordinates (Vec3 implements it).
package net.minecraft.core;

public interface Position {
	double x();

	double y();

	double z();
}
