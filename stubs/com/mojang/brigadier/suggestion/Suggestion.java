// Stand-in for Brigadier: com.mojang.brigadier.suggestion.Suggestion. One completion for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
	private final StringRange range;
	private final String text;
	private final Message tooltip;

	public Suggestion(StringRange range, String text) {
		this(range, text, null);
	}

	public Suggestion(StringRange range, String text, Message tooltip) {
		this.range = range;
		this.text = text;
		this.tooltip = tooltip;
	}

	public StringRange getRange() { return range; }
	public String getText() { return text; }
	public Message getTooltip() { return tooltip; }

	@Override
	public int compareTo(Suggestion o) {
		return text.compareTo(o.text);
	}

	@Override
	public boolean equals(Object o) {
		// Tooltips are ignored here. Brigadier's equals and hashCode also compare the tooltip, so
		// two suggestions that differ only in tooltip are equal in this stub and collapse to one
		// in Suggestions.create.
		return o instanceof Suggestion other && range.equals(other.range) && text.equals(other.text);
	}

	@Override
	public int hashCode() { return 31 * range.hashCode() + text.hashCode(); }

	@Override
	public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
