// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.VanillaGameEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired when a vanilla game event (step, block place, ...) is emitted; cancelling it stops the vibration. */
public class VanillaGameEvent extends Event implements ICancellableEvent {
	private final Holder<GameEvent> vanillaEvent;
	private final Entity cause;

	// Stand-in constructor: the real one takes a GameEvent.Context; the host passes its source entity.
	public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Vec3 position, Entity cause) {
		this.vanillaEvent = vanillaEvent;
		this.cause = cause;
	}

	public Entity getCause() {
		return cause;
	}

	public Holder<GameEvent> getVanillaEvent() {
		return vanillaEvent;
	}
}
