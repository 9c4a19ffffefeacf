// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureManager. Holds only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
	private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

	public TextureManager() {
		register(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
		register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
	}

	public void register(ResourceLocation path, AbstractTexture texture) {
		byPath.put(path, texture);
	}

	/** The texture registered at path; an unknown path gets a plain texture, as the game loads one on first use. */
	public AbstractTexture getTexture(ResourceLocation path) {
		return byPath.computeIfAbsent(path, SimpleTexture::new);
	}

	@Override
	public void close() {
		byPath.values().forEach(AbstractTexture::close);
		byPath.clear();
	}
}
