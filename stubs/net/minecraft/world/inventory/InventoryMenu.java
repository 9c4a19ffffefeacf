// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.InventoryMenu. Holds only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The player's own inventory screen; the stand-in holds main inventory slots 0-26 and hotbar slots 27-35, then the 2x2
 * crafting grid's result (36) and grid (37-40; the game puts these first).
 */
public class InventoryMenu extends AbstractContainerMenu {
	public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	private final Player owner;
	private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
	private final ResultContainer resultSlots = new ResultContainer();

	public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
		super(null, 0);
		this.owner = owner;
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
		for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
		addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
		for (int row = 0; row < 2; row++)
			for (int column = 0; column < 2; column++) addSlot(new Slot(craftSlots, column + row * 2, 98 + column * 18, 18 + row * 18));
	}

	/** The server works out what the grid makes: the first crafting recipe that matches it. */
	@Override
	public void slotsChanged(Container container) {
		if (container != craftSlots || !(owner.level() instanceof ServerLevel level)) return;
		CraftingInput input = craftSlots.asCraftInput();
		resultSlots.setItem(0, level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
				.map(recipe -> recipe.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY));
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stored = slot.getItem();
		ItemStack copy = stored.copy();
		if (!(index < 27 ? moveItemStackTo(stored, 27, 36, false) : moveItemStackTo(stored, 0, 27, false))) return ItemStack.EMPTY;
		if (stored.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
		slot.onTake(player, stored);
		return copy;
	}

	@Override
	public boolean stillValid(Player player) { return player == owner; }
}
