/*
 * Places a short-lived, invisible 3-wide, 2-tall wall of ice blocks a few blocks in front of a
 * server player and removes it again. raise checks every target cell first, places the blocks,
 * posts one multi-block placement event that can undo the whole wall, and then schedules a tick on
 * every block. tick removes a block when its scheduled tick arrives. chip, which projectile hits
 * call, wears a block down through its INTEGRITY state and destroys it when that reaches 1. The
 * block must be registered on the mod event bus through register before ICE_WALL.get() is used.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Invisible temporary ice wall that expires after a fixed time and is chipped by projectiles. */
public final class IceWallBlock extends Block {
	/**
	 * Delay in server ticks between placing a wall and each block's scheduled removal; 80 ticks is
	 * four seconds at the normal 20 ticks per second.
	 */
	private static final int LIFETIME = 80;
	/**
	 * Hits a block has left; chip lowers it by one and destroys the block at 1, so the default of
	 * 3 takes three hits (3→2, 2→1, then destroyed).
	 */
	private static final IntegerProperty INTEGRITY = IntegerProperty.create("integrity", 1, 32);

	/**
	 * Builds a wall state with a chosen integrity, which has to lie within the property's 1..32
	 * range.
	 */
	static BlockState elementalState(int integrity) {
		return ICE_WALL.get().defaultBlockState().setValue(INTEGRITY, integrity);
	}

	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "xgene");
	private static final DeferredHolder<Block, Block> ICE_WALL =
			BLOCKS.register("ice_wall", IceWallBlock::new);

	private IceWallBlock() {
		// noLootTable and the false drop flag used in chip mean broken wall blocks never drop
		// items; noOcclusion keeps neighbouring faces drawn because this block renders nothing.
		super(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GLASS).noLootTable().noOcclusion());
		// New walls start at integrity 3.
		registerDefaultState(stateDefinition.any().setValue(INTEGRITY, 3));
	}

	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
	}

	public RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	/**
	 * Returns false and leaves the world as it was when any cell fails a check, when the first
	 * block can't be set, or when the placement event is cancelled.
	 */
	static boolean raise(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Direction facing = player.getDirection();
		Direction side = facing.getClockWise();
		// The wall centre sits three blocks ahead along the player's horizontal facing, and side
		// runs across it so the x loop gives the left, centre and right columns.
		BlockPos front = player.blockPosition().relative(facing, 3);
		BlockState state = ICE_WALL.get().defaultBlockState();

		// Verify the complete 3x2 wall before placing anything so it is placed as a whole or not at all.
		List<BlockSnapshot> changes = new ArrayList<>(6);
		for (int x = -1; x <= 1; x++) {
			BlockPos column = front.relative(side, x);
			for (int y = 0; y <= 1; y++) {
				BlockPos current = column.above(y);
				if (level.isOutsideBuildHeight(current) || !level.hasChunkAt(current)
						|| !level.getWorldBorder().isWithinBounds(current) || !level.mayInteract(player, current)
						|| !level.isEmptyBlock(current) || !level.isUnobstructed(state, current, CollisionContext.empty())) {
					return false;
				}
				// Each snapshot records the empty cell before placement so that restore can bring
				// it back if the event cancels the wall.
				changes.add(BlockSnapshot.create(level.dimension(), level, current));
			}
		}
		// The centre base block goes first; if it can't be set, nothing has been placed yet and
		// the method stops.
		if (!level.setBlock(front, state, Block.UPDATE_ALL)) return false;
		for (BlockSnapshot change : changes) {
			if (!change.getPos().equals(front)) level.setBlock(change.getPos(), state, Block.UPDATE_ALL);
		}
		// The event sees all six snapshots at once, with the face placed against set opposite to
		// the player's facing; a true result means cancelled, and every cell is rolled back.
		if (EventHooks.onMultiBlockPlace(player, changes, facing.getOpposite())) {
			for (BlockSnapshot change : changes) change.restore();
			return false;
		}
		MutationVisuals.at(player, MutationVisuals.Kind.ICE_WALL, Vec3.atBottomCenterOf(front), 1.8, 18);
		// Every block of the wall expires after LIFETIME ticks.
		for (BlockSnapshot change : changes) level.scheduleTick(change.getPos(), state.getBlock(), LIFETIME);
		return true;
	}

	static void chip(ServerLevel level, BlockPos position) {
		BlockState state = level.getBlockState(position);
		if (!(state.getBlock() instanceof IceWallBlock)) return;
		int integrity = state.getValue(INTEGRITY);
		if (integrity == 1) {
			level.destroyBlock(position, false);
		} else {
			// UPDATE_CLIENTS sends only the lower integrity to clients, without neighbour updates,
			// because the block's shape is the same.
			level.setBlock(position, state.setValue(INTEGRITY, integrity - 1), Block.UPDATE_CLIENTS);
		}
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(INTEGRITY);
	}

	/**
	 * Projectile hits are handled only on the server; on a client level this does nothing.
	 */
	public void onProjectileHit(Level level, BlockState state, BlockHitResult result, Projectile projectile) {
		// Projectiles chip the block they hit.
		if (level instanceof ServerLevel server) chip(server, result.getBlockPos());
	}

	/**
	 * Runs when the tick scheduled by raise fires and removes the block without drops.
	 */
	public void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
		level.removeBlock(position, false);
	}
}
