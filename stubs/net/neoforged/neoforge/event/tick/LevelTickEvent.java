// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.tick.LevelTickEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
	private final Level level;

	protected LevelTickEvent(BooleanSupplier hasTime, Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	/** Fired before a level ticks. */
	public static class Pre extends LevelTickEvent {
		public Pre(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}

	/** Fired after a level ticked. */
	public static class Post extends LevelTickEvent {
		public Post(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}
}
