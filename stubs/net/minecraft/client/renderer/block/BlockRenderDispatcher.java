// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.block.BlockRenderDispatcher. Holds only the members this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Block models are not baked here, so a single block draws nothing. */
public class BlockRenderDispatcher {
	public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
	}
}
