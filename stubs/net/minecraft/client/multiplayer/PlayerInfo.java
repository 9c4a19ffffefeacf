// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.PlayerInfo. Holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

/** One entry of the client's player list: who the player is, their game mode and skin. */
public class PlayerInfo {
	private GameType gameMode = GameType.SURVIVAL;
	private final PlayerSkin skin;

	public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
		this.skin = DefaultPlayerSkin.get(profile.getId());
	}

	public GameType getGameMode() {
		return gameMode;
	}

	public PlayerSkin getSkin() {
		return skin;
	}
}
