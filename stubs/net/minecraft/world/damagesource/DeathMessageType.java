// Stand-in for Minecraft 1.21.1: net.minecraft.world.damagesource.DeathMessageType. Holds only the members this mod calls.
package net.minecraft.world.damagesource;

public enum DeathMessageType {
	DEFAULT("default"), FALL_VARIANTS("fall_variants"), INTENTIONAL_GAME_DESIGN("intentional_game_design");
	private final String id;
	DeathMessageType(String id) { this.id = id; }
	public String getSerializedName() { return id; }
}
