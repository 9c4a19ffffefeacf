// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.goal.Goal. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
	public abstract boolean canUse();
	public boolean canContinueToUse() { return canUse(); }
	public void start() {}
	public void stop() {}
	public boolean requiresUpdateEveryTick() { return false; }
	/**
	 * Flags are ignored here; the game stores them.
	 */
	public void setFlags(EnumSet<Flag> flags) {}
	protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : (ticks + 1) / 2; }

	public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
