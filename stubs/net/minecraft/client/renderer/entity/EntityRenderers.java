// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.EntityRenderers. Holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** The renderer factory for each entity type; the dispatcher builds its renderers from these. */
public class EntityRenderers {
	private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

	public static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
		PROVIDERS.put(entityType, provider);
	}

	public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
		Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
		PROVIDERS.forEach((type, provider) -> {
			try {
				renderers.put(type, provider.create(context));
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to create model for " + type, e);
			}
		});
		return renderers;
	}

	public static Map<PlayerSkin.Model, EntityRenderer<? extends Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
		Map<PlayerSkin.Model, EntityRenderer<? extends Player>> renderers = new LinkedHashMap<>();
		renderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
		renderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
		return renderers;
	}

	static {
		// Only armor stands get a renderer here; the game registers one for each of its entity
		// types.
		register(EntityType.ARMOR_STAND, ArmorStandRenderer::new);
	}
}
