/*
 * Runs a toggleable field around a player. active checks the toggle, mutant status, remaining
 * energy and unlock level, and updateFlight uses it to grant or release magnetic flight. tick
 * pushes nearby living entities and dropped items out of the field radius on each call.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class MagneticField {
	static final int ENERGY_PER_SECOND = 8;
	static final double RADIUS = 3.0;

	private MagneticField() {
	}

	static double radius() {
		return MagneticSettings.radius(Ability.MAGNETIC_FIELD_TOGGLE);
	}

	// Flight speed grows with magnetism level above 5, up to 60% faster, capped by the configured maximum
	static void updateFlight(ServerPlayer player) {
		// Example: at level 55, (55-5)/95 is about 0.526, times 0.6 gives about 0.316, so the
		// speed is multiplied by about 1.316 before the cap; level 100 reaches the full 1.6.
		if (active(player))
			MutationFlight.grant(player, MutationFlight.Source.MAGNETIC, (float) Math.min(
					CharacterConfig.d("magnetism.field.maxFlightSpeed"), CharacterConfig.d("magnetism.field.flightSpeed")
							* (1.0 + Math.min(1.0, Math.max(0, MutationData.of(player).level(Mutation.MAGNETISM) - 5) / 95.0) * 0.6)),
					false);
		else
			MutationFlight.release(player, MutationFlight.Source.MAGNETIC);
	}

	static boolean active(ServerPlayer player) {
		if (!player.isAlive() || player.isSpectator() || !MutationRuntime.of(player).toggled.contains(Mutation.MAGNETISM))
			return false;
		MutationData data = MutationData.of(player);
		return data.mutant() && data.energy() > 0
				&& data.level(Mutation.MAGNETISM) >= Ability.MAGNETIC_FIELD_TOGGLE.unlockLevel();
	}

	static void tick(ServerPlayer player) {
		Vec3 center = player.getBoundingBox().getCenter();
		// The query box is one block larger than the radius; repel applies the exact distance
		// test.
		for (Entity entity : player.serverLevel().getEntities(player, new AABB(center, center).inflate(radius() + 1.0),
				candidate -> candidate.isAlive() && !candidate.isSpectator()
						&& (candidate instanceof LivingEntity || candidate instanceof ItemEntity)))
			repel(player, entity, center);
	}

	// Pushes the entity out of the field and syncs the new position and motion to players
	private static void repel(ServerPlayer player, Entity entity, Vec3 center) {
		Vec3 offset = entity.getBoundingBox().getCenter().subtract(center);
		double length = offset.length();
		// Adds up to one block of half-width, so wide entities are pushed once their edge enters
		// the field.
		double reach = radius() + Math.min(1.0F, entity.getBbWidth() / 2.0F);
		if (length >= reach)
			return;
		// An entity at the exact centre is pushed along the player's yaw, avoiding a division by
		// zero.
		Vec3 direction = length < 0.001 ? Vec3.directionFromRotation(0F, player.getYRot()) : offset.scale(1.0 / length);
		Vec3 previous = entity.position();
		// Displacement per call is capped at 0.75 blocks.
		entity.move(MoverType.SELF, direction.scale(Math.min(0.75, reach - length)));
		Vec3 deltaMovement = entity.getDeltaMovement();
		// Raises the outward velocity component to a target clamped to 0.15–0.5 and never lowers
		// it; with reach minus length 0.6 the target is 0.27, and an entity already moving outward
		// at 0.3 gains nothing.
		entity.setDeltaMovement(deltaMovement.add(direction.scale(Math.max(0, Math.max(0.15, Math.min(0.5, (reach - length) * 0.45))
				- deltaMovement.dot(direction)))));
		entity.hurtMarked = true;
		if (entity instanceof ServerPlayer otherPlayer) {
			// A position resync is sent only when the player actually moved more than 0.1 block.
			if (previous.distanceToSqr(otherPlayer.position()) > 0.01)
				otherPlayer.connection.teleport(otherPlayer.getX(), otherPlayer.getY(), otherPlayer.getZ(), otherPlayer.getYRot(),
						otherPlayer.getXRot());
			otherPlayer.connection.send(new ClientboundSetEntityMotionPacket(otherPlayer));
		}
	}
}
