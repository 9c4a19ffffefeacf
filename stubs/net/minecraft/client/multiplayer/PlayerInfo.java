// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.PlayerInfo. Holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

/** One entry of the client's player list: who the player is, their game mode and skin. */
public class PlayerInfo {
	private final GameProfile profile;
	private GameType gameMode = GameType.SURVIVAL;
	private PlayerSkin skin;
	private int latency;

	public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
		this.profile = profile;
		this.skin = DefaultPlayerSkin.get(profile.getId());
	}

	public GameProfile getProfile() {
		return profile;
	}

	public GameType getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}

	public int getLatency() {
		return latency;
	}

	public PlayerSkin getSkin() {
		return skin;
	}

	/** Stand-in for the skin download finishing. */
	public void setSkin(PlayerSkin skin) {
		this.skin = skin;
	}
}
