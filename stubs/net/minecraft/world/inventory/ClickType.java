// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.ClickType. Holds only the members this mod calls.
package net.minecraft.world.inventory;

public enum ClickType {
	PICKUP,
	QUICK_MOVE
}
