// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.ByteTag. A byte value tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
	public static final ByteTag ZERO = new ByteTag((byte) 0);
	public static final ByteTag ONE = new ByteTag((byte) 1);

	public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

	private final byte data;

	ByteTag(byte data) { this.data = data; }

	/**
	 * Only 0 and 1 come back as shared tags here, while the game's valueOf hands out a cached tag
	 * for every byte value.
	 */
	public static ByteTag valueOf(byte value) { return value == 0 ? ZERO : value == 1 ? ONE : new ByteTag(value); }

	@Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
	@Override public byte getId() { return TAG_BYTE; }
	@Override public ByteTag copy() { return this; }
	@Override public long getAsLong() { return (long) data; }
	@Override public int getAsInt() { return (int) data; }
	@Override public short getAsShort() { return (short) data; }
	@Override public byte getAsByte() { return data; }
	@Override public double getAsDouble() { return (double) data; }
	@Override public float getAsFloat() { return (float) data; }
	@Override public Number getAsNumber() { return data; }
	@Override public boolean equals(Object o) { return this == o || o instanceof ByteTag other && data == other.data; }
	@Override public int hashCode() { return data; }
	@Override public String toString() { return data + "b"; }
}
