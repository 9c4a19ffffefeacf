// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.TextColor. An RGB text colour, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class TextColor {
	private final int value;
	private final String name;

	private TextColor(int value, String name) {
		this.value = value & 0xFFFFFF;
		this.name = name;
	}

	/**
	 * Builds a new instance on each call, unlike Minecraft, which hands back one shared instance
	 * per colour. Two results for the same format still compare equal through equals, so compare
	 * them with equals, not ==.
	 */
	public static TextColor fromLegacyFormat(ChatFormatting format) {
		return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
	}

	public String serialize() { return name != null ? name : String.format("#%06X", value); }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof TextColor other && value == other.value && Objects.equals(name, other.name); }

	@Override
	public int hashCode() { return Objects.hash(value, name); }

	@Override
	public String toString() { return serialize(); }
}
