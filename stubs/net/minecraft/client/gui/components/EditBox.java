// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.components.EditBox. Holds only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private Predicate<String> filter = Objects::nonNull;

	public EditBox(Font font, int width, int height, Component message) {
		this(font, 0, 0, width, height, message);
	}

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setValue(String text) {
		if (filter.test(text)) {
			value = text.length() > maxLength ? text.substring(0, maxLength) : text;
			cursorPos = value.length();
		}
	}

	public String getValue() {
		return value;
	}

	public void insertText(String text) {
		String inserted = value.substring(0, cursorPos) + text + value.substring(cursorPos);
		int room = maxLength - value.length();
		if (room <= 0) return;
		if (text.length() > room) inserted = value.substring(0, cursorPos) + text.substring(0, room) + value.substring(cursorPos);
		if (filter.test(inserted)) {
			int added = inserted.length() - value.length();
			value = inserted;
			cursorPos += added;
		}
	}

	public void deleteChars(int count) {
		if (value.isEmpty()) return;
		int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
		int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
		String deleted = value.substring(0, from) + value.substring(to);
		if (from != to && filter.test(deleted)) {
			value = deleted;
			cursorPos = from;
		}
	}

	public void setFilter(Predicate<String> filter) {
		this.filter = filter;
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) value = value.substring(0, length);
		cursorPos = Math.min(cursorPos, value.length());
	}

	public void setCursorPosition(int pos) {
		cursorPos = Math.max(0, Math.min(value.length(), pos));
	}

	public boolean canConsumeInput() {
		return visible && isFocused();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput()) return false;
		switch (keyCode) {
			case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
			case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
			case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPos - 1);
			case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPos + 1);
			case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
			case GLFW.GLFW_KEY_END -> setCursorPosition(value.length());
			// Copy, paste, cut and select-all shortcuts fall here and give false, unlike
			// Minecraft.
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
		insertText(Character.toString(codePoint));
		return true;
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		// Counts from the value's start, as nothing scrolls here; Minecraft counts from the
		// scrolled position.
		setCursorPosition(font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length());
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws the whole value with no box or cursor, unlike Minecraft, which draws its frame and
		// only the scrolled part that fits.
		if (visible) graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
	}
}
