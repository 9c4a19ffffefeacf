// Stand-in for Minecraft 1.21.1: net.minecraft.world.damagesource.DamageEffects (sounds left out). Holds only the members this mod calls.
package net.minecraft.world.damagesource;

public enum DamageEffects {
	HURT("hurt"), THORNS("thorns"), DROWNING("drowning"), BURNING("burning"), POKING("poking"), FREEZING("freezing");
	private final String id;
	DamageEffects(String id) { this.id = id; }
	public String getSerializedName() { return id; }
}
