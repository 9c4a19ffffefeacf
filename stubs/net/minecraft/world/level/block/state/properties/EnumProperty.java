// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.EnumProperty (the real bound also requires StringRepresentable; the erasure is the same).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
	private final List<T> values;

	protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
		super(name, clazz);
		// No check here for an empty value list or two values sharing one name, which Minecraft
		// rejects with an exception.
		this.values = List.copyOf(values);
	}

	@Override public Collection<T> getPossibleValues() {return values;}
	@Override public String getName(T value) {return value.name().toLowerCase(Locale.ROOT);}
	@Override public Optional<T> getValue(String value) {
		for (T t : values) if (getName(t).equals(value)) return Optional.of(t);
		return Optional.empty();
	}
}
