// Stand-in for NeoForge 21.1: net.neoforged.neoforge.capabilities.EntityCapability. Holds only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class EntityCapability<T, C> extends BaseCapability<T, C> {
	private EntityCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		super(name, typeClass, contextClass);
	}

	public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
		return new EntityCapability<>(name, typeClass, contextClass);
	}

	public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
		return create(name, typeClass, void.class);
	}

	/** The capability of the entity, or null when no provider gives one. */
	public T getCapability(Entity entity, C context) {
		return query(entity, context);
	}
}
