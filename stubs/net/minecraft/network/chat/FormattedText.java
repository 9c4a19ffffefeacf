// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.FormattedText. Text that can be walked piece by piece with its style.
package net.minecraft.network.chat;

import java.util.Optional;
import net.minecraft.util.Unit;

public interface FormattedText {
	Optional<Unit> STOP_ITERATION = Optional.of(Unit.INSTANCE);

	FormattedText EMPTY = new FormattedText() {
		@Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }
		@Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
	};

	<T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer);

	<T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);

	static FormattedText of(String text) {
		return new FormattedText() {
			@Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return consumer.accept(text); }
			@Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return consumer.accept(style, text); }
		};
	}

	default String getString() {
		StringBuilder builder = new StringBuilder();
		visit(text -> {
			builder.append(text);
			return Optional.empty();
		});
		return builder.toString();
	}

	interface ContentConsumer<T> {
		Optional<T> accept(String text);
	}

	interface StyledContentConsumer<T> {
		Optional<T> accept(Style style, String text);
	}
}
