/*
 * Decides whether an entity may run on water and whether it stands on a water surface. On the
 * server, only players qualify, and they need advanced active speed and some energy. On the
 * client, any entity with the CLIENT_FLAG persistent-data boolean qualifies. Holding sneak always
 * disables it.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;

/** Lets advanced speedsters run across water without sinking. */
public final class SpeedSurface {
	public static final String CLIENT_FLAG = "xgene:speedSurface";

	private SpeedSurface() {}

	public static boolean enabled(Entity entity) {
		if (!CharacterConfig.b("speedCombat.waterRunning") || !entity.isAlive()
				|| entity.isSpectator() || entity.isShiftKeyDown()) return false;
		if (entity instanceof ServerPlayer player) {
			return SpeedControl.advanced(TieredPowers.activeSpeed(player))
					&& MutationData.of(player).energy() > 0;
		}
		// A non-player entity on the server always gets false here.
		return entity.level().isClientSide
				&& entity.getPersistentData().getBoolean(CLIENT_FLAG);
	}

	/** True when the entity stands on a water surface block with no water above it. */
	static boolean onWater(Entity entity) {
		// Samples the block 0.05 below the feet; the feet must also be in that block's top 0.05.
		BlockPos below = BlockPos.containing(entity.getX(), entity.getY() - 0.05, entity.getZ());
		return entity.level().getFluidState(below).is(FluidTags.WATER)
				&& !entity.level().getFluidState(below.above()).is(FluidTags.WATER)
				&& entity.getY() >= below.getY() + 0.95;
	}
}
