// Stand-in for Minecraft 1.21.1: net.minecraft.client.OptionInstance. Holds only the members this mod calls.
package net.minecraft.client;

import java.util.function.Consumer;

public final class OptionInstance<T> {
	private final String caption;
	T value;

	/** Stand-in constructor: a named option with its initial value and a listener for changes. */
	public OptionInstance(String caption, T initialValue, Consumer<T> onValueUpdate) {
		this.caption = caption;
		this.value = initialValue;
	}

	public T get() {
		return value;
	}

	@Override
	public String toString() {
		return caption;
	}
}
