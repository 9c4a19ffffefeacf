// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureAtlasSprite. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named region of an atlas; with no stitching, each sprite covers u and v from its u0/v0 to u1/v1. */
public class TextureAtlasSprite {
	private final ResourceLocation name;
	private final float u0;
	private final float u1;
	private final float v0;
	private final float v1;

	/** Stand-in constructor: the sprite's atlas, its name and its region in atlas coordinates. */
	public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, float u0, float v0, float u1, float v1) {
		this.name = name;
		this.u0 = u0;
		this.v0 = v0;
		this.u1 = u1;
		this.v1 = v1;
	}

	public float getU0() {
		return u0;
	}

	public float getU1() {
		return u1;
	}

	public float getV0() {
		return v0;
	}

	public float getV1() {
		return v1;
	}

	@Override
	public String toString() {
		return "TextureAtlasSprite{name='" + name + "', u0=" + u0 + ", u1=" + u1 + ", v0=" + v0 + ", v1=" + v1 + "}";
	}
}
