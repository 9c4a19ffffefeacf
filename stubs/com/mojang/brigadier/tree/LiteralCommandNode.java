// Stand-in for Brigadier: com.mojang.brigadier.tree.LiteralCommandNode. A fixed word in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private final String literal;

	/**
	 * Brigadier's constructor also takes redirect, modifier and fork arguments. That class defines
	 * listSuggestions, which suggests the literal when it starts with the lowercased remaining
	 * input; this stub has no suggestion method.
	 */
	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
	}

	public String getLiteral() { return literal; }
	@Override public String getName() { return literal; }

	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
		int start = reader.getCursor();
		int end = parse(reader);
		if (end < 0)
			throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
		contextBuilder.withNode(this, StringRange.between(start, end));
	}

	// The literal must be followed by a space or the end of the input.
	private int parse(StringReader reader) {
		int start = reader.getCursor();
		if (reader.canRead(literal.length())) {
			int end = start + literal.length();
			if (reader.getString().substring(start, end).equals(literal)) {
				reader.setCursor(end);
				if (!reader.canRead() || reader.peek() == ' ')
					return end;
				reader.setCursor(start);
			}
		}
		return -1;
	}

	@Override public String getUsageText() { return literal; }
	@Override protected String getSortedKey() { return literal; }
	@Override public String toString() { return "<literal " + literal + ">"; }
}
