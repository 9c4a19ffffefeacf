// Stand-in for Minecraft 1.21.1: net.minecraft.util.FormattedCharSequence. Holds only the members this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = sink -> true;

	boolean accept(FormattedCharSink sink);

	static FormattedCharSequence forward(String text, Style style) {
		return text.isEmpty() ? EMPTY : sink -> {
			for (int i = 0; i < text.length(); ) {
				// Lone surrogates pass through unchanged here; the game sends U+FFFD instead.
				int codePoint = text.codePointAt(i);
				if (!sink.accept(i, style, codePoint)) return false;
				i += Character.charCount(codePoint);
			}
			return true;
		};
	}
}
