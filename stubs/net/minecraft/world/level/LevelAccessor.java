// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.LevelAccessor. Holds only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkSource;

public interface LevelAccessor extends CommonLevelAccessor {
	MinecraftServer getServer();
	ChunkSource getChunkSource();
	RandomSource getRandom();
	void scheduleTick(BlockPos pos, Block block, int delay);
	void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
	void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
	void levelEvent(Player player, int type, BlockPos pos, int data);

	default void levelEvent(int type, BlockPos pos, int data) {levelEvent(null, type, pos, data);}
}
