// Stand-in for Minecraft 1.21.1: net.minecraft.commands.SharedSuggestionProvider. Holds only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
	static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String string : strings)
			if (matchesSubStr(remaining, string.toLowerCase(Locale.ROOT)))
				builder.suggest(string);
		return builder.buildFuture();
	}

	static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) {
		return suggest((Iterable<String>) strings::iterator, builder);
	}

	static CompletableFuture<Suggestions> suggest(String[] strings, SuggestionsBuilder builder) {
		return suggest(java.util.Arrays.asList(strings), builder);
	}

	// True when the typed text starts the candidate, or starts a part of it after an underscore.
	static boolean matchesSubStr(String input, String substring) {
		for (int i = 0; !substring.startsWith(input, i); i++) {
			i = substring.indexOf('_', i);
			if (i < 0)
				return false;
		}
		return true;
	}
}
