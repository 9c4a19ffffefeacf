// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RenderHandEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired before a first-person hand (with its item) is drawn; cancelling it skips that hand. */
public class RenderHandEvent extends Event implements ICancellableEvent {
	private final InteractionHand hand;
	private final PoseStack poseStack;
	private final MultiBufferSource multiBufferSource;
	private final float swingProgress;
	private final float equipProgress;

	/**
	 * This stub drops packedLight, partialTick, interpolatedPitch and the item stack, unlike
	 * NeoForge, which keeps them and offers a getter for each.
	 */
	public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, float partialTick, float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
		this.hand = hand;
		this.poseStack = poseStack;
		this.multiBufferSource = multiBufferSource;
		this.swingProgress = swingProgress;
		this.equipProgress = equipProgress;
	}

	public InteractionHand getHand() {
		return hand;
	}

	public PoseStack getPoseStack() {
		return poseStack;
	}

	public MultiBufferSource getMultiBufferSource() {
		return multiBufferSource;
	}

	public float getSwingProgress() {
		return swingProgress;
	}

	public float getEquipProgress() {
		return equipProgress;
	}
}
