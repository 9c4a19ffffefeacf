// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.ClientPacketListener. Holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * The client end of the connection: the local profile, the player list and the command tree the server sent.
 * Commands typed on the client are queued in sentCommands; the host's loopback hands them to the server.
 */
public class ClientPacketListener {
	private final Minecraft minecraft;
	private final GameProfile localGameProfile;
	private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
	private CommandDispatcher<SharedSuggestionProvider> commands = new CommandDispatcher<>();
	public final List<String> sentCommands = new ArrayList<>();

	/** Stand-in constructor (the game's takes the network connection and the login's common data). */
	public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
		this.minecraft = minecraft;
		this.localGameProfile = localGameProfile;
		playerInfoMap.put(localGameProfile.getId(), new PlayerInfo(localGameProfile, false));
	}

	public GameProfile getLocalGameProfile() {
		return localGameProfile;
	}

	public CommandDispatcher<SharedSuggestionProvider> getCommands() {
		return commands;
	}

	/** Stand-in for receiving the server's command tree. */
	public void setCommands(CommandDispatcher<SharedSuggestionProvider> commands) {
		this.commands = commands;
	}

	/** Sends a command (without the leading slash) to the server. */
	public void sendCommand(String command) {
		sentCommands.add(command);
	}

	public PlayerInfo getPlayerInfo(UUID uuid) {
		return playerInfoMap.get(uuid);
	}
}
