// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.IntArrayTag. A int array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Tag with only size here, unlike the game's IntArrayTag, which is a CollectionTag of
 * IntTag with list access.
 */
public class IntArrayTag implements Tag {
	private int[] data;

	public IntArrayTag(int[] data) { this.data = data; }

	public IntArrayTag(List<Integer> data) {
		this.data = new int[data.size()];
		for (int i = 0; i < data.size(); i++) this.data[i] = data.get(i);
	}

	public int[] getAsIntArray() { return data; }

	public int size() { return data.length; }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(data.length);
		for (int value : data) output.writeInt(value);
	}

	@Override public byte getId() { return TAG_INT_ARRAY; }
	@Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return this == o || o instanceof IntArrayTag other && Arrays.equals(data, other.data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[I;");
		for (int i = 0; i < data.length; i++) builder.append(i == 0 ? "" : ",").append(data[i]).append("");
		return builder.append(']').toString();
	}
}
