// Stand-in host (not a game class): the integrated server. Its overworld is a flat floor around spawn (grass on
// dirt on stone, top at y=63, 64x64 blocks); each tick posts the server, level and player tick events around the
// work the stand-in MinecraftServer and ServerLevel do. Its world folder holds what the game saves there: player
// files (playerdata/<uuid>.dat, read as a player joins, written as one leaves), each level's saved data
// (data/, DIM-1/data/, DIM1/data/), each level's blocks (region/blocks.dat; a saved world starts from them instead of
// a new floor) and the world's time (level.dat), written by saveWorld when the server stops.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HostServer extends MinecraftServer {
	public static final int RADIUS = 32, GROUND = 63;

	public final File worldDir;

	public HostServer(Thread serverThread, File worldDir) {
		super(serverThread, RegistryAccess.HostRegistryAccess.INSTANCE);
		this.worldDir = worldDir;
		getPlayerList().setPlayerIo(new PlayerDataStorage(new File(worldDir, "playerdata")));
		for (ServerLevel level : getAllLevels()) level.getDataStorage().setDataFolder(new File(levelDir(level), "data"));
		CompoundTag data = readLevelData();
		for (ServerLevel level : getAllLevels()) {
			level.setGameTime(data.getLong("Time"));
			level.setDayTime(data.getLong("DayTime"));
		}
		ServerLevel overworld = overworld();
		// A saved world's blocks come back as they were left; a new world gets the flat floor.
		if (!readBlocks()) for (int x = -RADIUS; x < RADIUS; x++)
			for (int z = -RADIUS; z < RADIUS; z++)
				for (int y = GROUND - 3; y <= GROUND; y++) {
					Block block = y == GROUND ? Blocks.GRASS_BLOCK : y >= GROUND - 2 ? Blocks.DIRT : Blocks.STONE;
					overworld.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
		overworld.setDefaultSpawnPos(new BlockPos(0, GROUND, 0), 0.0F);
		// The server's data: advancements, recipes, loot tables, global loot modifiers.
		getAdvancements().apply(DataLoader.json("advancement"));
		getRecipeManager().apply(DataLoader.json("recipe"));
		reloadableRegistries().apply(DataLoader.json("loot_table"));
		CommonHooks.getLootModifierManager().apply(DataLoader.json("loot_modifiers"));
	}

	/** What the game saves as it stops: each level's saved data and the world's time (players are saved as they leave). */
	public void saveWorld() {
		for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
		for (ServerLevel level : getAllLevels()) writeBlocks(level);
		CompoundTag data = new CompoundTag();
		data.putLong("Time", overworld().getGameTime());
		data.putLong("DayTime", overworld().getDayTime());
		data.putInt("DataVersion", SharedConstants.WORLD_VERSION);
		CompoundTag root = new CompoundTag();
		root.put("Data", data);
		try {
			Files.createDirectories(worldDir.toPath());
			NbtIo.writeCompressed(root, levelDat());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Each level's blocks (the game keeps them in region files; here one list of position and state per level). */
	private void writeBlocks(ServerLevel level) {
		ListTag list = new ListTag();
		for (LevelChunk chunk : level.chunks())
			for (Map.Entry<BlockPos, BlockState> block : chunk.blocks().entrySet()) {
				CompoundTag entry = NbtUtils.writeBlockState(block.getValue());
				entry.putLong("Pos", block.getKey().asLong());
				list.add(entry);
			}
		CompoundTag root = new CompoundTag();
		root.put("Blocks", list);
		try {
			Files.createDirectories(blocksFile(level).getParent());
			NbtIo.writeCompressed(root, blocksFile(level));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Puts back each level's saved blocks; false for a new world (nothing saved yet). */
	private boolean readBlocks() {
		if (!Files.isRegularFile(blocksFile(overworld()))) return false;
		for (ServerLevel level : getAllLevels()) {
			if (!Files.isRegularFile(blocksFile(level))) continue;
			try {
				for (Tag raw : NbtIo.readCompressed(blocksFile(level), NbtAccounter.unlimitedHeap()).getList("Blocks", Tag.TAG_COMPOUND)) {
					CompoundTag entry = (CompoundTag) raw;
					level.setBlock(BlockPos.of(entry.getLong("Pos")), NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry), Block.UPDATE_CLIENTS);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return true;
	}

	private Path blocksFile(ServerLevel level) {
		return new File(levelDir(level), "region/blocks.dat").toPath();
	}

	private CompoundTag readLevelData() {
		if (!Files.isRegularFile(levelDat())) return new CompoundTag();
		try {
			return NbtIo.readCompressed(levelDat(), NbtAccounter.unlimitedHeap()).getCompound("Data");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Path levelDat() {
		return new File(worldDir, "level.dat").toPath();
	}

	private File levelDir(ServerLevel level) {
		return level.dimension() == Level.NETHER ? new File(worldDir, "DIM-1") : level.dimension() == Level.END ? new File(worldDir, "DIM1") : worldDir;
	}

	@Override
	public void tickServer(BooleanSupplier hasTimeLeft) {
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
		super.tickServer(hasTimeLeft);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
	}

	/** Each level with its tick events, then each player's own update (the connection's tick) with the player tick events. */
	@Override
	public void tickChildren(BooleanSupplier hasTimeLeft) {
		for (ServerLevel level : getAllLevels()) {
			NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
			level.tick(hasTimeLeft);
			NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
		}
		for (ServerPlayer player : getPlayerList().getPlayers()) {
			if (player.isRemoved()) continue;
			NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
			player.doTick();
			NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
		}
	}
}
