// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.TransientCraftingContainer. Holds only the members the host calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** A menu's crafting grid: each change tells the menu, which works out the result. */
public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
	private final AbstractContainerMenu menu;
	private final int width, height;

	public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
		super(width * height);
		this.menu = menu;
		this.width = width;
		this.height = height;
	}

	@Override public int getWidth() { return width; }

	@Override public int getHeight() { return height; }

	@Override public void setChanged() { menu.slotsChanged(this); }
}
