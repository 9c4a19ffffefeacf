// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.lighting.BlockLightEngine. Holds only the members this mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;

/** Stand-in: light does not spread here; a cell's block light is what its own block emits. */
public final class BlockLightEngine implements LayerLightEventListener {
	private final LightChunkGetter chunkSource;

	public BlockLightEngine(LightChunkGetter chunkSource) {this.chunkSource = chunkSource;}

	@Override public void checkBlock(BlockPos pos) {}
	@Override public int getLightValue(BlockPos pos) {return getEmission(pos.asLong(), chunkSource.getLevel().getBlockState(pos));}

	private int getEmission(long packedPos, BlockState state) {return state.getLightEmission();}
}
