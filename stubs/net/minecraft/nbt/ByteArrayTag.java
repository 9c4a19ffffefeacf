// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.ByteArrayTag. A byte array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Tag here, unlike the game's ByteArrayTag, which is a CollectionTag of ByteTag; toString
 * also ends each element with b, where the game writes B.
 */
public class ByteArrayTag implements Tag {
	private byte[] data;

	public ByteArrayTag(byte[] data) { this.data = data; }

	public ByteArrayTag(List<Byte> data) {
		this.data = new byte[data.size()];
		for (int i = 0; i < data.size(); i++) this.data[i] = data.get(i);
	}

	public byte[] getAsByteArray() { return data; }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(data.length);
		output.write(data);
	}

	@Override public byte getId() { return TAG_BYTE_ARRAY; }
	@Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return this == o || o instanceof ByteArrayTag other && Arrays.equals(data, other.data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[B;");
		for (int i = 0; i < data.length; i++) builder.append(i == 0 ? "" : ",").append(data[i]).append("b");
		return builder.append(']').toString();
	}
}
