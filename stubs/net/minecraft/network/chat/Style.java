// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.Style. Holds only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries no hover event, unlike Minecraft's Style, so the with methods, applyTo and equals cover
 * only the other properties.
 */
public class Style {
	public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);
	private final TextColor color;
	private final Boolean bold, italic, underlined, strikethrough, obfuscated;
	private final ClickEvent clickEvent;
	private final String insertion;
	private final ResourceLocation font;

	private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
			ClickEvent clickEvent, String insertion, ResourceLocation font) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikethrough = strikethrough;
		this.obfuscated = obfuscated;
		this.clickEvent = clickEvent;
		this.insertion = insertion;
		this.font = font;
	}

	public ClickEvent getClickEvent() { return clickEvent; }

	public Style withColor(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withColor(ChatFormatting format) { return withColor(format != null ? TextColor.fromLegacyFormat(format) : null); }
	public Style withBold(Boolean bold) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withItalic(Boolean italic) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withUnderlined(Boolean underlined) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withStrikethrough(Boolean strikethrough) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withObfuscated(Boolean obfuscated) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }

	public Style applyFormat(ChatFormatting format) {
		return switch (format) {
			case OBFUSCATED -> withObfuscated(true);
			case BOLD -> withBold(true);
			case STRIKETHROUGH -> withStrikethrough(true);
			case UNDERLINE -> withUnderlined(true);
			case ITALIC -> withItalic(true);
			case RESET -> EMPTY;
			default -> withColor(format);
		};
	}

	// Fills the properties this style leaves unset from the given (parent) style.
	public Style applyTo(Style parent) {
		if (this == EMPTY) return parent;
		if (parent == EMPTY) return this;
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
				underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
				obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
				insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
				&& Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
				&& Objects.equals(clickEvent, s.clickEvent) && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
	}

	@Override
	public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }

	@Override
	public String toString() {
		return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
				+ ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", insertion=" + insertion + ", font=" + font + "}";
	}
}
