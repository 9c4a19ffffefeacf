// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.DustParticleOptions. Holds only the members this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions extends ScalarParticleOptionsBase {
	public DustParticleOptions(Vector3f color, float scale) {
		super(scale);
	}

	@Override
	public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
