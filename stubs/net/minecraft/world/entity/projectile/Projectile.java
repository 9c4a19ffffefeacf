// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.Projectile. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public abstract class Projectile extends Entity {
	private UUID ownerUUID;
	private Entity cachedOwner;
	private boolean leftOwner, hasBeenShot;

	protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

	public void setOwner(Entity owner) {
		if (owner != null) { ownerUUID = owner.getUUID(); cachedOwner = owner; }
		else { ownerUUID = null; cachedOwner = null; }
	}
	public Entity getOwner() {
		if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
		if (ownerUUID != null && level() instanceof ServerLevel server) { cachedOwner = server.getEntity(ownerUUID); return cachedOwner; }
		return null;
	}

	@Override
	public void tick() {
		if (!hasBeenShot) hasBeenShot = true;
		if (!leftOwner) leftOwner = checkLeftOwner();
		super.tick();
	}
	private boolean checkLeftOwner() {
		Entity owner = getOwner();
		return owner == null || !owner.getBoundingBox().intersects(getBoundingBox().inflate(1.0));
	}
	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 motion = new Vec3(x, y, z).normalize().add(
				(random.nextDouble() - random.nextDouble()) * 0.0172275 * inaccuracy,
				(random.nextDouble() - random.nextDouble()) * 0.0172275 * inaccuracy,
				(random.nextDouble() - random.nextDouble()) * 0.0172275 * inaccuracy).scale(velocity);
		setDeltaMovement(motion);
		updateRotation();
		yRotO = getYRot(); xRotO = getXRot();
	}
	public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
		double rx = xRot * (Math.PI / 180.0), ry = yRot * (Math.PI / 180.0), rz = (xRot + zOffset) * (Math.PI / 180.0);
		shoot(-Math.sin(ry) * Math.cos(rx), -Math.sin(rz), Math.cos(ry) * Math.cos(rx), velocity, inaccuracy);
		Vec3 shooterMotion = shooter.getDeltaMovement();
		setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
	}
	protected void updateRotation() {
		Vec3 motion = getDeltaMovement();
		double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
		setXRot((float) (Math.atan2(motion.y, horizontal) * (180.0 / Math.PI)));
		setYRot((float) (Math.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
	}
	/** Stand-in helper for the flying projectiles' ticks: hits what the move along its motion meets; unless that removed it, faces its motion, which it returns (null once removed). */
	protected Vec3 hitAndTurn() {
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) onHit(hit);
		if (isRemoved()) return null;
		setOldPosAndRot();
		updateRotation();
		return getDeltaMovement();
	}
	protected void onHit(HitResult result) {
		if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
		else if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
	}
	protected void onHitEntity(EntityHitResult result) {}
	/** The block that was hit reacts (an ice wall chips). */
	protected void onHitBlock(BlockHitResult result) {
		net.minecraft.world.level.block.state.BlockState state = level().getBlockState(result.getBlockPos());
		state.onProjectileHit(level(), state, result, this);
	}
	protected boolean canHitEntity(Entity target) {
		if (target.isSpectator() || !target.isAlive() || !target.isPickable()) return false;
		Entity owner = getOwner();
		// Until the projectile has left its owner, Minecraft spares the owner and everything
		// riding the owner's vehicle. This stub spares only the owner itself.
		return owner == null || leftOwner || target != owner;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
		if (leftOwner) tag.putBoolean("LeftOwner", true);
		tag.putBoolean("HasBeenShot", hasBeenShot);
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); cachedOwner = null; }
		leftOwner = tag.getBoolean("LeftOwner");
		hasBeenShot = tag.getBoolean("HasBeenShot");
	}
}
