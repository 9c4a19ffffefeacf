// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.DeferredHolder. Holds only the members this mod calls.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry known by id before it exists; bound to the registry's holder when registration runs. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
	protected final ResourceKey<R> key;
	private Holder<R> holder;

	protected DeferredHolder(ResourceKey<R> key) {
		this.key = Objects.requireNonNull(key);
	}

	public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
		return create(ResourceKey.create(registryKey, valueName));
	}

	public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
		return new DeferredHolder<>(key);
	}

	/** Stand-in: called by DeferredRegister once the value is in its registry. */
	void bind(Holder<R> holder) {
		this.holder = holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		return (T) value();
	}

	@Override
	public R value() {
		if (holder == null) throw new NullPointerException("Trying to access unbound value: " + key);
		return holder.value();
	}

	@Override
	public boolean is(ResourceLocation id) {
		return id.equals(key.location());
	}

	@Override
	public boolean is(ResourceKey<R> resourceKey) {
		return resourceKey.equals(key);
	}

	@Override
	public boolean is(Predicate<ResourceKey<R>> filter) {
		return filter.test(key);
	}

	@Override
	public boolean is(TagKey<R> tag) {
		return holder != null && holder.is(tag);
	}

	@Override
	public Stream<TagKey<R>> tags() {
		return holder != null ? holder.tags() : Stream.empty();
	}

	@Override
	public Optional<ResourceKey<R>> unwrapKey() {
		return Optional.of(key);
	}

	@Override
	public Holder.Kind kind() {
		return Holder.Kind.REFERENCE;
	}

	public ResourceLocation getId() {
		return key.location();
	}

	public ResourceKey<R> getKey() {
		return key;
	}

	@Override
	public boolean isBound() {
		return holder != null && holder.isBound();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal to the registry's holder of its key too, so it finds what that holder keys (an entity's effect added by /effect).
		return this == obj || obj instanceof Holder<?> other && other.kind() == Holder.Kind.REFERENCE && other.unwrapKey().filter(key::equals).isPresent();
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return "DeferredHolder{" + key + "}";
	}
}
