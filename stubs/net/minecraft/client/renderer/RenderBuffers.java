// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderBuffers. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
	private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));

	public RenderBuffers(int sectionBufferCount) {
	}

	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}
}
