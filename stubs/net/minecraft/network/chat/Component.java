// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.Component. Holds only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
	Style getStyle();

	ComponentContents getContents();

	List<Component> getSiblings();

	@Override
	default String getString() { return FormattedText.super.getString(); }

	@Override
	default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parentStyle) {
		Style style = getStyle().applyTo(parentStyle);
		Optional<T> result = getContents().visit(consumer, style);
		if (result.isPresent()) return result;
		for (Component sibling : getSiblings()) {
			result = sibling.visit(consumer, style);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	@Override
	default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
		Optional<T> result = getContents().visit(consumer);
		if (result.isPresent()) return result;
		for (Component sibling : getSiblings()) {
			result = sibling.visit(consumer);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

	static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

	static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }

	static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

	static MutableComponent translatableWithFallback(String key, String fallback) {
		return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
	}
}
