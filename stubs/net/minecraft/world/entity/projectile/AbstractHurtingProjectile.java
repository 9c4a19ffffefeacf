// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.AbstractHurtingProjectile. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
	public double accelerationPower = 0.1;

	protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

	protected float getInertia() { return 0.95F; }

	@Override
	public void tick() {
		super.tick();
		// Unlike Minecraft, this tick never sets the projectile on fire and never discards it when
		// its owner is removed.
		Vec3 motion = hitAndTurn();
		if (motion == null) return;
		setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
		float inertia = isInWater() ? 0.8F : getInertia();
		setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(inertia));
	}
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putDouble("acceleration_power", accelerationPower); }
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); if (tag.contains("acceleration_power", Tag.TAG_DOUBLE)) accelerationPower = tag.getDouble("acceleration_power"); }
}
