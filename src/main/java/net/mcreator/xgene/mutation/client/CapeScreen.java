/*
 * Shows the container screen for CapeMenu and paints its background entirely with colour fills
 * rather than a texture. The fills make a dark panel with a gold top stripe, a framed square for
 * the single cape slot, two hint lines, and 18-pixel slot wells laid out like the player
 * inventory. Pressing the key bound to CapeClient.OPEN while the screen is up closes it, so one
 * key both opens and closes the screen.
 */
package net.mcreator.xgene.mutation.client;

import net.mcreator.xgene.mutation.CapeMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CapeScreen extends AbstractContainerScreen<CapeMenu> {
    public CapeScreen(CapeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // A height of 166 fits three inventory rows from y 84 plus the hotbar at y 142. Moving the
        // inventory label to 72 places it just above those rows.
        imageHeight = 166;
        inventoryLabelY = 72;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF202936);
        graphics.fill(left, top, left + imageWidth, top + 2, 0xFFDDBA48);
        // Draws a gold 20-pixel frame around an 18-pixel dark square that marks the cape slot.
        graphics.fill(left + 78, top + 34, left + 98, top + 54, 0xFFDDBA48);
        graphics.fill(left + 79, top + 35, left + 97, top + 53, 0xFF101722);
        graphics.drawCenteredString(font, "Cape slot", left + imageWidth / 2, top + 21, 0xFFDCE5F3);
        graphics.drawCenteredString(font, "Armor slots stay free", left + imageWidth / 2, top + 59, 0xFF9BAABD);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Wells are spaced 18 pixels apart starting at x 8. For example, column 2 of row 1
                // sits at (44, 102) from the panel corner.
                slot(graphics, left + 8 + column * 18, top + 84 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            slot(graphics, left + 8 + column * 18, top + 142);
        }
    }

    /**
     * Draws a one-pixel border square around a 16-pixel well whose top-left corner is (x, y).
     */
    private void slot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF45546B);
        graphics.fill(x, y, x + 16, y + 16, 0xFF101722);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFEDCF67, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFBDC9D8, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        // Tooltips are drawn after super.render so they appear above slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (CapeClient.OPEN.matches(key, scan)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }
}
