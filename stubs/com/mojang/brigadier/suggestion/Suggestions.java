// Stand-in for Brigadier: com.mojang.brigadier.suggestion.Suggestions. A sorted list of completions.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Brigadier's getList, getRange, isEmpty, empty and merge are absent, so a built Suggestions can
 * be read only through toString.
 */
public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
	private final StringRange range;
	private final List<Suggestion> suggestions;

	public Suggestions(StringRange range, List<Suggestion> suggestions) {
		this.range = range;
		this.suggestions = suggestions;
	}

	public static Suggestions create(String command, Collection<Suggestion> suggestions) {
		if (suggestions.isEmpty())
			return EMPTY;
		int start = Integer.MAX_VALUE;
		int end = Integer.MIN_VALUE;
		for (Suggestion suggestion : suggestions) {
			start = Math.min(suggestion.getRange().getStart(), start);
			end = Math.max(suggestion.getRange().getEnd(), end);
		}
		StringRange range = new StringRange(start, end);
		Set<Suggestion> texts = new LinkedHashSet<>();
		for (Suggestion suggestion : suggestions) {
			// Widens each suggestion to the common span so they all replace the same text.
			StringRange own = suggestion.getRange();
			String text = command.substring(start, own.getStart()) + suggestion.getText() + command.substring(own.getEnd(), end);
			texts.add(new Suggestion(range, text, suggestion.getTooltip()));
		}
		List<Suggestion> sorted = new ArrayList<>(texts);
		sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
		return new Suggestions(range, sorted);
	}

	@Override
	public String toString() { return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}"; }
}
