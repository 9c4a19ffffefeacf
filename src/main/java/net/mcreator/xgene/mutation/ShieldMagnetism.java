/*
 * Pulls vibranium shields to a magnetic player in three passes: thrown shield entities, dropped
 * item shields, and shields held by living targets. Every shield taken becomes a VibraniumThrown
 * captured by the player, and the method returns whether anything was pulled.
 */
package net.mcreator.xgene.mutation;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

final class ShieldMagnetism {
	private ShieldMagnetism() {
	}

	// Pulls vibranium shields toward the player: thrown shields, dropped shields and shields held by others.
	// When wide is false only objects along the aim line are affected.
	static boolean pull(ServerPlayer player, double range, boolean wide) {
		// Aim trace with a 0.4 radius. Its end is the segment that narrow mode tests against.
		MutationEffects.Trace aim = MutationEffects.aim(player, range, 0.4F);
		Vec3 start = player.getEyePosition(), end = aim.end();
		boolean result = false;
		// The inflated box is only a coarse search. The squared-distance test keeps candidates
		// within a true sphere, and at most 8 visible ones are taken.
		for (VibraniumThrown thrown : player.serverLevel().getEntitiesOfClass(VibraniumThrown.class, player.getBoundingBox().inflate(range), candidate -> candidate.isAlive() && candidate.distanceToSqr(player) <= range * range && player.hasLineOfSight(candidate)).stream().limit(8).toList()) {
			// In narrow mode, the aim segment must pass within 0.7 of the shield's box.
			if (!wide && thrown.getBoundingBox().inflate(0.7).clip(start, end).isEmpty()) continue;
			// Capture is allowed for an unowned shield, one the player owns, or one whose owner is
			// eligible.
			if (!(thrown.getOwner() instanceof LivingEntity owner) || owner == player || MutationEffects.eligible(player, owner)) {
				thrown.capture(player);
				result = true;
			}
		}
		for (ItemEntity dropped : player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(range), candidate -> VibraniumShield.is(candidate.getItem()) && candidate.distanceToSqr(player) <= range * range && player.hasLineOfSight(candidate)).stream().limit(8).toList()) {
			if ((wide || dropped.getBoundingBox().inflate(0.7).clip(start, end).isPresent()) && MagneticSources.dropAllowed(player, dropped)) {
				ItemStack original = dropped.getItem().copy();
				// After the pickup event fires, liveness, permission and an unchanged stack are
				// checked again. Handlers could have changed any of these, and any change skips
				// the item.
				if (EventHooks.fireItemPickupPre(dropped, player).canPickup().isFalse() || !dropped.isAlive() || !MagneticSources.dropAllowed(player, dropped) || !ItemStack.matches(original, dropped.getItem())) continue;
				VibraniumThrown thrown = new VibraniumThrown(player, dropped.getItem().copy(), -1);
				thrown.setPos(dropped.position());
				thrown.capture(player);
				// The dropped item is discarded only once the replacement spawns, so a failed
				// spawn leaves the shield on the ground.
				if (player.serverLevel().addFreshEntity(thrown)) {
					dropped.discard();
					result = true;
				}
			}
		}
		// Wide mode gathers up to 16 visible eligible entities from the box without a distance
		// check. Narrow mode uses only the aim target.
		for (LivingEntity victim : wide ? player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range), candidate -> MutationEffects.eligible(player, candidate) && player.hasLineOfSight(candidate)).stream().limit(16).toList() : aim.target() == null ? List.<LivingEntity>of() : List.of(aim.target())) {
			if (!MutationEffects.eligible(player, victim)) continue;
			if (victim instanceof ServerPlayer other) {
				int slot = VibraniumShield.slot(other);
				if (slot < 0) continue;
				ItemStack stored = other.getInventory().getItem(slot);
				VibraniumThrown thrown = new VibraniumThrown(player, stored.copy(), -1);
				thrown.setPos(other.getBoundingBox().getCenter());
				thrown.capture(player);
				// The slot is emptied only if the spawn succeeded and the slot still holds the
				// same stack instance. Otherwise the copy is discarded, so the shield never exists
				// twice.
				if (player.serverLevel().addFreshEntity(thrown) && other.getInventory().getItem(slot) == stored) {
					other.stopUsingItem();
					other.getInventory().setItem(slot, ItemStack.EMPTY);
					other.getInventory().setChanged();
					result = true;
				} else thrown.discard();
			} else for (EquipmentSlot slot : EquipmentSlot.values()) {
				ItemStack stored = victim.getItemBySlot(slot);
				if (!VibraniumShield.is(stored)) continue;
				VibraniumThrown thrown = new VibraniumThrown(player, stored.copy(), -1);
				thrown.setPos(victim.getBoundingBox().getCenter());
				thrown.capture(player);
				if (player.serverLevel().addFreshEntity(thrown)) {
					victim.stopUsingItem();
					victim.setItemSlot(slot, ItemStack.EMPTY);
					result = true;
				}
				// The loop stops after the first shield found in EquipmentSlot order, whether or
				// not its spawn succeeded.
				break;
			}
		}
		return result;
	}
}
