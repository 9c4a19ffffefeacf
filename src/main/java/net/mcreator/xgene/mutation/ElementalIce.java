/*
 * Places temporary blocks for elemental abilities on behalf of a player and later puts the
 * previous block back, keeping every placement per level as saved data so pending restores survive
 * a restart. freeze and wall pick target positions and hand them to place, which checks all of
 * them before changing any. melt, the periodic tick and the break handler each drop entries; the
 * first two go through restore, which reverts the block. All state is the blocks map of the
 * level's single instance, reached through of.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class ElementalIce extends SavedData {
	/**
	 * One placement: the state to put back, the state that was set, the game time at which it
	 * expires and the placing player's id.
	 */
	private record Entry(BlockPos pos, BlockState original, BlockState placed, long ends, UUID owner) {}

	/**
	 * Keyed by position, so a position holds at most one pending restore, and place refuses
	 * positions already present.
	 */
	private final Map<BlockPos, Entry> blocks = new HashMap<>();

	private static ElementalIce of(ServerLevel level) {
		// Gets or creates the level's instance under one storage key. The load lambda ignores the
		// registry lookup it is given.
		return level.getDataStorage().computeIfAbsent(new Factory<>(ElementalIce::new, (tag, lookup) -> load(tag), null), "xgene_elemental_ice");
	}

	static ElementalIce load(CompoundTag tag) {
		ElementalIce ice = new ElementalIce();
		// Type 10 is the NBT compound type, so only compound elements of the saved list are read.
		for (Tag raw : tag.getList("blocks", Tag.TAG_COMPOUND)) {
			CompoundTag saved = (CompoundTag) raw;
			BlockPos pos = BlockPos.of(saved.getLong("pos"));
			ice.blocks.put(pos, new Entry(pos, NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), saved.getCompound("old")), NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), saved.getCompound("placed")), saved.getLong("ends"),
					saved.getUUID("owner")));
		}
		return ice;
	}

	/**
	 * Writes one compound per entry, with the position packed into a long and both states, under
	 * the same keys load reads.
	 */
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
		ListTag list = new ListTag();
		for (Entry entry : blocks.values()) {
			CompoundTag saved = new CompoundTag();
			saved.putLong("pos", entry.pos.asLong());
			saved.put("old", NbtUtils.writeBlockState(entry.original));
			saved.put("placed", NbtUtils.writeBlockState(entry.placed));
			saved.putLong("ends", entry.ends);
			saved.putUUID("owner", entry.owner);
			list.add(saved);
		}
		tag.put("blocks", list);
		return tag;
	}

	static boolean place(ServerPlayer player, List<BlockPos> positions, BlockState state, int duration) {
		ServerLevel level = player.serverLevel();
		ElementalIce ice = of(level);
		// The cap applies to the whole request: it fails if the tracked count plus every requested
		// position would exceed the limit. An empty request also fails.
		if (positions.isEmpty() || ice.blocks.size() + positions.size() > CharacterConfig.i("elemental.maxTemporaryBlocks"))
			return false;
		// Drops stale entries whose block no longer matches what was placed, so a position changed
		// by other means can be used again. Wall blocks match by block type alone, since their
		// state can differ from the one placed.
		for (BlockPos pos : positions) {
			Entry existing = ice.blocks.get(pos);
			if (existing == null)
				continue;
			BlockState current = level.getBlockState(pos);
			if (current.equals(existing.placed) || current.getBlock() instanceof IceWallBlock && existing.placed.getBlock() instanceof IceWallBlock)
				continue;
			ice.blocks.remove(pos);
			ice.setDirty();
		}
		ArrayList<BlockSnapshot> snapshots = new ArrayList<>();
		// Every position must pass every check before anything changes; one failure rejects the
		// request without touching the world.
		for (BlockPos pos : positions) {
			if (!level.isOutsideBuildHeight(pos) && level.hasChunkAt(pos) && level.getWorldBorder().isWithinBounds(pos) && level.mayInteract(player, pos) && level.getBlockEntity(pos) == null && !ice.blocks.containsKey(pos) && level.isUnobstructed(state, pos, CollisionContext.empty()))
				snapshots.add(BlockSnapshot.create(level.dimension(), level, pos));
			else
				return false;
		}
		for (BlockPos pos : positions) {
			// Flag 3 updates neighbours and clients. If any set fails, all snapshots are restored,
			// including positions not yet reached, which still hold their snapshot state.
			if (!level.setBlock(pos, state, Block.UPDATE_ALL)) {
				for (BlockSnapshot snapshot : snapshots)
					snapshot.restore();
				return false;
			}
		}
		// A cancelled multi-block place event reverts everything placed above.
		if (EventHooks.onMultiBlockPlace(player, snapshots, Direction.UP)) {
			for (BlockSnapshot snapshot : snapshots)
				snapshot.restore();
			return false;
		}
		// Original states come from the snapshots taken before placing, and expiry is the current
		// game time plus duration.
		for (BlockSnapshot snapshot : snapshots)
			ice.blocks.put(snapshot.getPos(), new Entry(snapshot.getPos(), snapshot.getState(), state, level.getGameTime() + duration, player.getUUID()));
		ice.setDirty();
		return true;
	}

	static boolean freeze(ServerPlayer player, BlockPos center, int level) {
		if (!CharacterConfig.b("elemental.freezeWater"))
			return false;
		ServerLevel server = player.serverLevel();
		int base = (int) ElementalSettings.value(Ability.FREEZE_SURFACE, "radius");
		// Level is clamped to 1..5 and radius to at most 6. With a base radius of 2 and level 3,
		// radius is min(6, 2 + 2) = 4, a 9 by 9 square on the center's layer.
		int radius = Math.min(6, base + Math.max(0, Math.min(5, level) - 1));
		ArrayList<BlockPos> targets = new ArrayList<>();
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				BlockPos pos = center.offset(x, 0, z);
				BlockState state = server.getBlockState(pos);
				// Only water sources with an empty block above, no block entity and no pending
				// entry are frozen.
				if (!server.hasChunkAt(pos) || !state.is(Blocks.WATER) || !state.getFluidState().isSource() || !server.isEmptyBlock(pos.above()) || !server.mayInteract(player, pos) || server.getBlockEntity(pos) != null || of(server).blocks.containsKey(pos))
					continue;
				targets.add(pos);
			}
		}
		// With a 20 second duration and 5 extra seconds per level, level 3 gives 400 + 20*5*2 =
		// 600 ticks.
		int duration = ElementalSettings.ticks(Ability.FREEZE_SURFACE) + (int) (20 * CharacterConfig.d("elemental.freezeExtraSecondsPerLevel") * (Math.min(5, level) - 1));
		return place(player, targets, Blocks.ICE.defaultBlockState(), duration);
	}

	static boolean wall(ServerPlayer player) {
		Direction facing = player.getDirection();
		Direction right = facing.getClockWise();
		// The wall stands three blocks ahead, running across the facing direction. A radius of 2
		// gives 5 columns of 3 blocks, 15 positions.
		BlockPos anchor = player.blockPosition().relative(facing, 3);
		ServerLevel level = player.serverLevel();
		ArrayList<BlockPos> targets = new ArrayList<>();
		int radius = Math.max(1, Math.min(4, (int) ElementalSettings.value(Ability.ICE_WALL, "radius")));
		for (int side = -radius; side <= radius; side++) {
			BlockPos ground = anchor.relative(right, side);
			// Any column without a sturdy floor, or with a non-empty block in its height, cancels
			// the whole wall.
			if (!level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP))
				return false;
			for (int height = 0; height < 3; height++) {
				BlockPos pos = ground.above(height);
				if (!level.isEmptyBlock(pos))
					return false;
				targets.add(pos);
			}
		}
		// Durability is the base plus up to 4 more from cryokinesis level, capped at 32; a base of
		// 3 at level 3 gives 5.
		return place(player, targets, IceWallBlock.elementalState(Math.min(32, CharacterConfig.i("elemental.iceDurability") + Math.min(4, MutationData.of(player).level(Mutation.CRYOKINESIS) - 1))), ElementalSettings.ticks(Ability.ICE_WALL));
	}

	static int melt(ServerPlayer player, Vec3 center, double radius, int level) {
		ElementalIce ice = of(player.serverLevel());
		int restored = 0;
		// Iterates a copy because restore removes from the map. Stops after 32 restores per call.
		for (Entry entry : new ArrayList<>(ice.blocks.values())) {
			if (restored >= 32)
				break;
			if (entry.pos.distToCenterSqr(center) <= radius * radius && player.serverLevel().mayInteract(player, entry.pos) && level >= 1) {
				ice.restore(player.serverLevel(), entry);
				restored++;
			}
		}
		return restored;
	}

	/**
	 * A position in an unloaded chunk keeps its entry, so it is retried later.
	 */
	private void restore(ServerLevel level, Entry entry) {
		if (!level.hasChunkAt(entry.pos))
			return;
		BlockState current = level.getBlockState(entry.pos);
		// Only reverts a block that still shows the placed state, where any wall block counts for
		// a wall placement. Otherwise the entry is just forgotten and the newer block stays.
		if (current.equals(entry.placed) || current.getBlock() instanceof IceWallBlock && entry.placed.getBlock() instanceof IceWallBlock)
			level.setBlock(entry.pos, entry.original, Block.UPDATE_ALL);
		blocks.remove(entry.pos);
		setDirty();
	}

	@SubscribeEvent
	public static void tick(LevelTickEvent.Post event) {
		// Runs on server levels only, once every 10 game ticks.
		if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 10 != 0)
			return;
		ElementalIce ice = of(level);
		for (Entry entry : new ArrayList<>(ice.blocks.values())) {
			if (!level.hasChunkAt(entry.pos))
				continue;
			// Expired entries are restored. Wall blocks are also restored early once
			// ElementalPowers.wallActive reports false for their position.
			if (level.getGameTime() >= entry.ends || entry.placed.getBlock() instanceof IceWallBlock && !ElementalPowers.wallActive(level, entry.pos))
				ice.restore(level, entry);
		}
	}

	@SubscribeEvent
	public static void broken(BlockEvent.BreakEvent event) {
		// A broken block stops being tracked, so nothing is put back over whatever replaces it.
		if (event.getLevel() instanceof ServerLevel level && of(level).blocks.remove(event.getPos()) != null)
			of(level).setDirty();
	}
}
