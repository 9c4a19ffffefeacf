// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.item.ItemEntity. Holds only the members this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.EventHooks;

public class ItemEntity extends Entity {
	/**
	 * The lifetime is fixed at 6000 ticks here, whereas NeoForge gives each item entity a lifespan
	 * taken from its stack and fires an expire event at its end.
	 */
	private static final int LIFETIME = 6000, INFINITE_PICKUP_DELAY = 32767, INFINITE_LIFETIME = -32768;
	private ItemStack item = ItemStack.EMPTY;
	private int age, pickupDelay, health = 5;
	private UUID thrower, target;
	private Entity cachedThrower;
	public final float bobOffs;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
		this.bobOffs = random.nextFloat() * (float) Math.PI * 2.0F;
		setYRot(random.nextFloat() * 360.0F);
	}
	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
	}
	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		this(EntityType.ITEM, level);
		setPos(x, y, z);
		setDeltaMovement(dx, dy, dz);
		setItem(stack);
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack stack) { item = stack; }
	public void setThrower(Entity thrower) { this.thrower = thrower.getUUID(); cachedThrower = thrower; }
	/** The entity that threw the item, while it is in the same level. */
	public Entity getOwner() {
		if (cachedThrower != null && !cachedThrower.isRemoved()) return cachedThrower;
		if (thrower != null && level() instanceof ServerLevel server) { cachedThrower = server.getEntity(thrower); return cachedThrower; }
		return null;
	}
	public void setDefaultPickUpDelay() { pickupDelay = 10; }
	public void setNoPickUpDelay() { pickupDelay = 0; }
	public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
	public boolean hasPickUpDelay() { return pickupDelay > 0; }
	@Override protected double getDefaultGravity() { return 0.04; }
	@Override public boolean isPickable() { return false; }

	@Override
	public void tick() {
		if (item.isEmpty()) { discard(); return; }
		super.tick();
		if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
		setOldPosAndRot();
		applyGravity();
		// Only gravity, drag and flat friction apply here; the game's item also floats in fluids,
		// uses the block's friction and merges with nearby equal stacks.
		if (!onGround() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5) {
			move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
			// Air drag slows it a little; on the ground, a plain block's friction slows it fast.
			double slow = onGround() ? 0.6 * 0.98 : 0.98;
			setDeltaMovement(getDeltaMovement().multiply(slow, 0.98, slow));
		}
		if (age != INFINITE_LIFETIME) age++;
		if (!level().isClientSide && age >= LIFETIME) discard();
	}
	/** A player touching the item picks it up into the inventory: ItemEntityPickupEvent.Pre may forbid it, or allow it despite the pickup delay. */
	@Override
	public void playerTouch(Player player) {
		if (level().isClientSide) return;
		TriState canPickup = EventHooks.fireItemPickupPre(this, player).canPickup();
		if (canPickup.isFalse()) return;
		if (pickupDelay > 0 && !canPickup.isTrue() || target != null && !target.equals(player.getUUID())) return;
		int count = item.getCount();
		// Skips what the game does after a pickup: the take animation, the pickup stat and the
		// post-pickup event.
		player.getInventory().add(item);
		if (item.isEmpty()) { discard(); item.setCount(count); }
	}
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || level().isClientSide) return false;
		health = (int) (health - amount);
		if (health <= 0) discard();
		return true;
	}
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putShort("Health", (short) health);
		tag.putShort("Age", (short) age);
		tag.putShort("PickupDelay", (short) pickupDelay);
		if (thrower != null) tag.putUUID("Thrower", thrower);
		if (target != null) tag.putUUID("Owner", target);
		if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		health = tag.getShort("Health");
		age = tag.getShort("Age");
		if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
		if (tag.hasUUID("Thrower")) { thrower = tag.getUUID("Thrower"); cachedThrower = null; }
		if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
		if (tag.contains("Item")) setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
		else setItem(ItemStack.EMPTY);
		if (item.isEmpty()) discard();
	}
}
