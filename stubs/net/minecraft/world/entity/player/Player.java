// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.player.Player. Holds only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.OptionalInt;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends LivingEntity {
	public static final HumanoidArm DEFAULT_MAIN_HAND = HumanoidArm.RIGHT;
	private static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_invulnerability"));
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final GameProfile gameProfile;
	public final InventoryMenu inventoryMenu;
	/** The open menu; the player's own inventory menu while no container screen is open. */
	public AbstractContainerMenu containerMenu;
	protected int attackStrengthTicker;
	private HumanoidArm mainArm = DEFAULT_MAIN_HAND;
	private byte modelCustomisation = 0x7F;

	public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
		super(EntityType.PLAYER, level);
		setUUID(gameProfile.getId());
		this.gameProfile = gameProfile;
		this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
		this.containerMenu = inventoryMenu;
		moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Minecraft 1.21.1 also adds luck and the block and entity interaction range attributes
		// here. This stub adds only these three to the living attributes.
		return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED);
	}

	public GameProfile getGameProfile() { return gameProfile; }
	public Inventory getInventory() { return inventory; }
	public Abilities getAbilities() { return abilities; }
	public void onUpdateAbilities() {}
	public abstract boolean isSpectator();
	public abstract boolean isCreative();
	@Override public Component getName() { return Component.literal(gameProfile.getName()); }
	@Override public String getScoreboardName() { return gameProfile.getName(); }
	public void displayClientMessage(Component message, boolean actionBar) {}
	public boolean isLocalPlayer() { return false; }
	public boolean canHarmPlayer(Player other) { return true; } // no scoreboard teams in the stand-in
	public boolean isModelPartShown(PlayerModelPart part) { return (modelCustomisation & part.getMask()) == part.getMask(); }
	@Override public HumanoidArm getMainArm() { return mainArm; }
	public void setMainArm(HumanoidArm arm) { mainArm = arm; }
	@Override public boolean isPickable() { return !isSpectator() && !isRemoved(); }

	// --- attack strength ---
	public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
	public float getAttackStrengthScale(float adjustTicks) {
		return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
	}
	public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

	/**
	 * A melee attack on the target (what the server runs for the client's attack): the attack event, damage scaled by the
	 * attack strength, the critical-hit event, the hurt with the player-attack source, then the sprint knockback, the last
	 * hurt mob and the weapon's hit. As in NeoForge, the attack strength resets at the end, so the events read the swing's.
	 */
	public void attack(Entity target) {
		if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
		// Unlike Minecraft, this damage gets no enchantment bonus and the hit does no sweep
		// attack. The sprint knockback below is a fixed 0.5, where Minecraft takes it from the
		// knockback attribute.
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		float strength = getAttackStrengthScale(0.5F);
		damage *= 0.2F + strength * strength * 0.8F;
		if (damage > 0.0F) {
			boolean sprintHit = isSprinting() && strength > 0.9F;
			boolean vanillaCritical = strength > 0.9F && fallDistance > 0.0F && !onGround() && !isInWater() && !hasEffect(MobEffects.BLINDNESS)
					&& !isPassenger() && target instanceof LivingEntity && !isSprinting();
			CriticalHitEvent critical = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, vanillaCritical ? 1.5F : 1.0F, vanillaCritical));
			if (critical.isCriticalHit()) damage *= critical.getDamageMultiplier();
			ItemStack weapon = getMainHandItem();
			if (target.hurt(damageSources().playerAttack(this), damage)) {
				if (sprintHit) {
					double yaw = getYRot() * (Math.PI / 180.0);
					if (target instanceof LivingEntity living) living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw));
					else target.push(-Math.sin(yaw) * 0.5, 0.1, Math.cos(yaw) * 0.5);
					setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
					setSprinting(false);
				}
				setLastHurtMob(target);
				if (target instanceof LivingEntity living && !level().isClientSide && !weapon.isEmpty() && weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
			}
		}
		resetAttackStrengthTicker();
	}

	// --- damage ---
	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(BYPASSES_INVULNERABILITY);
	}
	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Minecraft also scales damage from sources that scale with difficulty: none on Peaceful,
		// less on Easy, more on Hard. This stub passes the amount through unchanged.
		if (isInvulnerableTo(source) || isDeadOrDying() || amount == 0.0F) return false;
		return super.hurt(source, amount);
	}
	/** A player who may fly takes no fall damage. */
	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		return !abilities.mayfly && super.causeFallDamage(fallDistance, multiplier, source);
	}
	/** The inventory is dropped on death unless the keepInventory game rule is on. */
	@Override
	protected void dropEquipment() {
		// Minecraft first destroys items with Curse of Vanishing and then drops the rest. This
		// stub drops them all.
		if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
	}
	/** The jump the server learns of from the client's movement. */
	@Override
	public void jumpFromGround() { super.jumpFromGround(); }

	// --- equipment lives in the inventory ---
	@Override public Iterable<ItemStack> getArmorSlots() { return List.copyOf(inventory.armor); }
	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
		if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
		return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? inventory.armor.get(slot.getIndex()) : ItemStack.EMPTY;
	}
	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
		else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
		else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) inventory.armor.set(slot.getIndex(), stack);
	}

	// --- menus and items ---
	public OptionalInt openMenu(MenuProvider menu) { return OptionalInt.empty(); }
	public void closeContainer() { containerMenu = inventoryMenu; }
	/** Makes the item entity for a stack the player throws (the server player also adds it to the level). */
	public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }
	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		if (stack.isEmpty()) return null;
		ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		item.setPickUpDelay(40);
		if (includeThrowerName) item.setThrower(this);
		if (dropAround) {
			double speed = random.nextFloat() * 0.5, angle = random.nextFloat() * Math.PI * 2.0;
			item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
		} else {
			// Minecraft adds a small random spread to a forward throw. Here the item always leaves
			// straight along the look direction.
			item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
		}
		return item;
	}

	@Override
	public void tick() {
		super.tick();
		attackStrengthTicker++;
		if (!level().isClientSide && getHealth() > 0.0F && !isSpectator())
			for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> true)) entity.playerTouch(this);
		if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
	}

	// --- saving ---
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		// Only the inventory, the selected slot and the abilities are saved here. Minecraft also
		// stores food, experience, score and more.
		super.addAdditionalSaveData(tag);
		ListTag items = new ListTag();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty()) continue;
			CompoundTag entry = new CompoundTag();
			entry.putByte("Slot", (byte) (slot < Inventory.INVENTORY_SIZE ? slot : slot < Inventory.SLOT_OFFHAND ? 100 + slot - Inventory.INVENTORY_SIZE : 150));
			items.add(stack.save(registryAccess(), entry));
		}
		tag.put("Inventory", items);
		tag.putInt("SelectedItemSlot", inventory.selected);
		abilities.addSaveData(tag);
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		inventory.clearContent();
		ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
		for (int i = 0; i < items.size(); i++) {
			CompoundTag entry = (CompoundTag) items.get(i);
			int stored = entry.getByte("Slot") & 255;
			int slot = stored < Inventory.INVENTORY_SIZE ? stored : stored >= 100 && stored < 104 ? Inventory.INVENTORY_SIZE + stored - 100 : stored == 150 ? Inventory.SLOT_OFFHAND : -1;
			if (slot >= 0) inventory.setItem(slot, ItemStack.parse(registryAccess(), entry).orElse(ItemStack.EMPTY));
		}
		inventory.selected = tag.getInt("SelectedItemSlot");
		abilities.loadSaveData(tag);
	}
}
