// Stand-in for NeoForge 21.1: net.neoforged.neoforge.attachment.AttachmentType. Holds only the members this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
	private final Supplier<T> defaultValueSupplier;
	private final boolean serializable;
	private final boolean copyOnDeath;

	private AttachmentType(Builder<T> builder) {
		this.defaultValueSupplier = builder.defaultValueSupplier;
		this.serializable = builder.serializable;
		this.copyOnDeath = builder.copyOnDeath;
	}

	/** Values are saved and loaded through their own {@link INBTSerializable} methods. */
	public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValueConstructor) {
		return new Builder<>(defaultValueConstructor, true);
	}

	// ---- stand-in methods used by the host's attachment holders ----

	/** A fresh default value, as given to the builder. */
	public T createDefault() {
		return defaultValueSupplier.get();
	}

	/** Whether the value is carried onto the new player entity after death. */
	public boolean copiesOnDeath() {
		return copyOnDeath;
	}

	/** Whether the value is written when its holder is saved. */
	public boolean isSerializable() {
		return serializable;
	}

	/** Writes a value of a serializable type; null for types that are not saved. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Tag write(T value, HolderLookup.Provider provider) {
		if (!serializable) return null;
		return ((INBTSerializable) value).serializeNBT(provider);
	}

	/** Reads a value of a serializable type into a fresh default instance. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public T read(Tag tag, HolderLookup.Provider provider) {
		T value = createDefault();
		if (serializable) ((INBTSerializable) value).deserializeNBT(provider, tag);
		return value;
	}

	public static class Builder<T> {
		private final Supplier<T> defaultValueSupplier;
		private final boolean serializable;
		private boolean copyOnDeath;

		private Builder(Supplier<T> defaultValueSupplier, boolean serializable) {
			this.defaultValueSupplier = Objects.requireNonNull(defaultValueSupplier);
			this.serializable = serializable;
		}

		public Builder<T> copyOnDeath() {
			if (!serializable) throw new IllegalStateException("copyOnDeath requires a serializable attachment");
			this.copyOnDeath = true;
			return this;
		}

		public AttachmentType<T> build() {
			return new AttachmentType<>(this);
		}
	}
}
