// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.ThrowableItemProjectile. Holds only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
	/**
	 * A plain field here, filled lazily with the default item. Minecraft keeps the item in synched
	 * entity data, so clients see it, and sets the default when the entity is built.
	 */
	private ItemStack item;

	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }
	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) { super(type, shooter, level); }

	public void setItem(ItemStack stack) { item = stack.copyWithCount(1); }
	protected abstract Item getDefaultItem();
	public ItemStack getItem() {
		if (item == null) item = new ItemStack(getDefaultItem());
		return item;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.put("Item", getItem().save(registryAccess()));
	}
	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.contains("Item", Tag.TAG_COMPOUND)) setItem(ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElseGet(() -> new ItemStack(getDefaultItem())));
		else setItem(new ItemStack(getDefaultItem()));
	}
}
