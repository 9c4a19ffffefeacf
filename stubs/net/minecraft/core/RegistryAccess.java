// Stand-in for Minecraft 1.21.1: net.minecraft.core.RegistryAccess. Maps registry keys to registries.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess.Frozen EMPTY = new ImmutableRegistryAccess(Map.of()).freeze();

	<E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

	default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	Stream<RegistryAccess.RegistryEntry<?>> registries();

	@Override
	default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

	@Override
	default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
		return this.<T>registry(key).map(Registry::asLookup);
	}

	/**
	 * The registries are passed on as they are and stay writable, whereas the game's freeze also
	 * freezes each registry it collects.
	 */
	default RegistryAccess.Frozen freeze() {
		return new ImmutableRegistryAccess(registries().map(RegistryEntry::value).toList());
	}

	interface Frozen extends RegistryAccess {
	}

	record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
		@SuppressWarnings("unchecked")
		private static <T> RegistryEntry<T> fromUntyped(Registry<?> registry) {
			Registry<T> typed = (Registry<T>) registry;
			return new RegistryEntry<>(typed.key(), typed);
		}
	}

	class ImmutableRegistryAccess implements RegistryAccess.Frozen {
		private final Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries;

		/**
		 * A key listed twice keeps the later registry here, while the game collects into an
		 * unmodifiable map, which throws on a duplicate key.
		 */
		public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
			Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
			for (Registry<?> registry : registries) map.put(registry.key(), registry);
			this.registries = map;
		}

		public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
			this.registries = Map.copyOf(registries);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
			return Optional.ofNullable((Registry<E>) registries.get(key));
		}

		@Override
		public Stream<RegistryAccess.RegistryEntry<?>> registries() {
			return registries.values().stream().map(RegistryEntry::fromUntyped);
		}

		@Override
		public RegistryAccess.Frozen freeze() { return this; }
	}

	/**
	 * Stand-in (not in the game): the one registry access the host's server and client share. It answers with
	 * every built-in registry plus the data-driven ones (damage types, armor trims), which start empty and are
	 * filled by the loader from data files; getOrCreate adds another data-driven registry.
	 */
	final class HostRegistryAccess implements RegistryAccess.Frozen {
		public static final HostRegistryAccess INSTANCE = new HostRegistryAccess();
		private final Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> dataRegistries = new LinkedHashMap<>();

		private HostRegistryAccess() {
			getOrCreate(Registries.DAMAGE_TYPE);
			getOrCreate(Registries.TRIM_MATERIAL);
			getOrCreate(Registries.TRIM_PATTERN);
		}

		@SuppressWarnings("unchecked")
		public synchronized <T> MappedRegistry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
			return (MappedRegistry<T>) dataRegistries.computeIfAbsent(key, k -> new MappedRegistry<>(key));
		}

		@Override
		@SuppressWarnings("unchecked")
		public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
			Registry<?> data = dataRegistries.get(key);
			if (data != null) return Optional.of((Registry<E>) data);
			return Optional.ofNullable((Registry<E>) ((Registry<Registry<?>>) BuiltInRegistries.REGISTRY).get(key.location()));
		}

		@Override
		public synchronized Stream<RegistryAccess.RegistryEntry<?>> registries() {
			return Stream.concat(BuiltInRegistries.REGISTRY.stream(), List.copyOf(dataRegistries.values()).stream()).map(RegistryEntry::fromUntyped);
		}
	}
}
