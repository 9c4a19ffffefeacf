// Stand-in for Minecraft 1.21.1: net.minecraft.core.NonNullList. A list that refuses nulls (fixed-size when made with a default).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
	private final List<E> list;
	private final E defaultValue;

	protected NonNullList(List<E> list, E defaultValue) {
		this.list = list;
		this.defaultValue = defaultValue;
	}

	public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

	@Override public E get(int index) { return list.get(index); }

	@Override public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

	@Override public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }

	@Override public E remove(int index) { return list.remove(index); }

	@Override public int size() { return list.size(); }

	// A list made with a default value is reset to it; others are emptied.
	@Override
	public void clear() {
		if (defaultValue == null) list.clear();
		else for (int i = 0; i < list.size(); i++) list.set(i, defaultValue);
	}
}
