// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Tier. Holds only the members this mod calls.
package net.minecraft.world.item;

public interface Tier {
	int getUses();

	float getAttackDamageBonus();
}
