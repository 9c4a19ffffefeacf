// Stand-in for Minecraft 1.21.1: net.minecraft.client.particle.ParticleEngine. Holds only the members this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;

/** Keeps the live particles and ticks them; every particle type makes a plain sprite particle. */
public class ParticleEngine {
	private static final int MAX_PARTICLES = 16384;
	private final TextureManager textureManager;
	private final List<Particle> particles = new ArrayList<>();

	public ParticleEngine(TextureManager textureManager) {
		this.textureManager = textureManager;
	}

	public void add(Particle effect) {
		if (particles.size() >= MAX_PARTICLES) particles.remove(0);
		particles.add(effect);
	}

	/** Spawns a particle of the given kind in the client level (none without a level). */
	public Particle createParticle(ParticleOptions particleData, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) return null;
		Particle particle = new TextureSheetParticle(level, x, y, z, xSpeed, ySpeed, zSpeed) {
			@Override
			public ParticleRenderType getRenderType() {
				return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
			}
		};
		add(particle);
		return particle;
	}

	public void tick() {
		for (Particle particle : List.copyOf(particles)) {
			particle.tick();
			if (!particle.isAlive()) particles.remove(particle);
		}
	}

	public String countParticles() {
		return String.valueOf(particles.size());
	}

	/** Stand-in view of the live particles, oldest first. */
	public List<Particle> particles() {
		return List.copyOf(particles);
	}
}
