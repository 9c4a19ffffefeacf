// Stand-in for Minecraft 1.21.1: net.minecraft.util.RandomSource. Holds only the members this mod calls.
package net.minecraft.util;

public interface RandomSource {
	static RandomSource create() { return new JavaRandomSource(new java.util.Random().nextLong()); }

	static RandomSource create(long seed) { return new JavaRandomSource(seed); }

	RandomSource fork();

	void setSeed(long seed);

	int nextInt();

	int nextInt(int bound);

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();

	double nextGaussian();
}
