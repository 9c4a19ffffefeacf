// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.monster.Enemy. Holds only the members this mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
