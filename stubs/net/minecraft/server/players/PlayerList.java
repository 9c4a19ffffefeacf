// Stand-in for Minecraft 1.21.1: net.minecraft.server.players.PlayerList. Holds only the members this mod and the host call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	/** Null: players are not saved (the game always has one; the stand-in host sets it). */
	private PlayerDataStorage playerIo;
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

	/** Stand-in constructor. */
	public PlayerList(MinecraftServer server) {this.server = server;}

	/** Stand-in for the PlayerDataStorage the game's constructor takes. */
	public void setPlayerIo(PlayerDataStorage playerIo) {this.playerIo = playerIo;}
	public List<ServerPlayer> getPlayers() {return Collections.unmodifiableList(players);}
	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
		return null;
	}
	/** The player's advancement progress, kept by UUID across respawns. */
	public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
		PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements(server, player));
		progress.setPlayer(player);
		return progress;
	}
	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	/** Stand-in for placeNewPlayer(Connection, ServerPlayer, CommonListenerCookie): loads the player's saved data, gives it a connection and puts it in its level. */
	public void placeNewPlayer(ServerPlayer player) {
		load(player);
		player.connection = new ServerGamePacketListenerImpl(server, player);
		players.add(player);
		player.serverLevel().addNewPlayer(player);
	}
	public Optional<CompoundTag> load(ServerPlayer player) {return playerIo == null ? Optional.empty() : playerIo.load(player);}
	protected void save(ServerPlayer player) {if (playerIo != null) playerIo.save(player);}
	/** A leaving player is saved, then taken off the list. */
	public void remove(ServerPlayer player) {
		save(player);
		players.remove(player);
	}
	/**
	 * The player clicked Respawn (keepInventory: back from the End): a new player entity at the world spawn (no beds in the
	 * stand-in) takes the old one's id and connection, restoreFrom carries over what is kept, then PlayerRespawnEvent.
	 */
	public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
		players.remove(player);
		player.remove(reason);
		ServerLevel level = server.overworld();
		ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
		fresh.connection = player.connection;
		if (fresh.connection != null) fresh.connection.player = fresh;
		fresh.restoreFrom(player, keepInventory);
		fresh.setId(player.getId());
		level.addNewPlayer(fresh);
		players.add(fresh);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepInventory));
		return fresh;
	}
}
