/*
 * Gives a water block a full-cube collision shape for an entity with SpeedSurface enabled, so the
 * entity stands on the water instead of sinking. Every other case falls through to vanilla's
 * shape.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.SpeedSurface;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets entities with the speed surface enabled run on top of water. */
@Mixin(LiquidBlock.class)
public abstract class SpeedWaterCollisionMixin {

	/**
	 * The tests run in order. The block must be water with no water directly above it, the context
	 * must carry a non-null entity, and that entity must have the surface enabled and be above a
	 * full cube at pos. With water at y 62 and air at 63, an entity whose feet are at 63 or higher
	 * lands on it, while one already lower gets no shape and stays in the water.
	 */
	@Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
	private void xgene$speedSurface(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context, final CallbackInfoReturnable<VoxelShape> callback) {
		// Only the top water block becomes solid, and only for an entity standing above it.
		if (state.getFluidState().is(FluidTags.WATER) && !level.getFluidState(pos.above()).is(FluidTags.WATER) && context instanceof final EntityCollisionContext entityContext && entityContext.getEntity() != null && SpeedSurface.enabled(entityContext.getEntity()) && context.isAbove(Shapes.block(), pos, false))
			callback.setReturnValue(Shapes.block());
	}
}
