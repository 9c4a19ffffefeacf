// Stand-in for Minecraft 1.21.1: net.minecraft.util.datafix.DataFixers. Holds only the members this mod calls.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.fixes.References;

// The stand-in's fixer knows one upgrade: an NBT item stack saved before item components (data version 3837,
// 1.20.5) gets the 1.21 layout: byte "Count" becomes int "count", "id" stays, and the old "tag" compound becomes
// the minecraft:custom_data component. Everything else passes through unchanged.
public class DataFixers {
	private static final int ITEM_COMPONENTS_VERSION = 3837;
	private static final DataFixer DATA_FIXER = new DataFixer() {
		@Override
		@SuppressWarnings("unchecked")
		public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
			if (version >= newVersion || version >= ITEM_COMPONENTS_VERSION || newVersion < ITEM_COMPONENTS_VERSION) return input;
			if (!type.typeName().equals(References.ITEM_STACK.typeName()) || !(input.getValue() instanceof CompoundTag old)) return input;
			return new Dynamic<>(input.getOps(), (T) upgradeItemStack(old));
		}
	};

	public static DataFixer getDataFixer() { return DATA_FIXER; }

	private static CompoundTag upgradeItemStack(CompoundTag old) {
		CompoundTag stack = new CompoundTag();
		if (old.contains("id", Tag.TAG_STRING)) stack.putString("id", old.getString("id"));
		stack.putInt("count", old.contains("Count", Tag.TAG_ANY_NUMERIC) ? old.getByte("Count") : 1);
		if (old.contains("tag", Tag.TAG_COMPOUND) && !old.getCompound("tag").isEmpty()) {
			CompoundTag components = new CompoundTag();
			components.put("minecraft:custom_data", old.getCompound("tag").copy());
			stack.put("components", components);
		}
		return stack;
	}
}
