/*
 * Reference-counted no-gravity: each owner string acquires a lift, and the entity returns to its
 * earlier gravity flag only when every owner has released. The earlier flag is also written to the
 * entity's persistent data. Joining a level restores it from there, and server shutdown restores
 * every lifted entity.
 */
package net.mcreator.xgene.mutation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticLift {
	private static final String RESTORE = "xgeneMagneticGravity";

	private static final class Lift {
		/**
		 * The no-gravity flag as it was before the first owner acquired.
		 */
		final boolean original;
		final Set<String> owners = new HashSet<>();

		Lift(Entity entity) {
			original = entity.isNoGravity();
		}
	}

	private static final Map<Entity, Lift> LIFTED = new WeakHashMap<>();

	private MagneticLift() {
	}

	// The original gravity flag is also stored on the entity so it can be restored after a reload
	static void acquire(Entity entity, String owner) {
		// The earlier flag is captured only on the first acquire, so later owners never record the
		// forced true value.
		LIFTED.computeIfAbsent(entity, key -> {
			Lift lift = new Lift(entity);
			entity.getPersistentData().putBoolean(RESTORE, lift.original);
			return lift;
		}).owners.add(owner);
		entity.setNoGravity(true);
	}

	static void release(Entity entity, String owner) {
		Lift lift = LIFTED.get(entity);
		if (lift == null)
			return;
		// Removing an unknown owner changes nothing, and the same owner acquiring twice is only
		// held once.
		lift.owners.remove(owner);
		if (lift.owners.isEmpty()) {
			entity.setNoGravity(lift.original);
			entity.getPersistentData().remove(RESTORE);
			LIFTED.remove(entity);
		} else {
			// Reasserts no-gravity in case something else cleared it while other owners remain.
			entity.setNoGravity(true);
		}
	}

	@SubscribeEvent
	public static void joined(EntityJoinLevelEvent event) {
		if (event.getLevel().isClientSide)
			return;
		Entity entity = event.getEntity();
		// Any entity that joins carrying the flag gets its stored gravity back and its in-memory
		// lift dropped, so a lift never survives a join.
		if (entity.getPersistentData().contains(RESTORE)) {
			entity.setNoGravity(entity.getPersistentData().getBoolean(RESTORE));
			entity.getPersistentData().remove(RESTORE);
			LIFTED.remove(entity);
		}
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		for (Map.Entry<Entity, Lift> entry : LIFTED.entrySet()) {
			entry.getKey().setNoGravity(entry.getValue().original);
			entry.getKey().getPersistentData().remove(RESTORE);
		}
		LIFTED.clear();
	}
}
