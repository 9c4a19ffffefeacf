// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.components.AbstractSliderButton. Holds only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	/** The track and knob are not drawn; the label is. */
	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		setValueFromMouse(mouseX);
	}

	@Override
	protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
		setValueFromMouse(mouseX);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		boolean left = keyCode == GLFW.GLFW_KEY_LEFT;
		if (left || keyCode == GLFW.GLFW_KEY_RIGHT) {
			float step = left ? -1.0F : 1.0F;
			setValue(value + step / (width - 8));
			return true;
		}
		return false;
	}

	/** The knob is 8 wide, so the track runs from x + 4 to x + width - 4. */
	private void setValueFromMouse(double mouseX) {
		setValue((mouseX - (getX() + 4)) / (width - 8));
	}

	private void setValue(double newValue) {
		double old = value;
		value = Math.max(0.0, Math.min(1.0, newValue));
		if (old != value) applyValue();
		updateMessage();
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();
}
