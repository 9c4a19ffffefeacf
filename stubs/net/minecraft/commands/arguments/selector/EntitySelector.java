// Stand-in for Minecraft 1.21.1: net.minecraft.commands.arguments.selector.EntitySelector. A parsed @-selector, name or UUID, resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
	public static final int INFINITE = Integer.MAX_VALUE;
	private final int maxResults;
	private final boolean includesEntities;
	private final char type; // 's', 'p', 'a', 'r', 'e', 'n', or 0 for a name or UUID
	private final String playerName;
	private final UUID entityUUID;

	public EntitySelector(int maxResults, boolean includesEntities, char type, String playerName, UUID entityUUID) {
		this.maxResults = maxResults;
		this.includesEntities = includesEntities;
		this.type = type;
		this.playerName = playerName;
		this.entityUUID = entityUUID;
	}

	public int getMaxResults() { return maxResults; }
	public boolean includesEntities() { return includesEntities; }
	public boolean isSelfSelector() { return type == 's'; }
	public boolean usesSelector() { return type != 0; }

	private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
		if (usesSelector() && !source.hasPermission(Commands.LEVEL_GAMEMASTERS))
			throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
	}

	public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
		checkPermissions(source);
		List<? extends Entity> list = findEntities(source);
		if (list.isEmpty())
			throw EntityArgument.NO_ENTITIES_FOUND.create();
		if (list.size() > 1)
			throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
		return list.get(0);
	}

	public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
		checkPermissions(source);
		if (!includesEntities)
			return findPlayers(source);
		if (type == 0) {
			for (ServerPlayer player : allPlayers(source))
				if (player.getUUID().equals(entityUUID))
					return List.of(player);
			// After the players, a UUID is looked for only among the entities of the source's
			// level, whereas the game searches every loaded level for it.
			for (Entity entity : levelEntities(source))
				if (entity.getUUID().equals(entityUUID))
					return List.of(entity);
			return List.of();
		}
		if (type == 's')
			return source.getEntity() == null ? List.of() : List.of(source.getEntity());
		List<Entity> found = new ArrayList<>();
		for (Entity entity : levelEntities(source))
			if (entity.isAlive())
				found.add(entity);
		if (type == 'n')
			found.sort(nearest(source));
		return limit(found);
	}

	public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
		checkPermissions(source);
		List<ServerPlayer> list = findPlayers(source);
		if (list.size() != 1)
			throw EntityArgument.NO_PLAYERS_FOUND.create();
		return list.get(0);
	}

	public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
		checkPermissions(source);
		List<ServerPlayer> found = new ArrayList<>();
		if (type == 0) {
			for (ServerPlayer player : allPlayers(source))
				if (playerName != null ? player.getScoreboardName().equalsIgnoreCase(playerName) : player.getUUID().equals(entityUUID))
					found.add(player);
			return found;
		}
		if (type == 's') {
			if (source.getEntity() instanceof ServerPlayer player)
				found.add(player);
			return found;
		}
		if (type == 'a')
			return new ArrayList<>(allPlayers(source));
		ServerLevel level = source.getLevel();
		if (level != null)
			for (ServerPlayer player : level.players())
				if (player.isAlive())
					found.add(player);
		if (type == 'r') {
			if (found.isEmpty())
				return found;
			return List.of(found.get(level.random.nextInt(found.size())));
		}
		found.sort(nearest(source));
		return limit(found);
	}

	private <T extends Entity> List<T> limit(List<T> list) {
		return list.size() <= maxResults ? list : new ArrayList<>(list.subList(0, maxResults));
	}

	private static Comparator<Entity> nearest(CommandSourceStack source) {
		Vec3 from = source.getPosition();
		return Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from));
	}

	private static List<ServerPlayer> allPlayers(CommandSourceStack source) {
		if (source.getServer() != null)
			return source.getServer().getPlayerList().getPlayers();
		return source.getLevel() == null ? List.of() : source.getLevel().players();
	}

	// Every entity of the source's level (the stand-in's @e does not look into other dimensions).
	private static List<? extends Entity> levelEntities(CommandSourceStack source) {
		ServerLevel level = source.getLevel();
		if (level == null)
			return List.of();
		AABB everywhere = new AABB(new Vec3(-3.0E7, -2.0E7, -3.0E7), new Vec3(3.0E7, 2.0E7, 3.0E7));
		return level.getEntities((Entity) null, everywhere, entity -> true);
	}

	@Override
	public String toString() {
		return type != 0 ? "@" + type : playerName != null ? playerName : String.valueOf(entityUUID);
	}
}
