// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.NbtUtils. Holds only the members this mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
	private NbtUtils() {}

	public static IntArrayTag createUUID(UUID uuid) {
		long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
		return new IntArrayTag(new int[] { (int) (most >> 32), (int) most, (int) (least >> 32), (int) least });
	}

	public static UUID loadUUID(Tag tag) {
		if (!(tag instanceof IntArrayTag array)) throw new IllegalArgumentException("Expected UUID-Tag to be of type int array, but found " + tag + ".");
		int[] ints = array.getAsIntArray();
		if (ints.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
		return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
	}

	// The compound holds the block id under "Name" and the state's property values under "Properties", by name.
	public static BlockState readBlockState(HolderGetter<Block> blockGetter, CompoundTag tag) {
		if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
		Optional<? extends Holder<Block>> block = id == null ? Optional.empty() : blockGetter.get(ResourceKey.create(Registries.BLOCK, id));
		if (block.isEmpty()) return Blocks.AIR.defaultBlockState();
		BlockState state = block.get().value().defaultBlockState();
		CompoundTag properties = tag.getCompound("Properties");
		for (Property<?> property : state.getValues().keySet())
			if (properties.contains(property.getName(), Tag.TAG_STRING)) state = withValue(state, property, properties.getString(property.getName()));
		return state;
	}

	private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
		return property.getValue(value).map(parsed -> state.setValue(property, parsed)).orElse(state);
	}

	public static CompoundTag writeBlockState(BlockState state) {
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
		if (!state.getValues().isEmpty()) {
			CompoundTag properties = new CompoundTag();
			for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) properties.putString(entry.getKey().getName(), valueName(entry.getKey(), entry.getValue()));
			tag.put("Properties", properties);
		}
		return tag;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}
}
