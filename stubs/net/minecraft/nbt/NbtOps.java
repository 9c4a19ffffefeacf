// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.NbtOps. Holds only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	protected NbtOps() {}

	@Override public Tag empty() { return EndTag.INSTANCE; }

	@Override public Tag createNumeric(Number number) { return DoubleTag.valueOf(number.doubleValue()); }

	@Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

	@Override public Tag createString(String value) { return StringTag.valueOf(value); }

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag numeric ? DataResult.success(numeric.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	// Elements of mixed types are each wrapped in a compound under the empty key, as the game does.
	@Override
	public Tag createList(Stream<Tag> input) {
		List<Tag> elements = input.toList();
		ListTag list = new ListTag();
		boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
		for (Tag element : elements) {
			if (mixed && !(element instanceof CompoundTag)) {
				CompoundTag wrapper = new CompoundTag();
				wrapper.put("", element);
				element = wrapper;
			}
			list.add(element);
		}
		return list;
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		if (input instanceof ListTag list) return DataResult.success(list.stream());
		if (input instanceof IntArrayTag array) return DataResult.success(java.util.Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
		if (input instanceof LongArrayTag array) return DataResult.success(java.util.Arrays.stream(array.getAsLongArray()).mapToObj(LongTag::valueOf));
		if (input instanceof ByteArrayTag array) {
			byte[] bytes = array.getAsByteArray();
			return DataResult.success(java.util.stream.IntStream.range(0, bytes.length).mapToObj(i -> ByteTag.valueOf(bytes[i])));
		}
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public Tag createMap(Stream<Pair<Tag, Tag>> map) {
		CompoundTag compound = new CompoundTag();
		map.forEach(pair -> compound.put(pair.getFirst().getAsString(), pair.getSecond()));
		return compound;
	}

	@Override
	public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
		if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
		return DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of((Tag) StringTag.valueOf(key), compound.get(key))));
	}

	@Override
	public String toString() { return "NBT"; }
}
