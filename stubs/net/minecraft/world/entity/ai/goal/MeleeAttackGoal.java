// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.goal.MeleeAttackGoal. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speedModifier;
	private final boolean followingTargetEvenIfNotSeen;

	public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
		this.mob = mob; this.speedModifier = speedModifier; this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	/**
	 * Only a live target is checked; the game also needs a path to it. No tick is defined, so
	 * nothing attacks.
	 */
	@Override public boolean canUse() { LivingEntity target = mob.getTarget(); return target != null && target.isAlive(); }
	@Override public boolean canContinueToUse() { return canUse() && (followingTargetEvenIfNotSeen || !mob.getNavigation().isDone()); }
	@Override public void start() {
		LivingEntity target = mob.getTarget();
		mob.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), speedModifier);
		mob.setAggressive(true);
	}
	@Override public void stop() { mob.setAggressive(false); mob.getNavigation().stop(); }
	@Override public boolean requiresUpdateEveryTick() { return true; }
	protected int getAttackInterval() { return adjustedTickDelay(20); }
}
