// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.LivingEntity. Holds only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
	private static final TagKey<DamageType> IS_FIRE = damageTag("is_fire"), BYPASSES_ARMOR = damageTag("bypasses_armor"),
			BYPASSES_EFFECTS = damageTag("bypasses_effects"), BYPASSES_RESISTANCE = damageTag("bypasses_resistance"),
			BYPASSES_COOLDOWN = damageTag("bypasses_cooldown");

	private final AttributeMap attributes;
	private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
	private float health;
	private float absorptionAmount;
	public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
	public int hurtTime, hurtDuration, deathTime;
	public boolean swinging;
	public InteractionHand swingingArm;
	public int swingTime;
	public float xxa, yya, zza;
	protected boolean jumping;
	protected boolean dead;
	protected float lastHurt;
	protected ItemStack useItem = ItemStack.EMPTY;
	private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
	private int useItemStart;
	private boolean fallFlying;
	private BlockPos sleepingPos;
	private DamageSource lastDamageSource;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
		this.health = getMaxHealth();
	}

	private static TagKey<DamageType> damageTag(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", name)); }

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT);
	}

	// --- attributes ---
	public AttributeMap getAttributes() { return attributes; }
	public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
	public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
	public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
	public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
	@Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

	// --- health ---
	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
	public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
	public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
	public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
	@Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
	public float getAbsorptionAmount() { return absorptionAmount; }
	public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }

	// --- damage ---
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
		if (source.is(IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
		if (isSleeping()) stopSleeping();
		boolean fresh = true;
		if (invulnerableTime > 10 && !source.is(BYPASSES_COOLDOWN)) {
			if (amount <= lastHurt) return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			fresh = false;
		} else {
			lastHurt = amount;
			invulnerableTime = 20;
			actuallyHurt(source, amount);
			hurtDuration = 10;
			hurtTime = hurtDuration;
		}
		if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
		if (fresh) hurtMarked = true;
		if (isDeadOrDying()) die(source);
		lastDamageSource = source;
		return true;
	}
	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return;
		amount = getDamageAfterArmorAbsorb(source, amount);
		amount = getDamageAfterMagicAbsorb(source, amount);
		float remaining = Math.max(amount - getAbsorptionAmount(), 0.0F);
		setAbsorptionAmount(getAbsorptionAmount() - (amount - remaining));
		if (remaining != 0.0F) setHealth(getHealth() - remaining);
	}
	protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
		if (source.is(BYPASSES_ARMOR)) return amount;
		return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
	}
	protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
		if (source.is(BYPASSES_EFFECTS)) return amount;
		MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
		if (resistance != null && !source.is(BYPASSES_RESISTANCE)) {
			int reduction = (resistance.getAmplifier() + 1) * 5;
			amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
		}
		return amount;
	}
	public void die(DamageSource source) {
		if (isRemoved() || dead) return;
		dead = true;
		lastDamageSource = source;
		setPose(Pose.DYING);
	}
	protected void tickDeath() {
		deathTime++;
		if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
	}
	public DamageSource getLastDamageSource() { return lastDamageSource; }
	public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
	public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
	public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
	@Override public boolean isPickable() { return !isRemoved(); }
	@Override public boolean canFreeze() { return !isSpectator() && super.canFreeze(); }

	// --- mob effects ---
	public boolean canBeAffected(MobEffectInstance instance) { return true; }
	public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
	public boolean addEffect(MobEffectInstance instance, Entity source) {
		if (!canBeAffected(instance)) return false;
		MobEffectInstance existing = activeEffects.get(instance.getEffect());
		if (existing == null) {
			activeEffects.put(instance.getEffect(), instance);
			onEffectAdded(instance, source);
			return true;
		}
		if (existing.update(instance)) { onEffectUpdated(existing, true, source); return true; }
		return false;
	}
	public void forceAddEffect(MobEffectInstance instance, Entity source) {
		if (!canBeAffected(instance)) return;
		MobEffectInstance old = activeEffects.put(instance.getEffect(), instance);
		if (old == null) onEffectAdded(instance, source); else { instance.update(old); onEffectUpdated(instance, true, source); }
	}
	public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
	public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
	public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
	public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
	public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect); }
	public boolean removeEffect(Holder<MobEffect> effect) {
		MobEffectInstance removed = removeEffectNoUpdate(effect);
		if (removed == null) return false;
		onEffectRemoved(removed);
		return true;
	}
	public boolean removeAllEffects() {
		if (level().isClientSide || activeEffects.isEmpty()) return false;
		for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
			MobEffectInstance instance = it.next();
			it.remove();
			onEffectRemoved(instance);
		}
		return true;
	}
	protected void onEffectAdded(MobEffectInstance instance, Entity source) {
		if (!level().isClientSide) {
			instance.getEffect().value().addAttributeModifiers(getAttributes(), instance.getAmplifier());
			instance.onEffectStarted(this);
		}
	}
	protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
		if (reapply && !level().isClientSide) {
			MobEffect effect = instance.getEffect().value();
			effect.removeAttributeModifiers(getAttributes());
			effect.addAttributeModifiers(getAttributes(), instance.getAmplifier());
		}
	}
	protected void onEffectRemoved(MobEffectInstance instance) {
		if (!level().isClientSide) instance.getEffect().value().removeAttributeModifiers(getAttributes());
	}
	protected void tickEffects() {
		for (Iterator<Holder<MobEffect>> it = activeEffects.keySet().iterator(); it.hasNext(); ) {
			Holder<MobEffect> effect = it.next();
			MobEffectInstance instance = activeEffects.get(effect);
			if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
				if (!level().isClientSide) { it.remove(); onEffectRemoved(instance); }
			}
		}
	}

	// --- equipment and hands ---
	public abstract Iterable<ItemStack> getArmorSlots();
	public abstract ItemStack getItemBySlot(EquipmentSlot slot);
	public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
	public abstract HumanoidArm getMainArm();
	public boolean hasItemInSlot(EquipmentSlot slot) { return !getItemBySlot(slot).isEmpty(); }
	public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
	public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
	public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
	public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
	public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
	public void swing(InteractionHand hand) { swing(hand, false); }
	public void swing(InteractionHand hand, boolean updateSelf) {
		if (!swinging || swingTime >= 3 || swingTime < 0) { swingTime = -1; swinging = true; swingingArm = hand; }
	}
	protected void updateSwingTime() {
		if (swinging) { if (++swingTime >= 6) { swingTime = 0; swinging = false; } } else swingTime = 0;
	}

	// --- using items ---
	public boolean isUsingItem() { return !useItem.isEmpty(); }
	public ItemStack getUseItem() { return useItem; }
	public InteractionHand getUsedItemHand() { return usedItemHand; }
	public int getTicksUsingItem() { return isUsingItem() ? tickCount - useItemStart : 0; }
	public int getUseItemRemainingTicks() { return isUsingItem() ? Math.max(0, useItem.getUseDuration(this) - getTicksUsingItem()) : 0; }
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (!stack.isEmpty() && !isUsingItem()) { useItem = stack; usedItemHand = hand; useItemStart = tickCount; }
	}
	public void stopUsingItem() { useItem = ItemStack.EMPTY; }
	public void releaseUsingItem() { stopUsingItem(); }

	// --- rotation, pose, state ---
	@Override public float getYHeadRot() { return yHeadRot; }
	@Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
	@Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
	public boolean isFallFlying() { return fallFlying; }
	protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
	public boolean isSleeping() { return sleepingPos != null; }
	public java.util.Optional<BlockPos> getSleepingPos() { return java.util.Optional.ofNullable(sleepingPos); }
	public void startSleeping(BlockPos pos) { sleepingPos = pos; setPose(Pose.SLEEPING); setDeltaMovement(Vec3.ZERO); }
	public void stopSleeping() { sleepingPos = null; setPose(Pose.STANDING); }
	public void setJumping(boolean jumping) { this.jumping = jumping; }
	/** Walk animation bookkeeping for renderers; nothing is drawn by the stand-in. */
	public void calculateEntityAnimation(boolean includeHeight) {}
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level()) return false;
		Vec3 from = new Vec3(getX(), getEyeY(), getZ()), to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
		if (to.distanceTo(from) > 128.0) return false;
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	// --- ticking ---
	@Override
	public void tick() {
		super.tick();
		updateSwingTime();
	}
	@Override
	public void baseTick() {
		super.baseTick();
		if (hurtTime > 0) hurtTime--;
		if (invulnerableTime > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) invulnerableTime--;
		if (isDeadOrDying()) tickDeath();
		tickEffects();
		yHeadRotO = yHeadRot; yBodyRotO = yBodyRot; yRotO = getYRot(); xRotO = getXRot();
	}

	// --- saving ---
	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putFloat("Health", getHealth());
		tag.putShort("HurtTime", (short) hurtTime);
		tag.putShort("DeathTime", (short) deathTime);
		tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
		tag.put("attributes", attributes.save());
		if (!activeEffects.isEmpty()) {
			ListTag effects = new ListTag();
			for (MobEffectInstance instance : activeEffects.values()) effects.add(instance.save());
			tag.put("active_effects", effects);
		}
	}
	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
		if (tag.contains("attributes", Tag.TAG_LIST) && level() != null && !level().isClientSide) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
		ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
		for (int i = 0; i < effects.size(); i++) {
			MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
			if (instance != null) activeEffects.put(instance.getEffect(), instance);
		}
		if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
		hurtTime = tag.getShort("HurtTime");
		deathTime = tag.getShort("DeathTime");
	}
}
