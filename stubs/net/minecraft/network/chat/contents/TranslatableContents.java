// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.contents.TranslatableContents. A translation key with its fallback and arguments.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

// The text is the Language's translation (else the fallback, else the key) with the arguments put into its
// %s / %1$s slots; an untranslated key without slots is followed by its arguments in brackets.
public class TranslatableContents implements ComponentContents {
	public static final Object[] NO_ARGS = new Object[0];
	private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
	private final String key;
	private final String fallback;
	private final Object[] args;

	public TranslatableContents(String key, String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	/**
	 * Runs again on every visit, whereas the game caches the decomposed parts per language.
	 */
	private List<FormattedText> decompose() {
		String template = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
		List<FormattedText> parts = new ArrayList<>();
		Matcher matcher = FORMAT_PATTERN.matcher(template);
		int start = 0, next = 0;
		boolean slots = false;
		while (matcher.find(start)) {
			if (matcher.start() > start) parts.add(FormattedText.of(template.substring(start, matcher.start())));
			// The game accepts only %s and %%. A %d, any other letter or an out-of-range index
			// makes it show the whole template unfilled. Here %d fills a slot, other letters stay
			// as text and a bad index adds nothing.
			String type = matcher.group(2);
			if ("%".equals(type)) parts.add(FormattedText.of("%"));
			else if ("s".equals(type) || "d".equals(type)) {
				slots = true;
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				if (index >= 0 && index < args.length) parts.add(argument(args[index]));
			} else parts.add(FormattedText.of(matcher.group()));
			start = matcher.end();
			if (matcher.end() == template.length()) break;
		}
		if (start < template.length()) parts.add(FormattedText.of(template.substring(start)));
		// The game has no such bracketed argument list, so an untranslated key shows on its own.
		if (!slots && args.length > 0 && template.equals(key)) {
			parts.add(FormattedText.of(" ["));
			for (int i = 0; i < args.length; i++) {
				if (i > 0) parts.add(FormattedText.of(", "));
				parts.add(argument(args[i]));
			}
			parts.add(FormattedText.of("]"));
		}
		return parts;
	}

	private static FormattedText argument(Object arg) {
		return arg instanceof Component component ? component : FormattedText.of(String.valueOf(arg));
	}

	@Override
	public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
		for (FormattedText part : decompose()) {
			Optional<T> result = part.visit(consumer, style);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	@Override
	public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
		for (FormattedText part : decompose()) {
			Optional<T> result = part.visit(consumer);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof TranslatableContents other && key.equals(other.key) && Objects.equals(fallback, other.fallback) && Arrays.equals(args, other.args);
	}

	@Override
	public int hashCode() { return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args); }

	@Override
	public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
