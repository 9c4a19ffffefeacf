// Stand-in for Brigadier: com.mojang.brigadier.tree.RootCommandNode. The nameless top of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

public class RootCommandNode<S> extends CommandNode<S> {
	public RootCommandNode() {
		super(null, source -> true);
	}

	@Override public String getName() { return ""; }
	@Override public String getUsageText() { return ""; }
	@Override public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {}

	@Override protected String getSortedKey() { return ""; }
	@Override public String toString() { return "<root>"; }
}
