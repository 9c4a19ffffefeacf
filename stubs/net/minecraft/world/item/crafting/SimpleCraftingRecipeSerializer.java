// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer. Holds only the members this mod and the host call.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

/** Serializer for recipes whose only data is their crafting book category. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
	private final MapCodec<T> codec;

	public SimpleCraftingRecipeSerializer(SimpleCraftingRecipeSerializer.Factory<T> constructor) {
		// The "category" field (misc when absent).
		this.codec = new MapCodec<>() {
			@Override
			public <O> DataResult<T> decode(DynamicOps<O> ops, MapLike<O> input) {
				O value = input.get("category");
				if (value == null) return DataResult.success(constructor.create(CraftingBookCategory.MISC));
				// A category that is not a string or names no category gives an error here, so the
				// recipe is skipped, unlike Minecraft, whose codec falls back to misc.
				return ops.getStringValue(value).flatMap(name -> {
					for (CraftingBookCategory category : CraftingBookCategory.values())
						if (category.name().toLowerCase(Locale.ROOT).equals(name)) return DataResult.success(constructor.create(category));
					return DataResult.error(() -> "Unknown crafting book category: " + name);
				});
			}

			@Override
			public <O> RecordBuilder<O> encode(T input, DynamicOps<O> ops, RecordBuilder<O> prefix) {
				return prefix.add("category", ops.createString(input.category().name().toLowerCase(Locale.ROOT)));
			}
		};
	}

	@Override
	public MapCodec<T> codec() { return codec; }

	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		T create(CraftingBookCategory category);
	}
}
