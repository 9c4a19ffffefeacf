// Stand-in for Minecraft 1.21.1: net.minecraft.server.players.PlayerList. Holds only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();

	/** Stand-in constructor. */
	public PlayerList(MinecraftServer server) {this.server = server;}

	public MinecraftServer getServer() {return server;}
	public List<ServerPlayer> getPlayers() {return Collections.unmodifiableList(players);}
	public int getPlayerCount() {return players.size();}
	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
		return null;
	}
	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	/** Stand-in for placeNewPlayer(Connection, ServerPlayer, CommonListenerCookie): gives the player a connection and puts it in its level. */
	public void placeNewPlayer(ServerPlayer player) {
		player.connection = new ServerGamePacketListenerImpl(server, player);
		players.add(player);
		player.serverLevel().addNewPlayer(player);
	}
	public void remove(ServerPlayer player) {players.remove(player);}
}
