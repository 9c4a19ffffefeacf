// Stand-in for Minecraft 1.21.1: net.minecraft.core.registries.BuiltInRegistries. Holds only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;

// The registries start empty; vanilla constants (Items, Blocks, SoundEvents, ...) register themselves when their
// classes initialise, and the loader registers the mod's DeferredRegister entries.
public class BuiltInRegistries {
	/**
	 * No freeze step exists here, so these registries accept entries at any time, whereas the game
	 * freezes them after bootstrap and rejects later registrations.
	 */
	private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
	public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;
	public static final Registry<GameEvent> GAME_EVENT = registerSimple(Registries.GAME_EVENT);
	public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
	public static final DefaultedRegistry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "empty");
	public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
	public static final DefaultedRegistry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "air");
	public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "pig");
	public static final DefaultedRegistry<Item> ITEM = registerDefaulted(Registries.ITEM, "air");
	public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);
	public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU);
	public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registerSimple(Registries.RECIPE_SERIALIZER);
	public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
	public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
	public static final Registry<DataComponentType<?>> ENCHANTMENT_EFFECT_COMPONENT_TYPE = registerSimple(Registries.ENCHANTMENT_EFFECT_COMPONENT_TYPE);
	public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
	public static final Registry<ArmorMaterial> ARMOR_MATERIAL = registerSimple(Registries.ARMOR_MATERIAL);

	private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
		return internalRegister(key, new MappedRegistry<>(key));
	}

	private static <T> DefaultedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
		return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key));
	}

	@SuppressWarnings("unchecked")
	private static <T, R extends MappedRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
		WRITABLE_REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) key, registry);
		return registry;
	}
}
