// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.player.Abilities. Holds only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class Abilities {
	public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
	private float flyingSpeed = 0.05F, walkingSpeed = 0.1F;

	public float getFlyingSpeed() { return flyingSpeed; }
	public void setFlyingSpeed(float speed) { flyingSpeed = speed; }

	public void addSaveData(CompoundTag tag) {
		CompoundTag abilities = new CompoundTag();
		abilities.putBoolean("invulnerable", invulnerable);
		abilities.putBoolean("flying", flying);
		abilities.putBoolean("mayfly", mayfly);
		abilities.putBoolean("instabuild", instabuild);
		abilities.putBoolean("mayBuild", mayBuild);
		abilities.putFloat("flySpeed", flyingSpeed);
		abilities.putFloat("walkSpeed", walkingSpeed);
		tag.put("abilities", abilities);
	}
	public void loadSaveData(CompoundTag tag) {
		if (!tag.contains("abilities", Tag.TAG_COMPOUND)) return;
		CompoundTag abilities = tag.getCompound("abilities");
		invulnerable = abilities.getBoolean("invulnerable");
		flying = abilities.getBoolean("flying");
		mayfly = abilities.getBoolean("mayfly");
		instabuild = abilities.getBoolean("instabuild");
		if (abilities.contains("flySpeed", Tag.TAG_ANY_NUMERIC)) { flyingSpeed = abilities.getFloat("flySpeed"); walkingSpeed = abilities.getFloat("walkSpeed"); }
		if (abilities.contains("mayBuild", Tag.TAG_BYTE)) mayBuild = abilities.getBoolean("mayBuild");
	}
}
