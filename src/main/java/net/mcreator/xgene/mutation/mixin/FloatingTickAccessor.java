/*
 * Mixin accessor whose generated setter writes aboveGroundTickCount on the server packet listener;
 * mod code casts a listener to this interface to set the count.
 */
package net.mcreator.xgene.mutation.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the server's counter of ticks a player has spent above the ground, which
 * drives the floating kick.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public interface FloatingTickAccessor {

	@Accessor("aboveGroundTickCount")
	void xgene$setAboveGroundTickCount(int ticks);
}
