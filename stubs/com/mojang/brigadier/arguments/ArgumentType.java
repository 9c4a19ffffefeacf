// Stand-in for Brigadier: com.mojang.brigadier.arguments.ArgumentType. Reads one typed value from the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Collections;

public interface ArgumentType<T> {
	T parse(StringReader reader) throws CommandSyntaxException;

	default <S> T parse(StringReader reader, S source) throws CommandSyntaxException {
		return parse(reader);
	}

	default Collection<String> getExamples() {
		return Collections.emptyList();
	}
}
