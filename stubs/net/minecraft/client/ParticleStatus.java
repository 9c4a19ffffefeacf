// Stand-in for Minecraft 1.21.1: net.minecraft.client.ParticleStatus. Holds only the members this mod calls.
package net.minecraft.client;

public enum ParticleStatus {
	ALL(0, "options.particles.all"),
	DECREASED(1, "options.particles.decreased"),
	MINIMAL(2, "options.particles.minimal");

	private final int id;
	private final String key;

	ParticleStatus(int id, String key) {
		this.id = id;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public int getId() {
		return id;
	}

	public static ParticleStatus byId(int id) {
		for (ParticleStatus status : values()) if (status.id == id) return status;
		return ALL;
	}
}
