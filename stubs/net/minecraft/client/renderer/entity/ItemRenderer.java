// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.ItemRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
	private final ModelManager modelManager;

	/** Stand-in constructor (the game's also takes the client, texture manager, item colours and the special-item renderer). */
	public ItemRenderer(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	/** Applies the model's display transform for the context and writes its quads to the translucent item buffer. */
	public void render(ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int combinedLight,
			int combinedOverlay, BakedModel model) {
		if (itemStack.isEmpty()) return;
		poseStack.pushPose();
		model.getTransforms().getTransform(displayContext).apply(leftHand, poseStack);
		poseStack.translate(-0.5F, -0.5F, -0.5F);
		// This always uses the translucent entity buffer on the block atlas, with no glint, no
		// item-colour tint and no custom renderer; the game picks these per item.
		VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
		RandomSource random = RandomSource.create(42L);
		for (Direction direction : Direction.values()) renderQuads(poseStack, buffer, model, direction, random, combinedLight, combinedOverlay);
		renderQuads(poseStack, buffer, model, null, random, combinedLight, combinedOverlay);
		poseStack.popPose();
	}

	private static void renderQuads(PoseStack poseStack, VertexConsumer buffer, BakedModel model, Direction direction, RandomSource random, int light, int overlay) {
		for (BakedQuad quad : model.getQuads(null, direction, random)) buffer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, overlay);
	}

	/** The item's inventory model ("namespace:item#inventory"). */
	public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
		// Level, entity and seed are ignored and no item overrides are applied; the game resolves
		// those from them.
		return modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
	}

	public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay, PoseStack poseStack, MultiBufferSource bufferSource,
			Level level, int seed) {
		if (stack.isEmpty()) return;
		render(stack, displayContext, false, poseStack, bufferSource, combinedLight, combinedOverlay, getModel(stack, level, null, seed));
	}
}
