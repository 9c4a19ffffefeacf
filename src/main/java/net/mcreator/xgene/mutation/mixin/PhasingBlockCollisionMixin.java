/*
 * Lets PhasingPowers.collision decide the collision shape a block shows to an entity, so a phased
 * entity passes through the blocks it may pass. Only shapes asked for with an entity's collision
 * context (movement, getBlockCollisions with an entity) are filtered; entity-less queries keep the
 * block's own shape.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.PhasingPowers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
abstract class PhasingBlockCollisionMixin {

	@Inject(method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;", at = @At("RETURN"), cancellable = true)
	private void xgene$phaseBlockCollision(final BlockGetter level, final BlockPos pos, final CollisionContext context, final CallbackInfoReturnable<VoxelShape> callback) {
		if (context instanceof final EntityCollisionContext entityContext && entityContext.getEntity() != null)
			callback.setReturnValue(PhasingPowers.collision(entityContext.getEntity(), (BlockState) (Object) this, pos, callback.getReturnValue()));
	}
}
