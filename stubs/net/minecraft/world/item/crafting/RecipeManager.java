// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeManager. Holds only the members the host calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The server's recipes, read from data/<namespace>/recipe/<path>.json through the codec of the serializer their "type" names. */
public class RecipeManager {
	private final List<RecipeHolder<?>> recipes = new ArrayList<>();

	/** The data load: replaces the recipes with those of the files (id -> JSON); a file that does not parse is skipped with an error line, as the game logs it. */
	public void apply(Map<ResourceLocation, JsonElement> files) {
		recipes.clear();
		files.forEach((id, json) -> {
			ResourceLocation type = ResourceLocation.tryParse(json.getAsJsonObject().get("type").getAsString());
			RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
			if (serializer == null) {
				System.err.println("Parsing error loading recipe " + id + ": unknown type " + type);
				return;
			}
			serializer.codec().codec().parse(JsonOps.INSTANCE, json).result().ifPresentOrElse(recipe -> recipes.add(new RecipeHolder<>(id, recipe)),
					() -> System.err.println("Parsing error loading recipe " + id));
		});
	}

	/** The first recipe of the type that matches the input. */
	@SuppressWarnings("unchecked")
	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
		for (RecipeHolder<?> holder : recipes)
			if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
		return Optional.empty();
	}
}
