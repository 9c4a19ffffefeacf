// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.EntityRenderDispatcher. Holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityRenderDispatcher {
	public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
	public final TextureManager textureManager;
	public final Options options;
	private final Minecraft minecraft;
	private final ItemRenderer itemRenderer;
	private final BlockRenderDispatcher blockRenderDispatcher;
	private final ItemInHandRenderer itemInHandRenderer;
	private final Font font;
	private final EntityModelSet entityModels;
	private Level level;
	public Camera camera;
	public Entity crosshairPickEntity;

	public EntityRenderDispatcher(Minecraft minecraft, TextureManager textureManager, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher, Font font,
			Options options, EntityModelSet entityModels) {
		this.minecraft = minecraft;
		this.textureManager = textureManager;
		this.itemRenderer = itemRenderer;
		this.blockRenderDispatcher = blockRenderDispatcher;
		this.itemInHandRenderer = new ItemInHandRenderer(minecraft, this, itemRenderer);
		this.font = font;
		this.options = options;
		this.entityModels = entityModels;
	}

	/** The renderer for an entity: players by skin model, everything else by entity type (null if none is registered). */
	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
		if (entity instanceof AbstractClientPlayer player) {
			EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
			return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
		}
		return (EntityRenderer<? super T>) renderers.get(entity.getType());
	}

	/**
	 * The game also stores the camera's rotation here, which it uses for name tags; this stub
	 * keeps none.
	 */
	public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
		this.level = level;
		this.camera = camera;
		this.crosshairPickEntity = crosshairPickEntity;
	}

	/** Renders the entity at the given camera-relative position. */
	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		EntityRenderer<? super E> renderer = getRenderer(entity);
		if (renderer == null) return;
		poseStack.pushPose();
		// Unlike the game, this applies no renderer offset, draws no shadow, fire or hitbox, and
		// does not turn a failure into a crash report.
		poseStack.translate(x, y, z);
		renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
		poseStack.popPose();
	}

	public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
		return playerRenderers;
	}

	/** Stand-in for the resource reload: builds every renderer from the registered factories. */
	public void reloadRenderers() {
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, itemInHandRenderer,
				minecraft.getModelManager(), entityModels, font);
		renderers = EntityRenderers.createEntityRenderers(context);
		playerRenderers = EntityRenderers.createPlayerRenderers(context);
	}

	public ItemInHandRenderer getItemInHandRenderer() {
		return itemInHandRenderer;
	}
}
