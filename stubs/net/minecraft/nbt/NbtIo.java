// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.NbtIo. Reads and writes tags in the binary NBT format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
	// Nameless form (network): type id, then payload.
	public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
		output.writeByte(tag.getId());
		if (tag.getId() != Tag.TAG_END) tag.write(output);
	}

	public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
		byte type = input.readByte();
		return type == Tag.TAG_END ? EndTag.INSTANCE : readPayload(type, input, accounter);
	}

	// Named form (files): type id, empty root name, payload.
	public static void write(CompoundTag tag, DataOutput output) throws IOException {
		output.writeByte(tag.getId());
		output.writeUTF("");
		tag.write(output);
	}

	public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
		byte type = input.readByte();
		if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
		input.readUTF();
		return (CompoundTag) readPayload(type, input, accounter);
	}

	// Files (player data, saved data, level.dat): the named form, gzip-compressed.
	public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
		// The file is opened with the default options, without the SYNC option that the game
		// passes, so writes are not forced through to storage as they happen.
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
			write(tag, output);
		}
	}

	public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			return read(input, accounter);
		}
	}

	static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
		switch (type) {
			case Tag.TAG_END: return EndTag.INSTANCE;
			case Tag.TAG_BYTE: accounter.accountBytes(9); return ByteTag.valueOf(input.readByte());
			case Tag.TAG_SHORT: accounter.accountBytes(10); return ShortTag.valueOf(input.readShort());
			case Tag.TAG_INT: accounter.accountBytes(12); return IntTag.valueOf(input.readInt());
			case Tag.TAG_LONG: accounter.accountBytes(16); return LongTag.valueOf(input.readLong());
			case Tag.TAG_FLOAT: accounter.accountBytes(12); return FloatTag.valueOf(input.readFloat());
			case Tag.TAG_DOUBLE: accounter.accountBytes(16); return DoubleTag.valueOf(input.readDouble());
			case Tag.TAG_BYTE_ARRAY: {
				int length = input.readInt();
				accounter.accountBytes(24 + length);
				byte[] data = new byte[length];
				input.readFully(data);
				return new ByteArrayTag(data);
			}
			case Tag.TAG_STRING: {
				String value = input.readUTF();
				accounter.accountBytes(36 + 2L * value.length());
				return StringTag.valueOf(value);
			}
			case Tag.TAG_LIST: {
				accounter.pushDepth();
				byte elementType = input.readByte();
				int size = input.readInt();
				if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
				accounter.accountBytes(37 + 4L * size);
				List<Tag> list = new ArrayList<>(Math.min(size, 512));
				for (int i = 0; i < size; i++) list.add(readPayload(elementType, input, accounter));
				accounter.popDepth();
				return new ListTag(list, size == 0 ? Tag.TAG_END : elementType);
			}
			case Tag.TAG_COMPOUND: {
				accounter.pushDepth();
				accounter.accountBytes(48);
				Map<String, Tag> map = new HashMap<>();
				byte entryType;
				while ((entryType = input.readByte()) != Tag.TAG_END) {
					String key = input.readUTF();
					accounter.accountBytes(36 + 2L * key.length());
					map.put(key, readPayload(entryType, input, accounter));
				}
				accounter.popDepth();
				return new CompoundTag(map);
			}
			case Tag.TAG_INT_ARRAY: {
				int length = input.readInt();
				accounter.accountBytes(24 + 4L * length);
				int[] data = new int[length];
				for (int i = 0; i < length; i++) data[i] = input.readInt();
				return new IntArrayTag(data);
			}
			case Tag.TAG_LONG_ARRAY: {
				int length = input.readInt();
				accounter.accountBytes(24 + 8L * length);
				long[] data = new long[length];
				for (int i = 0; i < length; i++) data[i] = input.readLong();
				return new LongArrayTag(data);
			}
			default: throw new IOException("Invalid tag id: " + type);
		}
	}
}
