// Stand-in host (not a game class): the integrated server. Its overworld is a flat floor around spawn (grass on
// dirt on stone, top at y=63, 64x64 blocks); each tick posts the server, level and player tick events around the
// work the stand-in MinecraftServer and ServerLevel do.
package net.neoforged.fml.loading;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HostServer extends MinecraftServer {
	public static final int RADIUS = 32, GROUND = 63;

	public HostServer(Thread serverThread) {
		super(serverThread, RegistryAccess.HostRegistryAccess.INSTANCE);
		ServerLevel overworld = overworld();
		for (int x = -RADIUS; x < RADIUS; x++)
			for (int z = -RADIUS; z < RADIUS; z++)
				for (int y = GROUND - 3; y <= GROUND; y++) {
					Block block = y == GROUND ? Blocks.GRASS_BLOCK : y >= GROUND - 2 ? Blocks.DIRT : Blocks.STONE;
					overworld.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
		overworld.setDefaultSpawnPos(new BlockPos(0, GROUND, 0), 0.0F);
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
