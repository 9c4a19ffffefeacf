// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.Level. Holds only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;

/**
 * Stand-in level: blocks live in chunks created on demand (a position with nothing stored is air, every chunk
 * counts as loaded), entities in one list, and game time, weather and scheduled block ticks as plain fields.
 * Sounds, particles and level events do nothing.
 */
public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_end"));

	public final boolean isClientSide;
	public final RandomSource random = RandomSource.create();
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final RegistryAccess registryAccess;
	private final WorldBorder worldBorder = new WorldBorder();
	private final GameRules gameRules = new GameRules();
	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	private final ChunkSource chunkSource;
	/** Every entity added to this level; removed ones stay until the tick prunes them and are skipped by queries. */
	protected final List<Entity> entities = new ArrayList<>();
	/** Block ticks asked for with scheduleTick, run by the server level's tick when their time comes. */
	protected final List<ScheduledTick> blockTicks = new ArrayList<>();
	protected long gameTime;
	protected long dayTime;
	protected float rainLevel;
	private BlockPos spawnPos = new BlockPos(0, 64, 0);
	private float spawnAngle;

	protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
		this.dimension = dimension;
		this.registryAccess = registryAccess;
		this.isClientSide = isClientSide;
		this.dimensionType = dimension == NETHER ? new DimensionType(false, true, true, false, 0, 256)
				: dimension == END ? new DimensionType(false, false, false, false, 0, 256)
				: new DimensionType(true, false, false, true, -64, 384);
		this.chunkSource = new LevelChunkSource();
	}

	public ResourceKey<Level> dimension() {return dimension;}
	@Override public DimensionType dimensionType() {return dimensionType;}
	@Override public RegistryAccess registryAccess() {return registryAccess;}
	@Override public boolean isClientSide() {return isClientSide;}
	@Override public MinecraftServer getServer() {return null;}
	@Override public RandomSource getRandom() {return random;}
	@Override public WorldBorder getWorldBorder() {return worldBorder;}
	public GameRules getGameRules() {return gameRules;}
	public long getGameTime() {return gameTime;}
	public long getDayTime() {return dayTime;}
	/** Day while the sun is up: from tick 23460 of a day to tick 12542 of the next, as vanilla's sky darkness has it. */
	public boolean isDay() {
		if (!dimensionType.hasSkyLight()) return false;
		long time = Math.floorMod(dayTime, 24000L);
		return time < 12542L || time >= 23460L;
	}
	public boolean isRaining() {return rainLevel > 0.2F;}
	public boolean isRainingAt(BlockPos pos) {
		return isRaining() && canSeeSky(pos) && getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY() <= pos.getY();
	}
	public BlockPos getSharedSpawnPos() {return spawnPos;}
	public void setDefaultSpawnPos(BlockPos pos, float angle) {spawnPos = pos.immutable(); spawnAngle = angle;}
	public boolean mayInteract(Player player, BlockPos pos) {return true;}

	// Blocks

	public LevelChunk getChunk(int chunkX, int chunkZ) {return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));}
	public LevelChunk getChunkAt(BlockPos pos) {return getChunk(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16));}
	/** Stand-in (for the host's saving): every column that holds blocks. */
	public java.util.Collection<LevelChunk> chunks() {return java.util.Collections.unmodifiableCollection(chunks.values());}
	@Override public ChunkSource getChunkSource() {return chunkSource;}
	@Override public LevelLightEngine getLightEngine() {return getChunkSource().getLightEngine();}
	@Override public boolean hasChunk(int chunkX, int chunkZ) {return true;}

	@Override public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
		LevelChunk chunk = chunks.get(ChunkPos.asLong(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16)));
		return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
	}
	@Override public FluidState getFluidState(BlockPos pos) {return getBlockState(pos).getFluidState();}
	@Override public BlockEntity getBlockEntity(BlockPos pos) {return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);}
	public void removeBlockEntity(BlockPos pos) {if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);}

	@Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		if (isOutsideBuildHeight(pos) || recursionLeft <= 0) return false;
		BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & 64) != 0);
		if (old != null && !isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
		return old != null;
	}
	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {return setBlock(pos, state, Block.UPDATE_ALL);}
	/** Leaves the fluid the block held (so water stays water), as the game does. */
	@Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
	}
	/** Replaces the block with its fluid (or air). Item drops need loot tables and are not made here. */
	@Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
		BlockState state = getBlockState(pos);
		if (state.isAir()) return false;
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
	}
	/** Tells the six blocks around pos that the block there changed (as a redstone-powered dispenser learns it). */
	public void updateNeighborsAt(BlockPos pos, Block block) {
		for (Direction direction : Direction.values()) getBlockState(pos.relative(direction)).handleNeighborChanged(this, pos.relative(direction), block, pos, false);
	}
	@Override public void scheduleTick(BlockPos pos, Block block, int delay) {blockTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));}

	@Override public int getHeight(Heightmap.Types type, int x, int z) {
		return getChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16)).getHeight(type, x & 15, z & 15) + 1;
	}

	// Entities

	@Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
		List<Entity> result = new ArrayList<>();
		for (Entity entity : new ArrayList<>(entities))
			if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) result.add(entity);
		return result;
	}
	@Override public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : entities) if (entity instanceof Player player && !player.isRemoved()) players.add(player);
		return players;
	}
	public Entity getEntity(int id) {
		for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
		return null;
	}

	// Effects: nothing is drawn or heard here.

	@Override public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
	@Override public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}
	@Override public void levelEvent(Player player, int type, BlockPos pos, int data) {}
	/** A vibration from the entity at pos: the server posts it to NeoForge listeners (cancelling stops it); nothing here listens for vibrations. */
	public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
		if (!isClientSide) NeoForge.EVENT_BUS.post(new VanillaGameEvent(this, event, pos, entity));
	}
	public void createFireworks(double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, List<FireworkExplosion> explosions) {}

	/** A block tick asked for with scheduleTick. */
	protected record ScheduledTick(BlockPos pos, Block block, long triggerTick) {}

	// The chunk source of a plain level: every chunk is there.
	private final class LevelChunkSource extends ChunkSource {
		private final LevelLightEngine lightEngine = new LevelLightEngine(this, true, dimensionType.hasSkyLight());

		@Override public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {return Level.this.getChunk(chunkX, chunkZ);}
		@Override public LevelLightEngine getLightEngine() {return lightEngine;}
		@Override public BlockGetter getLevel() {return Level.this;}
	}
}
