// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.ListTag. Holds only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// All elements share one tag type, set by the first element added (TAG_END while empty).
public class ListTag extends CollectionTag<Tag> {
	private final List<Tag> list;
	private byte type;

	ListTag(List<Tag> list, byte type) {
		this.list = list;
		this.type = type;
	}

	public ListTag() { this(new ArrayList<>(), TAG_END); }

	@Override public byte getId() { return TAG_LIST; }

	@Override public byte getElementType() { return type; }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeByte(list.isEmpty() ? TAG_END : type);
		output.writeInt(list.size());
		for (Tag tag : list) tag.write(output);
	}

	private boolean updateType(Tag tag) {
		if (tag.getId() == TAG_END) return false;
		if (type == TAG_END) {
			type = tag.getId();
			return true;
		}
		return type == tag.getId();
	}

	@Override public int size() { return list.size(); }

	@Override public Tag get(int index) { return list.get(index); }

	@Override
	public Tag set(int index, Tag tag) {
		Tag old = get(index);
		// A mismatched element type throws IllegalArgumentException here, while the game throws
		// UnsupportedOperationException, so code that catches one of these misses the other.
		if (!setTag(index, tag)) throw new IllegalArgumentException(String.format("Trying to add tag of type %d to list of %d", tag.getId(), type));
		return old;
	}

	@Override
	public void add(int index, Tag tag) {
		// Throws IllegalArgumentException on a mismatched element type, as set does, where the
		// game throws UnsupportedOperationException.
		if (!addTag(index, tag)) throw new IllegalArgumentException(String.format("Trying to add tag of type %d to list of %d", tag.getId(), type));
	}

	@Override
	public boolean setTag(int index, Tag tag) {
		if (!updateType(tag)) return false;
		list.set(index, tag);
		return true;
	}

	@Override
	public boolean addTag(int index, Tag tag) {
		if (!updateType(tag)) return false;
		list.add(index, tag);
		return true;
	}

	@Override
	public Tag remove(int index) {
		Tag tag = list.remove(index);
		if (list.isEmpty()) type = TAG_END;
		return tag;
	}

	@Override
	public void clear() {
		list.clear();
		type = TAG_END;
	}

	public CompoundTag getCompound(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	public double getDouble(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0; }

	public float getFloat(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag tag ? tag.getAsFloat() : 0.0F; }

	// A string element gives its text; any other element gives its SNBT.
	public String getString(int index) {
		if (index < 0 || index >= list.size()) return "";
		Tag tag = list.get(index);
		return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
	}

	@Override
	public ListTag copy() {
		List<Tag> copy = new ArrayList<>(list.size());
		for (Tag tag : list) copy.add(tag.copy());
		return new ListTag(copy, type);
	}

	@Override
	public boolean equals(Object o) { return this == o || o instanceof ListTag other && list.equals(other.list); }

	@Override
	public int hashCode() { return list.hashCode(); }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) builder.append(i == 0 ? "" : ",").append(list.get(i));
		return builder.append(']').toString();
	}
}
