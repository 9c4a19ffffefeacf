/*
 * Posted with the server player, the moving entity and the block position. Listeners cancel it to
 * stop that passage, and its package-private constructor means only this package creates it.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Cancelable server veto for phasing through a block position. */
public final class PhasingPassageEvent extends Event implements ICancellableEvent {
	private final ServerPlayer player;
	private final Entity traveller;
	private final BlockPos position;

	PhasingPassageEvent(ServerPlayer player, Entity traveller, BlockPos position) {
		this.player = player;
		this.traveller = traveller;
		// Keeps an immutable copy, so a mutable position the caller reuses cannot change the
		// stored one.
		this.position = position.immutable();
	}

	public ServerPlayer player() {
		return player;
	}

	public Entity traveller() {
		return traveller;
	}

	public BlockPos position() {
		return position;
	}
}
