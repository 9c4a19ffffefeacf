// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.AbstractArrow. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public abstract class AbstractArrow extends Projectile {
	/**
	 * This stub does not override playerTouch, so no player ever picks an arrow up, whatever this
	 * field says. In Minecraft a touching player collects it when pickup allows.
	 */
	public Pickup pickup = Pickup.DISALLOWED;
	public int shakeTime;
	protected boolean inGround;
	protected int inGroundTime;
	private double baseDamage = 2.0;
	private byte pierceLevel;
	private boolean critArrow, noPhysics;
	private ItemStack pickupItemStack;
	private ItemStack firedFromWeapon;

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
		super(type, level);
		this.pickupItemStack = getDefaultPickupItem();
	}
	protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
		this(type, level);
		this.pickupItemStack = pickupItemStack.copy();
		this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
		setPos(x, y, z);
	}
	protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
		this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
		setOwner(owner);
	}

	protected abstract ItemStack getDefaultPickupItem();
	@Override
	public void setOwner(Entity owner) {
		super.setOwner(owner);
		if (owner instanceof Player player) pickup = player.getAbilities().instabuild ? Pickup.CREATIVE_ONLY : Pickup.ALLOWED;
	}
	public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }
	public double getBaseDamage() { return baseDamage; }
	public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }
	public boolean isCritArrow() { return critArrow; }
	public byte getPierceLevel() { return pierceLevel; }
	public boolean isNoPhysics() { return noPhysics; }
	@Override protected double getDefaultGravity() { return 0.05; }

	@Override
	public void tick() {
		super.tick();
		if (shakeTime > 0) shakeTime--;
		// Unlike Minecraft, a stuck arrow stays put even if its block is removed, until it is
		// discarded after 1200 ticks.
		if (inGround) {
			if (!level().isClientSide && ++inGroundTime >= 1200) discard();
			return;
		}
		inGroundTime = 0;
		if (!noPhysics) {
			HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
			if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) onHit(hit);
			if (isRemoved() || inGround) return;
		}
		Vec3 motion = getDeltaMovement();
		setOldPosAndRot();
		updateRotation();
		setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
		setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
		if (!noPhysics) applyGravity();
	}
	@Override
	protected void onHitEntity(EntityHitResult result) {
		Entity target = result.getEntity();
		double speed = getDeltaMovement().length();
		int damage = (int) Math.ceil(Math.max(0.0, Math.min(Integer.MAX_VALUE, speed * baseDamage)));
		if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
		Entity owner = getOwner();
		DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
		if (target.hurt(source, damage)) {
			if (pierceLevel <= 0) discard();
		} else {
			setDeltaMovement(getDeltaMovement().scale(-0.1));
			setYRot(getYRot() + 180.0F);
			yRotO += 180.0F;
		}
	}
	@Override
	protected void onHitBlock(BlockHitResult result) {
		super.onHitBlock(result);
		Vec3 offset = result.getLocation().subtract(position());
		setDeltaMovement(offset);
		setPos(result.getLocation().subtract(offset.normalize().scale(0.05)));
		inGround = true;
		shakeTime = 7;
		critArrow = false;
		pierceLevel = 0;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putShort("life", (short) inGroundTime);
		tag.putByte("shake", (byte) shakeTime);
		tag.putBoolean("inGround", inGround);
		tag.putByte("pickup", (byte) pickup.ordinal());
		tag.putDouble("damage", baseDamage);
		tag.putBoolean("crit", critArrow);
		tag.putByte("PierceLevel", pierceLevel);
		// Unlike Minecraft, this stub does not save the weapon the arrow was fired from.
		tag.put("item", pickupItemStack.save(registryAccess()));
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		inGroundTime = tag.getShort("life");
		shakeTime = tag.getByte("shake") & 255;
		inGround = tag.getBoolean("inGround");
		if (tag.contains("damage", Tag.TAG_ANY_NUMERIC)) baseDamage = tag.getDouble("damage");
		pickup = Pickup.byOrdinal(tag.getByte("pickup"));
		critArrow = tag.getBoolean("crit");
		pierceLevel = tag.getByte("PierceLevel");
		if (tag.contains("item", Tag.TAG_COMPOUND)) pickupItemStack = ItemStack.parse(registryAccess(), tag.getCompound("item")).orElse(getDefaultPickupItem());
		else pickupItemStack = getDefaultPickupItem();
	}

	public enum Pickup {
		DISALLOWED, ALLOWED, CREATIVE_ONLY;
		public static Pickup byOrdinal(int ordinal) { return ordinal < 0 || ordinal > values().length - 1 ? DISALLOWED : values()[ordinal]; }
	}
}
