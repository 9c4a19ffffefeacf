/*
 * Screen base class whose final renderBackground does nothing, so subclasses cannot bring back the
 * default backdrop and the world stays visible behind them.
 */
package net.mcreator.xgene.mutation.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Base screen that draws no background. */
abstract class XGeneScreen extends Screen {
    protected XGeneScreen(Component title) { super(title); }

    @Override public final void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
