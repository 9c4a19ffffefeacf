// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.AbstractTexture. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

/** A texture that is never uploaded. */
public abstract class AbstractTexture implements AutoCloseable {
	@Override
	public void close() {
	}
}
