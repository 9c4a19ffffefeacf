// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.EventHooks. Holds only the members this mod calls.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class EventHooks {
	/** Posts the pickup check for a player touching an item entity and returns it. */
	public static ItemEntityPickupEvent.Pre fireItemPickupPre(ItemEntity itemEntity, Player player) {
		return NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, itemEntity));
	}

	/** Posts the impact of a projectile on what it hit; true when a listener cancelled it (the projectile then flies on). */
	public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
		return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
	}

	/** Posts a multi-block placement; true when a listener cancelled it (the caller then restores the snapshots). */
	public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> blockSnapshots, Direction direction) {
		if (blockSnapshots.isEmpty()) return false;
		BlockSnapshot snap = blockSnapshots.get(0);
		BlockState placedAgainst = snap.getLevel().getBlockState(snap.getPos().relative(direction.getOpposite()));
		return NeoForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(blockSnapshots, placedAgainst, entity)).isCanceled();
	}
}
