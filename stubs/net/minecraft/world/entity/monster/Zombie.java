// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.monster.Zombie. Holds only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
	/** The zombie's follow range attribute (35 blocks); the stand-in has no such attribute. */
	private static final double FOLLOW_RANGE = 35.0;
	private int seenHurtTimestamp;

	public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }
	public Zombie(Level level) { this(EntityType.ZOMBIE, level); }
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.23F).add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0);
	}

	/** The zombie's target goals, reduced to the choice of target (no path finding or attacking follows): every half second. */
	@Override
	public void tick() {
		super.tick();
		if (!level().isClientSide && !isNoAi() && isAlive() && tickCount % 10 == 0) updateTarget();
	}

	/** Drops a target that is gone, out of range or untouchable; else turns on its last attacker, else on the nearest player it sees within its follow range scaled by that player's visibility. */
	private void updateTarget() {
		LivingEntity target = getTarget();
		if (target != null) {
			if (!isTargetable(target) || distanceToSqr(target) > FOLLOW_RANGE * FOLLOW_RANGE) setTarget(null);
			return;
		}
		LivingEntity attacker = getLastHurtByMob();
		if (attacker != null && getLastHurtByMobTimestamp() != seenHurtTimestamp && isTargetable(attacker)) {
			seenHurtTimestamp = getLastHurtByMobTimestamp();
			setTarget(attacker);
			return;
		}
		Player nearest = null;
		for (Player player : level().players()) {
			if (!isTargetable(player) || !hasLineOfSight(player)) continue;
			double range = Math.max(FOLLOW_RANGE * player.getVisibilityPercent(this), 2.0);
			if (distanceToSqr(player) <= range * range && (nearest == null || distanceToSqr(player) < distanceToSqr(nearest))) nearest = player;
		}
		if (nearest != null) setTarget(nearest);
	}

	private static boolean isTargetable(LivingEntity entity) {
		return entity.isAlive() && !(entity instanceof Player player && (player.isCreative() || player.isSpectator()));
	}
}
