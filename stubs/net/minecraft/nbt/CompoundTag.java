// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.CompoundTag. Holds only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

// A string-keyed map of tags. Typed getters answer 0, "", false or an empty tag when the key is missing or holds
// another type, as the game does.
public class CompoundTag implements Tag {
	private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
	private final Map<String, Tag> tags;

	CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

	public CompoundTag() { this(new HashMap<>()); }

	@Override
	public void write(DataOutput output) throws IOException {
		for (Map.Entry<String, Tag> entry : tags.entrySet()) {
			output.writeByte(entry.getValue().getId());
			if (entry.getValue().getId() != TAG_END) {
				output.writeUTF(entry.getKey());
				entry.getValue().write(output);
			}
		}
		output.writeByte(TAG_END);
	}

	@Override public byte getId() { return TAG_COMPOUND; }

	public Set<String> getAllKeys() { return tags.keySet(); }

	public boolean isEmpty() { return tags.isEmpty(); }

	public Tag put(String key, Tag value) {
		if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return tags.put(key, value);
	}

	public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

	public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }

	public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

	public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

	public void putUUID(String key, UUID value) { tags.put(key, NbtUtils.createUUID(value)); }

	public UUID getUUID(String key) { return NbtUtils.loadUUID(get(key)); }

	public boolean hasUUID(String key) { return get(key) instanceof IntArrayTag array && array.size() == 4; }

	public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }

	public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

	public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

	public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

	public Tag get(String key) { return tags.get(key); }

	public byte getTagType(String key) {
		Tag tag = tags.get(key);
		return tag == null ? TAG_END : tag.getId();
	}

	public boolean contains(String key) { return tags.containsKey(key); }

	public boolean contains(String key, int type) {
		int id = getTagType(key);
		return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
	}

	private NumericTag numeric(String key) { return tags.get(key) instanceof NumericTag tag ? tag : null; }

	public byte getByte(String key) { NumericTag tag = numeric(key); return tag == null ? 0 : tag.getAsByte(); }

	public short getShort(String key) { NumericTag tag = numeric(key); return tag == null ? 0 : tag.getAsShort(); }

	public int getInt(String key) { NumericTag tag = numeric(key); return tag == null ? 0 : tag.getAsInt(); }

	public long getLong(String key) { NumericTag tag = numeric(key); return tag == null ? 0L : tag.getAsLong(); }

	public float getFloat(String key) { NumericTag tag = numeric(key); return tag == null ? 0.0F : tag.getAsFloat(); }

	public double getDouble(String key) { NumericTag tag = numeric(key); return tag == null ? 0.0 : tag.getAsDouble(); }

	public String getString(String key) { return contains(key, TAG_STRING) ? tags.get(key).getAsString() : ""; }

	public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

	// An empty list is returned when the key is missing, holds no list, or holds a list of another element type.
	public ListTag getList(String key, int type) {
		if (tags.get(key) instanceof ListTag list) return !list.isEmpty() && list.getElementType() != type ? new ListTag() : list;
		return new ListTag();
	}

	public boolean getBoolean(String key) { return getByte(key) != 0; }

	public void remove(String key) { tags.remove(key); }

	@Override
	public CompoundTag copy() {
		Map<String, Tag> copy = new HashMap<>();
		tags.forEach((key, value) -> copy.put(key, value.copy()));
		return new CompoundTag(copy);
	}

	// Copies the other compound's entries in, merging nested compounds key by key.
	public CompoundTag merge(CompoundTag other) {
		for (String key : other.tags.keySet()) {
			Tag value = other.tags.get(key);
			if (value instanceof CompoundTag nested && tags.get(key) instanceof CompoundTag own) own.merge(nested);
			else put(key, value.copy());
		}
		return this;
	}

	@Override
	public boolean equals(Object o) { return this == o || o instanceof CompoundTag other && tags.equals(other.tags); }

	@Override
	public int hashCode() { return tags.hashCode(); }

	@Override
	public String toString() {
		List<String> keys = new ArrayList<>(tags.keySet());
		Collections.sort(keys);
		StringBuilder builder = new StringBuilder("{");
		for (String key : keys) {
			if (builder.length() > 1) builder.append(',');
			builder.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(tags.get(key));
		}
		return builder.append('}').toString();
	}
}
