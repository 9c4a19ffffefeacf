// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerLevel. Holds only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource;

	/** Stand-in constructor: the level of one dimension of the given server. */
	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, server.registryAccess(), false);
		this.server = server;
		this.chunkSource = new ServerChunkCache(this);
	}

	@Override public MinecraftServer getServer() {return server;}
	@Override public ServerChunkCache getChunkSource() {return chunkSource;}
	public DimensionDataStorage getDataStorage() {return chunkSource.getDataStorage();}
	public void setDayTime(long time) {dayTime = time;}
	/** Stand-in for the level data's game time, which the host restores from level.dat at start. */
	public void setGameTime(long time) {gameTime = time;}
	@Override public GameRules getGameRules() {return server.getGameRules();}

	/** Outside spawn protection and inside the world border. */
	@Override public boolean mayInteract(Player player, BlockPos pos) {
		return !server.isUnderSpawnProtection(this, pos, player) && getWorldBorder().isWithinBounds(pos);
	}

	@Override public List<ServerPlayer> players() {
		List<ServerPlayer> players = new ArrayList<>();
		for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
		return players;
	}
	public Entity getEntity(UUID uuid) {
		for (Entity entity : entities) if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
		return null;
	}
	public Iterable<Entity> getAllEntities() {return new ArrayList<>(entities);}

	/** Adds the entity unless it was removed, one with the same UUID is already here, or a join listener cancels it. */
	@Override public boolean addFreshEntity(Entity entity) {
		if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
		entities.add(entity);
		return true;
	}
	/** Adds a joining player, replacing an older entity with the same UUID. */
	public void addNewPlayer(ServerPlayer player) {
		Entity existing = getEntity(player.getUUID());
		if (existing != null) entities.remove(existing);
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false)).isCanceled()) return;
		entities.add(player);
	}

	/** Particles are not shown here; returns how many players are near enough (32 blocks) to have been sent them. */
	public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
		Vec3 at = new Vec3(x, y, z);
		int sent = 0;
		for (ServerPlayer player : players()) if (player.position().distanceToSqr(at) < 32.0 * 32.0) sent++;
		return sent;
	}

	/** One game tick: time, due block ticks, then every entity that is not riding another; removed entities are dropped. */
	public void tick(BooleanSupplier hasTimeLeft) {
		gameTime++;
		dayTime++;
		List<ScheduledTick> due = new ArrayList<>();
		for (Iterator<ScheduledTick> it = blockTicks.iterator(); it.hasNext();) {
			ScheduledTick tick = it.next();
			if (tick.triggerTick() <= gameTime) {due.add(tick); it.remove();}
		}
		for (ScheduledTick tick : due) {
			BlockState state = getBlockState(tick.pos());
			if (state.is(tick.block())) state.tick(this, tick.pos(), random);
		}
		for (Entity entity : new ArrayList<>(entities))
			if (!entity.isRemoved() && !entity.isPassenger()) tickNonPassenger(entity);
		entities.removeIf(Entity::isRemoved);
	}

	public void tickNonPassenger(Entity entity) {
		entity.setOldPosAndRot();
		entity.tickCount++;
		entity.tick();
	}
}
