// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.ThrowableProjectile. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) { this(type, level); setPos(x, y, z); }
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
		this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
		setOwner(shooter);
	}

	@Override protected double getDefaultGravity() { return 0.03; }

	@Override
	public void tick() {
		super.tick();
		Vec3 motion = hitAndTurn();
		if (motion == null) return;
		setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99));
		applyGravity();
		setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
	}
}
