// Stand-in for Minecraft 1.21.1: net.minecraft.server.PlayerAdvancements. Holds only the members the host calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/** One player's advancement progress: the criteria done so far. (Not written to the world folder by the stand-in.) */
public class PlayerAdvancements {
	private final MinecraftServer server;
	private ServerPlayer player;
	private final Map<AdvancementHolder, Set<String>> progress = new HashMap<>();

	public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	/** The player entity this progress belongs to (a respawn hands it to the new entity). */
	public void setPlayer(ServerPlayer player) {
		this.player = player;
	}

	public boolean isDone(AdvancementHolder advancement) {
		List<List<String>> groups = server.getAdvancements().requirements(advancement);
		Set<String> done = progress.getOrDefault(advancement, Set.of());
		return !groups.isEmpty() && groups.stream().allMatch(group -> group.stream().anyMatch(done::contains));
	}

	/** Marks the criterion done; when that completes the advancement, the player earns it (the earn event). False when the criterion was done already. */
	public boolean award(AdvancementHolder advancement, String criterion) {
		boolean wasDone = isDone(advancement);
		if (!progress.computeIfAbsent(advancement, key -> new HashSet<>()).add(criterion)) return false;
		if (!wasDone && isDone(advancement)) NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
		return true;
	}
}
