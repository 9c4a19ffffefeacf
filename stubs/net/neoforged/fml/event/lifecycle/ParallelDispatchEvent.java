// Stand-in for NeoForge 21.1: net.neoforged.fml.event.lifecycle.ParallelDispatchEvent. Holds only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
	private final List<Runnable> work = new ArrayList<>();

	/** Queues work for the main thread; the host runs it with {@link #runEnqueuedWork()} after dispatch. */
	public CompletableFuture<Void> enqueueWork(Runnable runnable) {
		CompletableFuture<Void> future = new CompletableFuture<>();
		work.add(() -> {
			try {
				runnable.run();
				future.complete(null);
			} catch (RuntimeException e) {
				future.completeExceptionally(e);
				throw e;
			}
		});
		return future;
	}

	/** Stand-in: runs (and clears) the queued work in order. */
	public void runEnqueuedWork() {
		List<Runnable> queued = new ArrayList<>(work);
		work.clear();
		queued.forEach(Runnable::run);
	}
}
