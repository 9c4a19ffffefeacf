// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.Mob. Holds only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
	private final ItemStack[] handItems = { ItemStack.EMPTY, ItemStack.EMPTY };
	private final ItemStack[] armorItems = { ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY };
	private ItemStack bodyArmorItem = ItemStack.EMPTY;
	protected PathNavigation navigation;
	private LivingEntity target;
	private boolean noAi, leftHanded, persistenceRequired;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.navigation = createNavigation(level);
	}

	public static AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes(); }
	protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
	public PathNavigation getNavigation() { return navigation; }

	public LivingEntity getTarget() { return target; }
	/** LivingChangeTargetEvent may replace the new target or cancel the change. */
	public void setTarget(LivingEntity target) {
		LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
		if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
	}
	/** The mob's melee strike (what its attack goal does with a target in reach): its attack damage as a mob attack. */
	public boolean doHurtTarget(Entity target) {
		boolean hurt = target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
		if (hurt) setLastHurtMob(target);
		return hurt;
	}
	public void setNoAi(boolean noAi) { this.noAi = noAi; }
	public boolean isNoAi() { return noAi; }
	/**
	 * Does nothing in this stub, while the game's Mob stores the aggressive flag in its synced
	 * entity data.
	 */
	public void setAggressive(boolean aggressive) {}
	public void setPersistenceRequired() { persistenceRequired = true; }
	@Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

	/**
	 * Returns a copy of the four armor stacks, while the game's Mob returns its live armor list.
	 */
	@Override public Iterable<ItemStack> getArmorSlots() { return List.copyOf(Arrays.asList(armorItems)); }
	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> handItems[slot.getIndex()];
			case HUMANOID_ARMOR -> armorItems[slot.getIndex()];
			case ANIMAL_ARMOR -> bodyArmorItem;
		};
	}
	/**
	 * Stores the stack without the game's onEquipItem call, so no equip sound or equipment update
	 * runs.
	 */
	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot.getType()) {
			case HAND -> handItems[slot.getIndex()] = stack;
			case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack;
			case ANIMAL_ARMOR -> bodyArmorItem = stack;
		}
	}

	/** Equipment drops with the game's default chance for spawned gear (8.5%), only after a player's hit. */
	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = getItemBySlot(slot);
			if (stack.isEmpty() || !recentlyHit || random.nextFloat() >= 0.085F) continue;
			spawnAtLocation(stack);
			setItemSlot(slot, ItemStack.EMPTY);
		}
	}
	/**
	 * Here tick drives navigation and calls travel with zero input, while the game moves a mob
	 * through aiStep with its goals and move control.
	 */
	@Override
	public void tick() {
		super.tick();
		// The server moves a mob (a player's own client moves the player).
		if (!level().isClientSide && !noAi) {
			navigation.tick();
			travel(net.minecraft.world.phys.Vec3.ZERO);
		}
	}
	/**
	 * Only these three flags are saved, while the game also writes equipment, drop chances and
	 * leash data.
	 */
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("PersistenceRequired", persistenceRequired);
		tag.putBoolean("LeftHanded", leftHanded);
		if (noAi) tag.putBoolean("NoAI", true);
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		persistenceRequired = tag.getBoolean("PersistenceRequired");
		leftHanded = tag.getBoolean("LeftHanded");
		noAi = tag.getBoolean("NoAI");
	}
}
