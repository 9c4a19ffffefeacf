// Stand-in for NeoForge 21.1: net.neoforged.neoforge.capabilities.BaseCapability. Holds only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;

/** A named capability; providers answer it for an object (O) given a context (C). */
public abstract class BaseCapability<T, C> {
	private final ResourceLocation name;
	private final List<BiFunction<Object, C, T>> providers = new ArrayList<>();

	protected BaseCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		this.name = name;
	}

	/** The first non-null answer of the providers, or null when no provider handles the object. */
	protected T query(Object object, C context) {
		for (BiFunction<Object, C, T> provider : providers) {
			T result = provider.apply(object, context);
			if (result != null) return result;
		}
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
