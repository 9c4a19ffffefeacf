// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.ResultContainer. Holds only the members the host calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** The one-slot output of a crafting grid. */
public class ResultContainer extends SimpleContainer {
	public ResultContainer() {
		super(1);
	}
}
