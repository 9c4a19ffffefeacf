// Stand-in for Minecraft 1.21.1: net.minecraft.core.component.DataComponentType. The key of one kind of item data.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public interface DataComponentType<T> {
	boolean isTransient();

	static <T> DataComponentType.Builder<T> builder() { return new DataComponentType.Builder<>(); }

	// The game's builder also takes the persistent Codec and network StreamCodec; the stand-in keeps values in memory only.
	class Builder<T> {
		public DataComponentType<T> build() { return new SimpleType<>(); }

		static class SimpleType<T> implements DataComponentType<T> {
			@Override public boolean isTransient() { return false; }

			@Override
			public String toString() {
				Object key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
				return key != null ? key.toString() : "[unregistered]";
			}
		}
	}
}
