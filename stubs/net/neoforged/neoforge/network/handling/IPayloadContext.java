// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.handling.IPayloadContext. Holds only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload's arrival; implemented by the host's network loopback. */
public interface IPayloadContext {
	/** The receiving side's player: the sender on the server, the local player on the client. */
	Player player();

	/** Runs the work on the receiving side's main thread. */
	CompletableFuture<Void> enqueueWork(Runnable task);
}
