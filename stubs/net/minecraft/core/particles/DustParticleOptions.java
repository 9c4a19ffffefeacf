// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.DustParticleOptions. Holds only the members this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions extends ScalarParticleOptionsBase {
	private final Vector3f color;

	public DustParticleOptions(Vector3f color, float scale) {
		super(scale);
		this.color = new Vector3f(color);
	}

	public Vector3f getColor() { return color; }

	@Override
	public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
