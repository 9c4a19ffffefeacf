// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.ScalarParticleOptionsBase. Particle options with a size.
package net.minecraft.core.particles;

import net.minecraft.util.Mth;

public abstract class ScalarParticleOptionsBase implements ParticleOptions {
	public static final float MIN_SCALE = 0.01F;
	public static final float MAX_SCALE = 4.0F;
	private final float scale;

	public ScalarParticleOptionsBase(float scale) { this.scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE); }

	public float getScale() { return scale; }
}
