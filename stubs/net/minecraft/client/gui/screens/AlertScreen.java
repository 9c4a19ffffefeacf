// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.screens.AlertScreen. Holds only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AlertScreen extends Screen {
	private final Runnable callback;
	/** Protected in the game; public here so the host can print what the alert says. */
	public final Component messageText;
	private final Component okButton;
	private final boolean shouldCloseOnEsc;

	public AlertScreen(Runnable callback, Component title, Component messageText) {
		this(callback, title, messageText, Component.translatable("gui.back"), true);
	}

	public AlertScreen(Runnable callback, Component title, Component messageText, Component okButton, boolean shouldCloseOnEsc) {
		super(title);
		this.callback = callback;
		this.messageText = messageText;
		this.okButton = okButton;
		this.shouldCloseOnEsc = shouldCloseOnEsc;
	}

	@Override
	protected void init() {
		super.init();
		// The button sits at a fixed height / 6 + 168. The game wraps the message to the screen
		// width and places the button just below the wrapped text.
		addRenderableWidget(Button.builder(okButton, button -> callback.run()).bounds((width - 150) / 2, height / 6 + 168, 150, 20).build());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
		graphics.drawCenteredString(font, messageText, width / 2, 90, 0xFFFFFF);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return shouldCloseOnEsc;
	}
}
