// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.AbstractTexture. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

/** A texture that is never uploaded: only the filtering flags the game would set. */
public abstract class AbstractTexture implements AutoCloseable {
	protected boolean blur;
	protected boolean mipmap;

	public void setFilter(boolean blur, boolean mipmap) {
		this.blur = blur;
		this.mipmap = mipmap;
	}

	@Override
	public void close() {
	}
}
