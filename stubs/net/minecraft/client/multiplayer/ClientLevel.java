// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.ClientLevel. Holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level as the client holds it: the entities the server sent, its time, and the particles spawned in it. */
public class ClientLevel extends Level {
	private final Minecraft minecraft = Minecraft.getInstance();
	private final ClientChunkCache chunkSource;

	/** Stand-in constructor (the game's also takes the level data, dimension type, view distances, profiler and renderer). */
	public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
		super(dimension, registryAccess, true);
		this.chunkSource = new ClientChunkCache(this);
	}

	public void setGameTime(long time) {
		gameTime = time;
	}

	public void tickNonPassenger(Entity entity) {
		entity.setOldPosAndRot();
		entity.tickCount++;
		entity.tick();
	}

	public Iterable<Entity> entitiesForRendering() {
		List<Entity> visible = new ArrayList<>();
		for (Entity entity : entities) if (!entity.isRemoved()) visible.add(entity);
		return visible;
	}

	/** Adds an entity the server sent, replacing any older one with the same id. */
	public void addEntity(Entity entity) {
		removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
		entities.add(entity);
	}

	public void removeEntity(int entityId, Entity.RemovalReason reason) {
		Entity entity = getEntity(entityId);
		if (entity != null) {
			entity.setRemoved(reason);
			entities.remove(entity);
		}
	}

	@Override
	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity entity : entities) if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) players.add(player);
		return players;
	}

	@Override
	public ClientChunkCache getChunkSource() {
		return chunkSource;
	}

	/** Particles go to the client's particle engine. */
	@Override
	public void addParticle(ParticleOptions particleData, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		minecraft.particleEngine.createParticle(particleData, x, y, z, xSpeed, ySpeed, zSpeed);
	}
}
