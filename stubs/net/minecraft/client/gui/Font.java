// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.Font. Holds only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures text with a fixed advance of CHAR_WIDTH pixels per character; nothing is drawn. */
public class Font {
	public static final int CHAR_WIDTH = 6;
	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	/** The longest prefix of text that fits in maxWidth. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		return plainSubstrByWidth(text, maxWidth, false);
	}

	public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
		int fit = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
		return tail ? text.substring(text.length() - fit) : text.substring(0, fit);
	}

	/** Word-wraps text into lines no wider than maxWidth; a word longer than a line is broken. */
	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
		return lines;
	}

	private List<String> wrap(String text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				while (word.length() > perLine) {
					if (line.length() > 0) {
						lines.add(line.toString());
						line.setLength(0);
					}
					lines.add(word.substring(0, perLine));
					word = word.substring(perLine);
				}
				if (line.length() == 0) line.append(word);
				else if (line.length() + 1 + word.length() <= perLine) line.append(' ').append(word);
				else {
					lines.add(line.toString());
					line.setLength(0);
					line.append(word);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** The characters a sequence carries, in order. */
	static String plain(FormattedCharSequence text) {
		StringBuilder builder = new StringBuilder();
		text.accept((index, style, codePoint) -> {
			builder.appendCodePoint(codePoint);
			return true;
		});
		return builder.toString();
	}
}
