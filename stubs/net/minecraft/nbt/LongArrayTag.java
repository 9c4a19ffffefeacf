// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.LongArrayTag. A long array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Tag here, unlike the game's LongArrayTag, which is a CollectionTag of LongTag, so it has
 * no size or list access.
 */
public class LongArrayTag implements Tag {
	private long[] data;

	public LongArrayTag(long[] data) { this.data = data; }

	public LongArrayTag(List<Long> data) {
		this.data = new long[data.size()];
		for (int i = 0; i < data.size(); i++) this.data[i] = data.get(i);
	}

	public long[] getAsLongArray() { return data; }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(data.length);
		for (long value : data) output.writeLong(value);
	}

	@Override public byte getId() { return TAG_LONG_ARRAY; }
	@Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return this == o || o instanceof LongArrayTag other && Arrays.equals(data, other.data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[L;");
		for (int i = 0; i < data.length; i++) builder.append(i == 0 ? "" : ",").append(data[i]).append("L");
		return builder.append(']').toString();
	}
}
