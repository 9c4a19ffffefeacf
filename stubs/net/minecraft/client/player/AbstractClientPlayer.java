// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.AbstractClientPlayer. Holds only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player as the client sees it: game mode and skin come from the connection's player list. */
public abstract class AbstractClientPlayer extends Player {
	private PlayerInfo playerInfo;
	public final ClientLevel clientLevel;

	public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
		// The player starts at the origin facing angle 0; the game passes the level's shared spawn
		// position and angle instead.
		super(clientLevel, BlockPos.ZERO, 0.0F, gameProfile);
		this.clientLevel = clientLevel;
	}

	@Override
	public boolean isSpectator() {
		PlayerInfo info = getPlayerInfo();
		return info != null && info.getGameMode() == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		PlayerInfo info = getPlayerInfo();
		return info != null && info.getGameMode() == GameType.CREATIVE;
	}

	protected PlayerInfo getPlayerInfo() {
		if (playerInfo == null) {
			ClientPacketListener connection = Minecraft.getInstance().getConnection();
			if (connection != null) playerInfo = connection.getPlayerInfo(getUUID());
		}
		return playerInfo;
	}

	public PlayerSkin getSkin() {
		PlayerInfo info = getPlayerInfo();
		return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
	}
}
