// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.HumanoidArm. Holds only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
	LEFT, RIGHT;
	public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
