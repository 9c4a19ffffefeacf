// Stand-in for Minecraft 1.21.1: net.minecraft.core.Holder. Holds only the members this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A Direct wraps a bare value with no key or tags, so every is check is false and
 * getRegisteredName gives the unregistered text. A Reference carries a key, a value and tags.
 * key(), value(), unwrapKey and the key-based is checks throw IllegalStateException until the part
 * they need is bound.
 */
public interface Holder<T> {
	T value();

	boolean isBound();

	boolean is(ResourceLocation location);

	boolean is(ResourceKey<T> key);

	boolean is(Predicate<ResourceKey<T>> predicate);

	boolean is(TagKey<T> tag);

	Stream<TagKey<T>> tags();

	Optional<ResourceKey<T>> unwrapKey();

	Holder.Kind kind();

	default String getRegisteredName() {
		return unwrapKey().map(key -> key.location().toString()).orElse("[unregistered]");
	}

	static <T> Holder<T> direct(T value) { return new Direct<>(value); }

	enum Kind { REFERENCE, DIRECT }

	record Direct<T>(T value) implements Holder<T> {
		@Override public boolean isBound() { return true; }
		@Override public boolean is(ResourceLocation location) { return false; }
		@Override public boolean is(ResourceKey<T> key) { return false; }
		@Override public boolean is(Predicate<ResourceKey<T>> predicate) { return false; }
		@Override public boolean is(TagKey<T> tag) { return false; }
		@Override public Stream<TagKey<T>> tags() { return Stream.of(); }
		@Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
		@Override public Holder.Kind kind() { return Holder.Kind.DIRECT; }
		@Override public String toString() { return "Direct{" + value + "}"; }
	}

	class Reference<T> implements Holder<T> {
		private final HolderOwner<T> owner;
		private Set<TagKey<T>> tags = Set.of();
		private ResourceKey<T> key;
		private T value;

		protected Reference(HolderOwner<T> owner, ResourceKey<T> key, T value) {
			this.owner = owner;
			this.key = key;
			this.value = value;
		}

		public static <T> Holder.Reference<T> createStandAlone(HolderOwner<T> owner, ResourceKey<T> key) {
			return new Reference<>(owner, key, null);
		}

		public ResourceKey<T> key() {
			if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
			return key;
		}

		@Override
		public T value() {
			if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
			return value;
		}

		@Override public boolean isBound() { return key != null && value != null; }
		@Override public boolean is(ResourceLocation location) { return key().location().equals(location); }
		@Override public boolean is(ResourceKey<T> key) { return key() == key; }
		@Override public boolean is(Predicate<ResourceKey<T>> predicate) { return predicate.test(key()); }
		@Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
		@Override public Stream<TagKey<T>> tags() { return tags.stream(); }
		@Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key()); }
		@Override public Holder.Kind kind() { return Holder.Kind.REFERENCE; }

		void bindValue(T value) { this.value = value; }

		void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(new HashSet<>(tags)); }

		/** By key, as a NeoForge DeferredHolder of the same key hashes (they are equal); identity until the key is bound. */
		@Override
		public int hashCode() { return key == null ? System.identityHashCode(this) : key.hashCode(); }

		@Override
		public String toString() { return "Reference{" + key + "=" + value + "}"; }
	}
}
