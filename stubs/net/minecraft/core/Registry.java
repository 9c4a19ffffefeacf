// Stand-in for Minecraft 1.21.1: net.minecraft.core.Registry (with the NeoForge IRegistryExtension members it uses: aliases).
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	ResourceLocation getKey(T value);

	Optional<ResourceKey<T>> getResourceKey(T value);

	int getId(T value);

	T byId(int id);

	int size();

	T get(ResourceKey<T> key);

	T get(ResourceLocation name);

	default Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(get(name)); }

	default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

	Set<ResourceLocation> keySet();

	Set<Map.Entry<ResourceKey<T>, T>> entrySet();

	Set<ResourceKey<T>> registryKeySet();

	default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

	boolean containsKey(ResourceLocation name);

	boolean containsKey(ResourceKey<T> key);

	Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

	Optional<Holder.Reference<T>> getHolder(ResourceLocation location);

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	Holder<T> wrapAsHolder(T value);

	Stream<Holder.Reference<T>> holders();

	Stream<TagKey<T>> getTagNames();

	Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

	void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

	void resetTags();

	HolderLookup.RegistryLookup<T> asLookup();

	// NeoForge (IRegistryExtension): aliases map a retired id onto a registered one.
	void addAlias(ResourceLocation from, ResourceLocation to);

	ResourceLocation resolve(ResourceLocation name);

	ResourceKey<T> resolve(ResourceKey<T> key);

	boolean containsValue(T value);

	static <T> T register(Registry<? super T> registry, String name, T value) {
		return register(registry, ResourceLocation.parse(name), value);
	}

	/**
	 * These helpers cast to MappedRegistry, so any other Registry implementation fails here with a
	 * ClassCastException, while the game casts to WritableRegistry.
	 */
	@SuppressWarnings("unchecked")
	static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
		((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), name), value);
		return value;
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
		return ((MappedRegistry<T>) registry).register(key, value);
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation name, T value) {
		return registerForHolder(registry, ResourceKey.create(registry.key(), name), value);
	}
}
