/*
 * Container screen with the cape slot at index 0, the 27 main inventory slots at 1 to 27 and the 9
 * hotbar slots at 28 to 36. The cape slot takes only items Capes.style recognises, one at a time.
 * startOpen and stopOpen bracket the menu's lifetime, and shift-clicks are routed by
 * quickMoveStack.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CapeMenu extends AbstractContainerMenu {
    private final Container cape;
    private final Player owner;

    public CapeMenu(int id, Inventory inventory, Container cape) {
        // On the server, cape is the player's CapeInventory. The client factory in Capes passes an
        // empty one-slot container that the menu fills through synchronisation.
        super(Capes.MENU.get(), id);
        this.cape = cape;
        this.owner = inventory.player;
        // Fails when the container has fewer than one slot.
        checkContainerSize(cape, 1);
        cape.startOpen(owner);
        addSlot(new Slot(cape, 0, 80, 36) {
            @Override public boolean mayPlace(ItemStack stack) { return Capes.style(stack) != null; }
            @Override public int getMaxStackSize() { return 1; }
        });
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }

    /**
     * Only the player who opened the menu may keep using it.
     */
    @Override public boolean stillValid(Player player) { return player == owner && player.isAlive() && !player.isSpectator(); }
    @Override public void removed(Player player) { super.removed(player); cape.stopOpen(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stored = slot.getItem();
        ItemStack copy = stored.copy();
        // Routing: the cape slot empties into the inventory, filling from the end; a cape item
        // goes to the cape slot if it is empty; anything else moves between main inventory and
        // hotbar. For example, a non-cape item at index 5 goes to 28 to 36.
        if (index == 0) {
            if (!moveItemStackTo(stored, 1, 37, true)) return ItemStack.EMPTY;
        } else if (Capes.style(stored) != null && !slots.get(0).hasItem()) {
            if (!moveItemStackTo(stored, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < 28) {
            if (!moveItemStackTo(stored, 28, 37, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stored, 1, 28, false)) return ItemStack.EMPTY;
        // An emptied source slot is cleared outright; a partly moved stack only marks the slot as
        // changed.
        if (stored.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        slot.onTake(player, stored);
        return copy;
    }
}
