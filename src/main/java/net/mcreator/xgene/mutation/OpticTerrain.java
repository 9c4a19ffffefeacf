/*
 * Applies optic blast stress to a struck block. After world, permission and block checks, it posts
 * a break event so protection handlers can veto the change. It then either chips an ice wall,
 * swaps the block for its cracked form, or destroys a fragile block. Every change goes through
 * normal block updates, and true is returned only when the block actually changed.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Optic-only terrain stress using the normal vanilla block-change pipeline. */
public final class OpticTerrain {
	public static final TagKey<Block> IMMUNE = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("xgene", "optic_immune"));
	/**
	 * Repeated hits degrade a block step by step: stone cracks to cobblestone, which is in
	 * FRAGILE, so a second hit destroys it.
	 */
	private static final Map<Block, Block> CRACKS = Map.ofEntries(
			Map.entry(Blocks.GRASS_BLOCK, Blocks.DIRT), Map.entry(Blocks.MYCELIUM, Blocks.DIRT),
			Map.entry(Blocks.PODZOL, Blocks.DIRT), Map.entry(Blocks.DIRT_PATH, Blocks.DIRT),
			Map.entry(Blocks.FARMLAND, Blocks.DIRT), Map.entry(Blocks.ROOTED_DIRT, Blocks.DIRT),
			Map.entry(Blocks.STONE, Blocks.COBBLESTONE), Map.entry(Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE),
			Map.entry(Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS),
			Map.entry(Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS),
			Map.entry(Blocks.DEEPSLATE_TILES, Blocks.CRACKED_DEEPSLATE_TILES),
			Map.entry(Blocks.NETHER_BRICKS, Blocks.CRACKED_NETHER_BRICKS),
			Map.entry(Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS),
			Map.entry(Blocks.SANDSTONE, Blocks.SAND), Map.entry(Blocks.RED_SANDSTONE, Blocks.RED_SAND));
	private static final Set<Block> FRAGILE = Set.of(Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.MUD,
			Blocks.COBBLESTONE, Blocks.COBBLED_DEEPSLATE, Blocks.GRAVEL, Blocks.SAND, Blocks.RED_SAND,
			Blocks.CLAY, Blocks.SNOW, Blocks.SNOW_BLOCK, Blocks.GLASS, Blocks.GLASS_PANE, Blocks.TINTED_GLASS,
			Blocks.VINE, Blocks.GLOW_LICHEN, Blocks.BAMBOO, Blocks.BAMBOO_SAPLING, Blocks.CACTUS,
			Blocks.NETHERRACK, Blocks.CRACKED_STONE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS,
			Blocks.CRACKED_DEEPSLATE_TILES, Blocks.CRACKED_NETHER_BRICKS,
			Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS);

	private OpticTerrain() {
	}

	static boolean impact(ServerLevel level, ServerPlayer player, BlockHitResult hit) {
		// Only living, non-spectator players with build rights in this level qualify, and only
		// when block damage is enabled.
		if (hit == null || player == null || !CharacterConfig.b("opticCombat.blockDamage") || player.level() != level
				|| !player.isAlive() || player.isSpectator() || !player.getAbilities().mayBuild)
			return false;
		BlockPos position = hit.getBlockPos();
		BlockState state;
		// The state is assigned only once the earlier checks pass. A negative destroy speed marks
		// an unbreakable block, and blocks with block entities are never touched.
		if (level.isOutsideBuildHeight(position) || !level.hasChunkAt(position)
				|| !level.getWorldBorder().isWithinBounds(position) || !level.mayInteract(player, position)
				|| (state = level.getBlockState(position)).isAir() || state.is(IMMUNE) || state.hasBlockEntity()
				|| state.getDestroySpeed(level, position) < 0.0F)
			return false;
		Block cracked = CRACKS.get(state.getBlock());
		boolean chip = state.getBlock() instanceof IceWallBlock;
		boolean fragile = FRAGILE.contains(state.getBlock()) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)
				|| state.is(BlockTags.ICE) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS);
		// Blocks that can neither crack, break nor chip are left alone.
		if (cracked == null && !fragile && !chip)
			return false;
		BlockEvent.BreakEvent permission = new BlockEvent.BreakEvent(level, position, state, player);
		// Listeners may cancel the event or alter the block, so the state is read again. States
		// are shared instances, so a reference compare detects any change.
		if (NeoForge.EVENT_BUS.post(permission).isCanceled() || level.getBlockState(position) != state
				|| level.getBlockEntity(position) != null)
			return false;
		if (chip) {
			IceWallBlock.chip(level, position);
			// Reports success only if chipping changed the state.
			return level.getBlockState(position) != state;
		}
		if (cracked != null) {
			// Cracking takes priority over destruction, and the original state's id drives the
			// break particles.
			if (!level.setBlock(position, cracked.defaultBlockState(), Block.UPDATE_ALL))
				return false;
			level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, position, Block.getId(state));
			return true;
		}
		// Drops follow the config and are suppressed for creative players; the result reports
		// whether the block was removed.
		return level.destroyBlock(position, CharacterConfig.b("opticCombat.blockDrops") && !player.isCreative(), player);
	}
}
