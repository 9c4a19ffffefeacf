// Stand-in for Minecraft 1.21.1: net.minecraft.client.particle.ParticleRenderType. Holds only the members this mod calls.
package net.minecraft.client.particle;

/** How a particle is batched; nothing is drawn, so a render type is a named value. */
public interface ParticleRenderType {
	ParticleRenderType TERRAIN_SHEET = named("TERRAIN_SHEET", false);
	ParticleRenderType PARTICLE_SHEET_OPAQUE = named("PARTICLE_SHEET_OPAQUE", false);
	ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT", true);
	ParticleRenderType PARTICLE_SHEET_LIT = named("PARTICLE_SHEET_LIT", false);
	ParticleRenderType CUSTOM = named("CUSTOM", false);
	ParticleRenderType NO_RENDER = named("NO_RENDER", false);

	default boolean isTranslucent() {
		return true;
	}

	private static ParticleRenderType named(String name, boolean translucent) {
		return new ParticleRenderType() {
			@Override
			public boolean isTranslucent() {
				return translucent;
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}
}
