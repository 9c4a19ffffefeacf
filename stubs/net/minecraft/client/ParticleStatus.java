// Stand-in for Minecraft 1.21.1: net.minecraft.client.ParticleStatus. Holds only the members this mod calls.
package net.minecraft.client;

public enum ParticleStatus {
	ALL(0),
	DECREASED(1),
	MINIMAL(2);

	private final int id;

	ParticleStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static ParticleStatus byId(int id) {
		for (ParticleStatus status : values()) if (status.id == id) return status;
		return ALL;
	}
}
