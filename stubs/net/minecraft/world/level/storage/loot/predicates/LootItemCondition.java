// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.loot.predicates.LootItemCondition. Holds only the members this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
	// The stand-in registers no loot condition types, so any condition in a data file fails to
	// decode with its type named; an empty "conditions" list decodes fine.
	Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
			String type = ops.getMap(input).result().map(map -> map.get("condition")).flatMap(value -> ops.getStringValue(value).result()).orElse(String.valueOf(input));
			return DataResult.error(() -> "Unknown loot condition type: " + type);
		}

		@Override
		public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
			return DataResult.error(() -> "Cannot encode loot condition " + input);
		}
	};
}
