// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.DefaultPlayerSkin. Holds only the members this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins a player without a custom one gets, picked from the UUID (Steve wide, Alex slim). */
public class DefaultPlayerSkin {
	private static final PlayerSkin[] DEFAULT_SKINS = {
			skin("textures/entity/player/wide/steve.png", PlayerSkin.Model.WIDE),
			skin("textures/entity/player/slim/alex.png", PlayerSkin.Model.SLIM)};

	private static PlayerSkin skin(String path, PlayerSkin.Model model) {
		return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", path), null, null, null, model, true);
	}

	public static PlayerSkin get(UUID uuid) {
		return DEFAULT_SKINS[Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length)];
	}
}
