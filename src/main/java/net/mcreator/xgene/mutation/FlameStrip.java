/*
 * Lays a line of fire points along the ground ahead of a player and keeps them active for 80
 * ticks. create samples the floor and replaces any strip the same owner already has. tick, given
 * the current time, advances every strip in the shared ACTIVE list and drops those that finish,
 * and clear empties the list.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Short-lived strip of fire laid on the ground in front of a player. */
final class FlameStrip {
	private record Strip(ServerPlayer owner, ServerLevel world, List<Vec3> ground, long expires) {
		/**
		 * Returns false to end the strip on expiry, when the owner dies, disconnects or changes
		 * dimension, or when pyrokinesis drops below level 4. Particles show every 5 ticks and
		 * damage comes every 10, so every damage tick also shows particles.
		 */
		boolean advance(long now) {
			MutationData data = MutationData.of(owner);
			if (now >= expires || !owner.isAlive() || owner.hasDisconnected() || owner.level() != world
					|| !data.mutant() || data.level(Mutation.PYROKINESIS) < 4) return false;
			if (now % 5L != 0L) return true;
			for (Vec3 point : ground)
				world.sendParticles(EnergyColour.particle(owner, ParticleTypes.FLAME), point.x, point.y, point.z, 6, 0.35D, 0.08D, 0.35D, 0.01D);
			if (now % 10L != 0L) return true;
			Vec3 midpoint = ground.get(ground.size() / 2);
			for (LivingEntity target : MutationEffects.nearby(owner, midpoint, 8.0D)) {
				// Each point gets a box 0.9 blocks wide, from 0.05 below it to 0.65 above it, and
				// a target touching any box counts as on the strip.
				boolean onStrip = ground.stream().anyMatch(point -> new AABB(point.x - 0.45D, point.y - 0.05D, point.z - 0.45D,
						point.x + 0.45D, point.y + 0.65D, point.z + 0.45D).intersects(target.getBoundingBox()));
				if (onStrip && owner.hasLineOfSight(target) && MutationEffects.hurt(owner, target, 2.0F)) {
					target.igniteForSeconds(2.0F);
					MutationManager.award(owner, Mutation.PYROKINESIS, "flame_strip", 2);
				}
			}
			return true;
		}
	}
	private static final List<Strip> ACTIVE = new ArrayList<>();
	private FlameStrip() {}

	static void create(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// Horizontal part of the look direction; when looking straight up or down this is
		// degenerate and is rejected below.
		Vec3 direction = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z).normalize();
		if (direction.lengthSqr() < 0.1D) return;
		List<Vec3> points = new ArrayList<>();
		Vec3 start = player.position().add(0.0D, 0.4D, 0.0D);
		BlockHitResult wall = level.clip(new ClipContext(start, start.add(direction.scale(6.0D)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		double length = start.distanceTo(wall.getLocation());
		// Samples whole-block steps that stop short of the first wall within 6 blocks: a wall at
		// 3.7 gives steps 1, 2 and 3.
		for (int step = 1; step <= length; step++) {
			Vec3 above = start.add(direction.scale(step)).add(0.0D, 1.0D, 0.0D);
			// Casts from one block above the step down three blocks. Fluids stop the ray, so a
			// liquid surface is found and then rejected instead of the bed beneath it.
			BlockHitResult hit = level.clip(new ClipContext(above, above.add(0.0D, -3.0D, 0.0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
			if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP && level.getFluidState(hit.getBlockPos()).isEmpty())
				points.add(hit.getLocation().add(0.0D, 0.05D, 0.0D));
		}
		if (points.isEmpty()) return;
		ACTIVE.removeIf(strip -> strip.owner == player);
		ACTIVE.add(new Strip(player, level, points, MutationManager.now(player) + 80L));
	}

	static void tick(long now) {ACTIVE.removeIf(strip -> !strip.advance(now));}
	static void clear() {ACTIVE.clear();}
}
