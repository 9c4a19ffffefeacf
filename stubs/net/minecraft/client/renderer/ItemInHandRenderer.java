// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.ItemInHandRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The first-person hands: the hand events fire as in the game; the arm and the items draw nothing. */
public class ItemInHandRenderer {
	private final Minecraft minecraft;
	private final EntityRenderDispatcher entityRenderDispatcher;
	private final ItemRenderer itemRenderer;

	public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
		this.minecraft = minecraft;
		this.entityRenderDispatcher = entityRenderDispatcher;
		this.itemRenderer = itemRenderer;
	}

	/** The main hand always, the off hand when it holds something; an empty main hand shows the bare arm. */
	public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffer, LocalPlayer player, int combinedLight) {
		float pitch = player.getViewXRot(partialTicks);
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.getItemInHand(hand);
			if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
			float swing = player.swinging && player.swingingArm == hand ? Math.min(1.0F, (player.swingTime + partialTicks) / 6.0F) : 0.0F;
			if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, combinedLight, partialTicks, pitch, swing, 0.0F, stack)).isCanceled()) continue;
			HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
			if (hand == InteractionHand.MAIN_HAND && stack.isEmpty() && !player.isInvisible())
				NeoForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffer, combinedLight, player, arm));
		}
		buffer.endBatch();
	}
}
