// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.EntityRenderersEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
	protected EntityRenderersEvent() {
	}

	/** Fired on the mod bus to register entity renderers (the factories go into the given map). */
	public static class RegisterRenderers extends EntityRenderersEvent {
		private final Map<EntityType<?>, EntityRendererProvider<?>> renderers;

		public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> renderers) {
			this.renderers = renderers;
		}

		/**
		 * This stub only stores the factory in the constructor's map, where NeoForge registers it
		 * through EntityRenderers.
		 */
		public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) {
			renderers.put(entityType, entityRendererProvider);
		}
	}

	/** Fired on the mod bus once renderers exist, to add render layers to them. */
	public static class AddLayers extends EntityRenderersEvent {
		private final Map<EntityType<?>, EntityRenderer<?>> renderers;
		private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;

		/**
		 * Unlike NeoForge's, this stub AddLayers has no getContext or getEntityModels and only
		 * looks up the two maps it is given.
		 */
		public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers) {
			this.renderers = renderers;
			this.skinMap = playerRenderers;
		}

		public Set<PlayerSkin.Model> getSkins() {
			return skinMap.keySet();
		}

		@SuppressWarnings("unchecked")
		public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) {
			return (R) skinMap.get(skinModel);
		}

		@SuppressWarnings("unchecked")
		public <T extends LivingEntity, R extends LivingEntityRenderer<T, ? extends EntityModel<T>>> R getRenderer(EntityType<? extends T> entityType) {
			return (R) renderers.get(entityType);
		}
	}
}
