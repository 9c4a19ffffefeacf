// Stand-in for Minecraft 1.21.1: net.minecraft.world.damagesource.DamageScaling. Holds only the members this mod calls.
package net.minecraft.world.damagesource;

public enum DamageScaling {
	NEVER("never"), WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"), ALWAYS("always");
	private final String id;
	DamageScaling(String id) { this.id = id; }
	public String getSerializedName() { return id; }
}
