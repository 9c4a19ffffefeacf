// Stand-in for Minecraft 1.21.1: net.minecraft.core.MappedRegistry, the one Registry implementation of the stand-in host.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final List<Holder.Reference<T>> byId = new ArrayList<>();
	private final Map<T, Integer> toId = new IdentityHashMap<>();
	private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
	private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
	private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
	private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
		@Override public ResourceKey<? extends Registry<? extends T>> key() { return MappedRegistry.this.key; }
		@Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key); }
		@Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
		@Override public boolean canSerializeIn(HolderOwner<T> owner) { return owner == this; }
	};

	// The game's constructor also takes a Lifecycle; the stand-in has no use for it.
	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	// The game's WritableRegistry.register also takes a RegistrationInfo.
	public Holder.Reference<T> register(ResourceKey<T> key, T value) {
		// This stub has no frozen state, so registering works at any time, whereas the game's
		// MappedRegistry throws an IllegalStateException once the registry is frozen.
		if (value == null) throw new NullPointerException("Registering null value under " + key);
		if (byLocation.containsKey(key.location())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
		if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
		// Every entry gets a standalone holder made here, even values such as blocks and items,
		// whose holders the game creates intrusively in their constructors and requires at
		// registration.
		Holder.Reference<T> holder = Holder.Reference.createStandAlone(lookup, key);
		holder.bindValue(value);
		toId.put(value, byId.size());
		byId.add(holder);
		byKey.put(key, holder);
		byLocation.put(key.location(), holder);
		byValue.put(value, holder);
		return holder;
	}

	@Override public ResourceKey<? extends Registry<T>> key() { return key; }

	@Override
	public ResourceLocation getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().location();
	}

	@Override
	public Optional<ResourceKey<T>> getResourceKey(T value) {
		return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
	}

	@Override
	public int getId(T value) { return toId.getOrDefault(value, -1); }

	@Override
	public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

	@Override
	public int size() { return byKey.size(); }

	@Override
	public T get(ResourceKey<T> key) {
		Holder.Reference<T> holder = key == null ? null : byKey.get(resolve(key));
		return holder == null ? null : holder.value();
	}

	@Override
	public T get(ResourceLocation name) {
		Holder.Reference<T> holder = name == null ? null : byLocation.get(resolve(name));
		return holder == null ? null : holder.value();
	}

	@Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

	@Override
	public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
		// The entries are copied at call time, so later registrations don't show in the returned
		// set, unlike the game's, which is a live view over its key map.
		Map<ResourceKey<T>, T> view = new LinkedHashMap<>();
		byKey.forEach((k, holder) -> view.put(k, holder.value()));
		return Collections.unmodifiableSet(view.entrySet());
	}

	@Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }

	@Override public boolean containsKey(ResourceLocation name) { return byLocation.containsKey(resolve(name)); }

	@Override public boolean containsKey(ResourceKey<T> key) { return byKey.containsKey(resolve(key)); }

	@Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byKey.get(resolve(key))); }

	@Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) { return Optional.ofNullable(byLocation.get(resolve(location))); }

	@Override
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder : Holder.direct(value);
	}

	@Override public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }

	@Override public Stream<TagKey<T>> getTagNames() { return List.copyOf(tags.keySet()).stream(); }

	@Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

	@Override
	public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
		Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
		byId.forEach(holder -> perHolder.put(holder, new ArrayList<>()));
		newTags.forEach((tag, members) -> {
			for (Holder<T> member : members) {
				if (!(member instanceof Holder.Reference<T> ref) || !perHolder.containsKey(ref))
					throw new IllegalStateException("Can't create named set " + tag + " containing value " + member + " from outside registry " + this);
				perHolder.get(ref).add(tag);
			}
		});
		tags.clear();
		newTags.forEach((tag, members) -> tags.put(tag, List.copyOf(members)));
		perHolder.forEach(Holder.Reference::bindTags);
	}

	@Override
	public void resetTags() {
		tags.clear();
		byId.forEach(holder -> holder.bindTags(Set.of()));
	}

	@Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

	@Override
	public void addAlias(ResourceLocation from, ResourceLocation to) {
		if (from.equals(to)) throw new IllegalArgumentException("Alias " + from + " points to itself in " + key);
		aliases.put(from, to);
	}

	@Override
	public ResourceLocation resolve(ResourceLocation name) {
		ResourceLocation current = name;
		for (int hops = 0; current != null && aliases.containsKey(current) && hops < 64; hops++) current = aliases.get(current);
		return current;
	}

	@Override
	public ResourceKey<T> resolve(ResourceKey<T> key) {
		ResourceLocation resolved = resolve(key.location());
		return resolved.equals(key.location()) ? key : ResourceKey.create(this.key, resolved);
	}

	@Override public boolean containsValue(T value) { return byValue.containsKey(value); }

	@Override
	public Iterator<T> iterator() {
		return byId.stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator();
	}

	@Override
	public String toString() { return "Registry[" + key + "]"; }
}
