// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureAtlas. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An atlas whose sprites are added as they are asked for, each in its own cell of a 16-wide grid. */
public class TextureAtlas extends AbstractTexture {
	public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
	private static final int GRID = 16;
	private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new LinkedHashMap<>();
	private final ResourceLocation location;

	public TextureAtlas(ResourceLocation location) {
		this.location = location;
	}

	public TextureAtlasSprite getSprite(ResourceLocation name) {
		return texturesByName.computeIfAbsent(name, key -> {
			int index = texturesByName.size();
			float cell = 1.0F / GRID;
			float u = (index % GRID) * cell;
			float v = (index / GRID % GRID) * cell;
			return new TextureAtlasSprite(location, key, u, v, u + cell, v + cell);
		});
	}
}
