// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.AgeableListModel. Holds only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model drawn as its head parts and body parts (children get a bigger head, as in the game). */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
	private final boolean scaleHead;
	private final float babyYHeadOffset;
	private final float babyZHeadOffset;
	private final float babyHeadScale;
	private final float babyBodyScale;
	private final float bodyYOffset;

	protected AgeableListModel(boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset) {
		this(scaleHead, babyYHeadOffset, babyZHeadOffset, 2.0F, 2.0F, 24.0F);
	}

	protected AgeableListModel(boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset, float babyHeadScale, float babyBodyScale, float bodyYOffset) {
		this(RenderType::entityCutoutNoCull, scaleHead, babyYHeadOffset, babyZHeadOffset, babyHeadScale, babyBodyScale, bodyYOffset);
	}

	protected AgeableListModel(Function<ResourceLocation, RenderType> renderType, boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset, float babyHeadScale,
			float babyBodyScale, float bodyYOffset) {
		super(renderType);
		this.scaleHead = scaleHead;
		this.babyYHeadOffset = babyYHeadOffset;
		this.babyZHeadOffset = babyZHeadOffset;
		this.babyHeadScale = babyHeadScale;
		this.babyBodyScale = babyBodyScale;
		this.bodyYOffset = bodyYOffset;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		if (young) {
			poseStack.pushPose();
			if (scaleHead) {
				float scale = 1.5F / babyHeadScale;
				poseStack.scale(scale, scale, scale);
			}
			poseStack.translate(0.0F, babyYHeadOffset / 16.0F, babyZHeadOffset / 16.0F);
			for (ModelPart part : headParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
			poseStack.popPose();
			poseStack.pushPose();
			float scale = 1.0F / babyBodyScale;
			poseStack.scale(scale, scale, scale);
			poseStack.translate(0.0F, bodyYOffset / 16.0F, 0.0F);
			for (ModelPart part : bodyParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
			poseStack.popPose();
		} else {
			for (ModelPart part : headParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
			for (ModelPart part : bodyParts()) part.render(poseStack, buffer, packedLight, packedOverlay, color);
		}
	}

	protected abstract Iterable<ModelPart> headParts();

	protected abstract Iterable<ModelPart> bodyParts();
}
