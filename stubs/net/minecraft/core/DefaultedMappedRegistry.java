// Stand-in for Minecraft 1.21.1: net.minecraft.core.DefaultedMappedRegistry. Falls back to the entry under its default key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A miss, null included, falls back to the default key's entry in getKey, getId, byId and both get
 * methods; both getOptional methods stay empty instead.
 */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
	private final ResourceLocation defaultKey;

	// The game's constructor also takes a Lifecycle and an intrusive-holders flag.
	public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
		super(key);
		this.defaultKey = ResourceLocation.parse(defaultKey);
	}

	@Override public ResourceLocation getDefaultKey() { return defaultKey; }

	private T defaultValue() { return super.get(defaultKey); }

	@Override
	public ResourceLocation getKey(T value) {
		ResourceLocation key = super.getKey(value);
		return key != null ? key : defaultKey;
	}

	@Override
	public T get(ResourceLocation name) {
		T value = name == null ? null : super.get(name);
		return value != null ? value : defaultValue();
	}

	@Override
	public T get(ResourceKey<T> key) {
		T value = key == null ? null : super.get(key);
		return value != null ? value : defaultValue();
	}

	@Override
	public Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(name == null ? null : super.get(name)); }

	@Override
	public Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(key == null ? null : super.get(key)); }

	@Override
	public int getId(T value) {
		int id = super.getId(value);
		return id == -1 ? super.getId(defaultValue()) : id;
	}

	@Override
	public T byId(int id) {
		T value = super.byId(id);
		return value != null ? value : defaultValue();
	}
}
