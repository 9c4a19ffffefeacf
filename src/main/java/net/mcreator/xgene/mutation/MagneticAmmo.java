/*
 * Draws dropped items near a player into the stored magnetic mass, the reserve that magnetism
 * uses. It runs only at magnetism level 4 or higher and while the magnetic field is off, takes the
 * nearest visible drops first up to the configured number of stacks, and uses the profile and
 * source rules to decide which items count and how much mass each one adds.
 */
package net.mcreator.xgene.mutation;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.EventHooks;

final class MagneticAmmo {
	private MagneticAmmo() {
	}

	/** Pulls eligible dropped items within 8 blocks into the magnetic reserve up to its capacity; returns the mass gained, rounded up. */
	static int gather(ServerPlayer player) {
		MutationData data = MutationData.of(player);
		// Returns 0 without scanning anything when the level is below 4 or the magnetic field is
		// active.
		if (data.level(Mutation.MAGNETISM) < 4 || MagneticField.active(player)) return 0;
		double before = data.magneticMass();
		double capacity = MagneticMaterialSettings.value("reserveCapacity");
		for (ItemEntity entity : player.serverLevel().getEntitiesOfClass(ItemEntity.class,
				player.getBoundingBox().inflate(8), item -> item.isAlive() && item.distanceToSqr(player) <= 64
						&& player.hasLineOfSight(item)).stream()
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(MagneticMaterialSettings.integer("maxStacks")).toList()) {
			ItemStack stack = entity.getItem();
			MagneticProfiles.Profile profile = MagneticProfiles.profile(stack, data.level(Mutation.MAGNETISM));
			if (!profile.eligible() || !profile.consumable() || !MagneticSources.dropAllowed(player, entity)
					|| MagneticMaterialSettings.enabled("skipNamedSources")
					&& (stack.has(DataComponents.CUSTOM_NAME) || stack.isEnchanted())) continue;
			// Reuse NeoForge pickup rules so another mod can ignore or restrict the gathered stack.
			if (EventHooks.fireItemPickupPre(entity, player).canPickup().isFalse()) continue;
			// A pickup listener may have removed the entity or swapped its stack, so both are
			// checked again before anything is taken.
			if (entity.isRemoved() || entity.getItem() != stack) continue;
			// The small epsilon stops float rounding from cutting off the last whole item; for
			// example, capacity 10, mass 7.5 and 0.5 per item give floor(2.5000001 / 0.5) = 5
			// items.
			int allowed = (int) Math.floor((capacity - data.magneticMass() + 1.0E-7) / profile.mass());
			int amount = Math.min(stack.getCount(), allowed);
			// A full reserve gives allowed = 0, and the stack is left where it is.
			if (amount <= 0) continue;
			ItemStack remaining = stack.copy();
			remaining.shrink(amount);
			data.magneticMass(data.magneticMass() + amount * profile.mass());
			MutationEffects.line(player, MutationEffects.SILVER, entity.position(), player.getBoundingBox().getCenter(), 0.3, 0.05);
			// The entity is removed when the whole stack is taken, otherwise it keeps the shrunk
			// copy.
			if (remaining.isEmpty()) entity.discard(); else entity.setItem(remaining);
		}
		// Subtracting the epsilon keeps drift such as 2.0000001 from rounding up to 3; a real gain
		// of 0.5 still reports 1.
		return (int) Math.ceil(data.magneticMass() - before - 1.0E-7);
	}
}
