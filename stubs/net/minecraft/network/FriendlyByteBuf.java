// Stand-in for Minecraft 1.21.1: net.minecraft.network.FriendlyByteBuf. Holds only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

// The game's FriendlyByteBuf is itself a ByteBuf delegating to its source; the stand-in wraps the source and offers
// the calls the mod makes, with the game's encodings (VarInt, UTF-8 with a VarInt length, NBT without a root name).
public class FriendlyByteBuf {
	public static final int MAX_STRING_LENGTH = 32767;
	private static final int MAX_VARINT_SIZE = 5;
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) { this.source = source; }

	public ByteBuf unwrap() { return source; }

	public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> elementWriter) {
		writeVarInt(collection.size());
		for (T element : collection) elementWriter.encode(this, element);
	}

	public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> elementReader) {
		int size = readVarInt();
		List<T> list = new ArrayList<>(Math.min(size, 65536));
		for (int i = 0; i < size; i++) list.add(elementReader.decode(this));
		return list;
	}

	public int readVarInt() {
		int value = 0, size = 0;
		byte b;
		do {
			b = source.readByte();
			value |= (b & 0x7F) << size++ * 7;
			if (size > MAX_VARINT_SIZE) throw new IllegalStateException("VarInt too big");
		} while ((b & 0x80) == 0x80);
		return value;
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & 0xFFFFFF80) != 0) {
			source.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public FriendlyByteBuf writeUUID(UUID uuid) {
		source.writeLong(uuid.getMostSignificantBits());
		source.writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

	public <T extends Enum<T>> T readEnum(Class<T> enumClass) { return enumClass.getEnumConstants()[readVarInt()]; }

	public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

	public FriendlyByteBuf writeNbt(Tag tag) {
		try {
			NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(source));
		} catch (IOException e) {
			throw new IllegalStateException("Failed to write NBT", e);
		}
		return this;
	}

	public CompoundTag readNbt() {
		Tag tag = readNbt(NbtAccounter.create(2097152L));
		if (tag != null && !(tag instanceof CompoundTag)) throw new IllegalStateException("Not a compound tag: " + tag);
		return (CompoundTag) tag;
	}

	public Tag readNbt(NbtAccounter accounter) {
		try {
			Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source), accounter);
			return tag.getId() == Tag.TAG_END ? null : tag;
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read NBT", e);
		}
	}

	public String readUtf(int maxLength) {
		int bytes = readVarInt();
		if (bytes > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
		if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		String text = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
		source.skipBytes(bytes);
		if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
		return text;
	}

	public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }

	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

	public FriendlyByteBuf writeResourceLocation(ResourceLocation location) { return writeUtf(location.toString()); }

	public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		source.writeLong(pos.asLong());
		return this;
	}

	public boolean readBoolean() { return source.readBoolean(); }

	public byte readByte() { return source.readByte(); }

	public short readUnsignedByte() { return source.readUnsignedByte(); }

	public int readInt() { return source.readInt(); }

	public long readLong() { return source.readLong(); }

	public float readFloat() { return source.readFloat(); }

	public double readDouble() { return source.readDouble(); }

	public ByteBuf writeBoolean(boolean value) { return source.writeBoolean(value); }

	public ByteBuf writeByte(int value) { return source.writeByte(value); }

	public ByteBuf writeInt(int value) { return source.writeInt(value); }

	public ByteBuf writeLong(long value) { return source.writeLong(value); }

	public ByteBuf writeFloat(float value) { return source.writeFloat(value); }

	public ByteBuf writeDouble(double value) { return source.writeDouble(value); }
}
