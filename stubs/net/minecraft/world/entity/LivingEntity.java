// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.LivingEntity. Holds only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
	private static final TagKey<DamageType> IS_FIRE = damageTag("is_fire"), BYPASSES_ARMOR = damageTag("bypasses_armor"),
			BYPASSES_EFFECTS = damageTag("bypasses_effects"), BYPASSES_RESISTANCE = damageTag("bypasses_resistance"),
			BYPASSES_COOLDOWN = damageTag("bypasses_cooldown"), BYPASSES_SHIELD = damageTag("bypasses_shield"),
			IS_PROJECTILE = damageTag("is_projectile"), NO_KNOCKBACK = damageTag("no_knockback");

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
	protected int useItemRemaining;
	private boolean fallFlying;
	private BlockPos sleepingPos;
	private DamageSource lastDamageSource;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	protected Player lastHurtByPlayer;
	protected int lastHurtByPlayerTime;
	/** NeoForge: the damage of each hurt call in progress, as it passes through the damage events. */
	protected final Stack<DamageContainer> damageContainers = new Stack<>();
	private boolean effectsDirty;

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
	public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
	@Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

	// --- health ---
	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
	public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
	/**
	 * No LivingHealEvent is posted in this stub; in NeoForge a listener can change the amount or
	 * cancel the healing before the health check.
	 */
	public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
	public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
	@Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
	public float getAbsorptionAmount() { return absorptionAmount; }
	/**
	 * Only the lower bound is kept here; Minecraft also caps absorption at the entity's
	 * max_absorption attribute.
	 */
	public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }

	// --- damage ---
	/** NeoForge's order: incoming-damage event, shield, hurt cooldown, armour/Resistance/absorption with the damage events, knockback, death. */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
		if (source.is(IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
		DamageContainer container = new DamageContainer(source, amount);
		damageContainers.push(container);
		try {
			if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
			if (isSleeping()) stopSleeping();
			amount = container.getNewDamage();
			boolean blocked = false;
			if (amount > 0.0F && isDamageSourceBlocked(source)) {
				LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, true));
				if (!block.isCanceled() && block.getBlocked()) {
					amount -= Math.max(0.0F, Math.min(amount, block.getBlockedDamage()));
					// The shield item loses no durability in this stub; in Minecraft a blocked hit
					// also damages the shield in use.
					if (!source.is(IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker) blockUsingShield(attacker);
					blocked = amount <= 0.0F;
				}
			}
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
			Entity attacker = source.getEntity();
			if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
			if (attacker instanceof Player player) { lastHurtByPlayerTime = 100; lastHurtByPlayer = player; }
			if (fresh) {
				if (!blocked) hurtMarked = true;
				if (!source.is(NO_KNOCKBACK)) {
					double dx = 0.0, dz = 0.0;
					if (source.getDirectEntity() instanceof Projectile projectile) { dx = -projectile.getDeltaMovement().x; dz = -projectile.getDeltaMovement().z; }
					else if (source.getSourcePosition() != null) { dx = source.getSourcePosition().x - getX(); dz = source.getSourcePosition().z - getZ(); }
					knockback(0.4F, dx, dz);
				}
			}
			// This stub has no totem check; in Minecraft a Totem of Undying in either hand can
			// save the entity before die is reached.
			if (isDeadOrDying()) die(source);
			if (!blocked) lastDamageSource = source;
			return !blocked;
		} finally {
			damageContainers.pop();
		}
	}
	/** Armour and Resistance reduce the damage; LivingDamageEvent.Pre may change it; absorption takes its part; health loses the rest; LivingDamageEvent.Post. */
	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return;
		DamageContainer container = damageContainers.isEmpty() ? new DamageContainer(source, amount) : damageContainers.peek();
		container.setNewDamage(getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, amount)));
		float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container)).getNewDamage();
		float absorbed = Math.max(0.0F, Math.min(getAbsorptionAmount(), damage));
		setAbsorptionAmount(getAbsorptionAmount() - absorbed);
		container.setNewDamage(damage - absorbed);
		if (container.getNewDamage() != 0.0F) setHealth(getHealth() - container.getNewDamage());
		NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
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
		// Protection enchantments do not reduce the damage in this stub; in Minecraft their
		// protection is applied after Resistance.
		return amount;
	}
	/** Pushed away from (x, z) by the strength, less the knockback resistance; LivingKnockBackEvent may change or cancel it. */
	public void knockback(double strength, double x, double z) {
		LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
		if (event.isCanceled()) return;
		strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
		x = event.getRatioX();
		z = event.getRatioZ();
		if (strength <= 0.0) return;
		while (x * x + z * z < 1.0E-5) { x = (random.nextDouble() - random.nextDouble()) * 0.01; z = (random.nextDouble() - random.nextDouble()) * 0.01; }
		Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength), motion = getDeltaMovement();
		setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
	}
	/** Raising a shield (using a shield item for 5 ticks or more). */
	public boolean isBlocking() { return isUsingItem() && useItem.getItem() instanceof ShieldItem && getTicksUsingItem() >= 5; }
	/** A raised shield stops a source in front of the entity (not a piercing arrow). */
	public boolean isDamageSourceBlocked(DamageSource source) {
		if (source.is(BYPASSES_SHIELD) || !isBlocking() || source.getDirectEntity() instanceof AbstractArrow arrow && arrow.getPierceLevel() > 0) return false;
		Vec3 from = source.getSourcePosition();
		if (from == null) return false;
		Vec3 toThis = from.vectorTo(position());
		return new Vec3(toThis.x, 0.0, toThis.z).normalize().dot(calculateViewVector(0.0F, getYHeadRot())) < 0.0;
	}
	/** A melee attacker whose blow the shield stopped is pushed back. */
	protected void blockUsingShield(LivingEntity attacker) { attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ()); }
	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
		if (event.isCanceled()) return false;
		int damage = calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
		if (damage <= 0) return false;
		hurt(source, damage);
		return true;
	}
	/** Blocks fallen past the safe 3 (one more per Jump Boost level), times the multiplier, rounded up. */
	protected int calculateFallDamage(float fallDistance, float multiplier) {
		MobEffectInstance jump = getEffect(MobEffects.JUMP);
		// Minecraft reads the safe distance from the safe_fall_distance attribute, where Jump
		// Boost adds its levels, multiplies by the fall_damage_multiplier attribute and gives 0
		// for types tagged fall_damage_immune; this stub uses a fixed 3 plus the Jump Boost level.
		return (int) Math.ceil((fallDistance - 3.0F - (jump == null ? 0 : jump.getAmplifier() + 1)) * multiplier);
	}
	/** The /kill command's death: damage past all protection. */
	@Override
	public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
	/** LivingDeathEvent (cancelled: the entity lives on), then the death: drops, dying pose. */
	public void die(DamageSource source) {
		if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
		if (isRemoved() || dead) return;
		if (isSleeping()) stopSleeping();
		dead = true;
		lastDamageSource = source;
		if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
		setPose(Pose.DYING);
	}
	/** Collects what the entity drops (no loot tables in the stand-in: equipment, a player's inventory), posts LivingDropsEvent, spawns the drops unless cancelled. */
	protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		captureDrops(new ArrayList<>());
		dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
		dropEquipment();
		Collection<ItemEntity> drops = captureDrops(null);
		if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayerTime > 0)).isCanceled())
			for (ItemEntity drop : drops) level.addFreshEntity(drop);
	}
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}
	protected void dropEquipment() {}
	protected void tickDeath() {
		deathTime++;
		if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
	}
	public DamageSource getLastDamageSource() { return lastDamageSource; }
	public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
	public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
	public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
	/**
	 * The body is empty in this stub; Minecraft records the entity as the last one this entity
	 * hurt, with the current tick count.
	 */
	public void setLastHurtMob(Entity entity) {}
	/** How well lookingEntity sees this one (1 = fully): sneaking and invisibility (less with armour worn) lower it; LivingVisibilityEvent may change it. */
	public double getVisibilityPercent(Entity lookingEntity) {
		double percent = isShiftKeyDown() ? 0.8 : 1.0;
		if (isInvisible()) {
			int worn = 0, slots = 0;
			for (ItemStack stack : getArmorSlots()) { slots++; if (!stack.isEmpty()) worn++; }
			percent *= 0.7 * Math.max(slots == 0 ? 0.0F : (float) worn / slots, 0.1F);
		}
		// Minecraft also halves the value when the looker is a skeleton, zombie, piglin or creeper
		// and this entity wears that mob's head; this stub does not check worn heads.
		return Math.max(0.0, NeoForge.EVENT_BUS.post(new LivingEvent.LivingVisibilityEvent(this, lookingEntity, percent)).getVisibilityModifier());
	}
	/** The jump: upward motion (more with Jump Boost), a push ahead when sprinting, LivingJumpEvent. */
	protected void jumpFromGround() {
		MobEffectInstance boost = getEffect(MobEffects.JUMP);
		Vec3 motion = getDeltaMovement();
		// The 0.42 base is fixed in this stub; Minecraft takes it from the jump_strength attribute
		// times the jump factor of the block underfoot.
		setDeltaMovement(motion.x, Math.max(0.42 + (boost == null ? 0.0 : 0.1 * (boost.getAmplifier() + 1)), motion.y), motion.z);
		if (isSprinting()) {
			double yaw = getYRot() * (Math.PI / 180.0);
			setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
		}
		NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
	}
	@Override public boolean isPickable() { return !isRemoved(); }
	/**
	 * Minecraft also rules out freezing while any armour slot holds an item tagged
	 * freeze_immune_wearables, such as leather armour; this stub checks only spectators.
	 */
	@Override public boolean canFreeze() { return !isSpectator() && super.canFreeze(); }

	// --- mob effects ---
	public boolean canBeAffected(MobEffectInstance instance) { return true; }
	public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
	public boolean addEffect(MobEffectInstance instance, Entity source) {
		if (!NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance, source)).getApplicationResult()) return false;
		// No MobEffectEvent.Added is posted in this stub; NeoForge posts it before storing a new
		// effect or updating an existing one.
		MobEffectInstance existing = activeEffects.get(instance.getEffect());
		if (existing == null) {
			activeEffects.put(instance.getEffect(), instance);
			onEffectAdded(instance, source);
			return true;
		}
		if (existing.update(instance)) { onEffectUpdated(existing, true, source); return true; }
		return false;
	}
	public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
	public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
	public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
	public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
	public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect); }
	public boolean removeEffect(Holder<MobEffect> effect) {
		// NeoForge first posts MobEffectEvent.Remove, and a cancelled event keeps the effect; this
		// stub removes it straight away.
		MobEffectInstance removed = removeEffectNoUpdate(effect);
		if (removed == null) return false;
		onEffectRemoved(removed);
		return true;
	}
	protected void onEffectAdded(MobEffectInstance instance, Entity source) {
		effectsDirty = true;
		if (!level().isClientSide) {
			instance.getEffect().value().addAttributeModifiers(getAttributes(), instance.getAmplifier());
			instance.onEffectStarted(this);
		}
	}
	protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
		effectsDirty = true;
		if (reapply && !level().isClientSide) {
			MobEffect effect = instance.getEffect().value();
			effect.removeAttributeModifiers(getAttributes());
			effect.addAttributeModifiers(getAttributes(), instance.getAmplifier());
		}
	}
	protected void onEffectRemoved(MobEffectInstance instance) {
		effectsDirty = true;
		if (!level().isClientSide) instance.getEffect().value().removeAttributeModifiers(getAttributes());
	}
	protected void tickEffects() {
		for (Iterator<Holder<MobEffect>> it = activeEffects.keySet().iterator(); it.hasNext(); ) {
			Holder<MobEffect> effect = it.next();
			MobEffectInstance instance = activeEffects.get(effect);
			if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
				// No MobEffectEvent.Expired is posted here; NeoForge posts it for an effect that
				// ran out before removing it.
				if (!level().isClientSide) { it.remove(); onEffectRemoved(instance); }
			}
		}
		if (effectsDirty && !level().isClientSide) {
			effectsDirty = false;
			setInvisible(hasEffect(MobEffects.INVISIBILITY));
		}
	}

	// --- equipment and hands ---
	public abstract Iterable<ItemStack> getArmorSlots();
	public abstract ItemStack getItemBySlot(EquipmentSlot slot);
	public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
	public abstract HumanoidArm getMainArm();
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
		// A swing always lasts 6 ticks in this stub; in Minecraft Haste shortens it by one tick
		// per level and Mining Fatigue lengthens it by two per level.
		if (swinging) { if (++swingTime >= 6) { swingTime = 0; swinging = false; } } else swingTime = 0;
	}

	// --- using items ---
	public boolean isUsingItem() { return !useItem.isEmpty(); }
	public ItemStack getUseItem() { return useItem; }
	public InteractionHand getUsedItemHand() { return usedItemHand; }
	public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
	/** Starts using the held item for its use duration; LivingEntityUseItemEvent.Start may change the duration or cancel. */
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (stack.isEmpty() || isUsingItem()) return;
		LivingEntityUseItemEvent.Start event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this)));
		if (event.isCanceled() || event.getDuration() < 0) return;
		useItem = stack;
		usedItemHand = hand;
		useItemRemaining = event.getDuration();
	}
	/** Each tick of use: LivingEntityUseItemEvent.Tick (its duration becomes the remaining ticks), the item's use tick, the item's finish when the time is up. */
	protected void updatingUsingItem() {
		if (!isUsingItem()) return;
		if (!ItemStack.isSameItem(getItemInHand(usedItemHand), useItem)) { stopUsingItem(); return; }
		useItem = getItemInHand(usedItemHand);
		LivingEntityUseItemEvent.Tick event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining));
		useItemRemaining = event.isCanceled() ? -1 : event.getDuration();
		if (useItemRemaining > 0 && isUsingItem()) useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
		// Minecraft does not finish here for items that act on release, such as a crossbow; this
		// stub finishes any item whose time is up.
		if (--useItemRemaining == 0 && !level().isClientSide && isUsingItem()) completeUsingItem();
	}
	protected void completeUsingItem() {
		if (useItem != getItemInHand(usedItemHand)) { releaseUsingItem(); return; }
		// No LivingEntityUseItemEvent.Finish is posted in this stub; in NeoForge its listeners can
		// replace the stack the finished use returns.
		ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
		if (result != useItem) setItemInHand(usedItemHand, result);
		stopUsingItem();
	}
	public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
	/** Letting go of the use (a bow's shot): LivingEntityUseItemEvent.Stop, which cancelled skips the item's release action. */
	public void releaseUsingItem() {
		if (!useItem.isEmpty() && ItemStack.isSameItem(getItemInHand(usedItemHand), useItem)) {
			useItem = getItemInHand(usedItemHand);
			if (!NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining)).isCanceled())
				useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
		}
		stopUsingItem();
	}

	// --- rotation, pose, state ---
	@Override public float getYHeadRot() { return yHeadRot; }
	@Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
	@Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
	public boolean isFallFlying() { return fallFlying; }
	public boolean isSleeping() { return sleepingPos != null; }
	public void stopSleeping() { sleepingPos = null; setPose(Pose.STANDING); }
	/** Walk animation bookkeeping for renderers; nothing is drawn by the stand-in. */
	public void calculateEntityAnimation(boolean includeHeight) {}
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level()) return false;
		Vec3 from = new Vec3(getX(), getEyeY(), getZ()), to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
		if (to.distanceTo(from) > 128.0) return false;
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	/**
	 * The game's movement step, plain (no collision beside the ground): the input (strafe, up, forward; a player's walking
	 * keys) accelerates the entity at its movement speed on the ground (30% more sprinting), a little in the air, at a
	 * player's flying speed while flying; the entity moves by its velocity, then Levitation lifts it or gravity pulls it
	 * (less under Slow Falling while it falls; none while flying), and air drag or ground friction slows it; landing ends the fall.
	 */
	public void travel(Vec3 travelVector) {
		Vec3 motion = getDeltaMovement();
		MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
		if (onGround() && levitation == null && motion.lengthSqr() < 1.0E-7 && travelVector.lengthSqr() < 1.0E-7) { setDeltaMovement(Vec3.ZERO); return; }
		boolean flying = this instanceof Player player && player.getAbilities().flying;
		float speed = onGround() ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3F : 1.0F)
				: flying ? ((Player) this).getAbilities().getFlyingSpeed() * (isSprinting() ? 2.0F : 1.0F) : isSprinting() ? 0.026F : 0.02F;
		moveRelative(speed, travelVector);
		motion = getDeltaMovement();
		move(MoverType.SELF, motion);
		double y = onGround() && motion.y < 0.0 ? 0.0 : motion.y;
		// Minecraft takes the ground friction from the block underfoot, so ice slides further;
		// 0.546 is its value for an ordinary block, 0.6 times 0.91.
		double friction = onGround() ? 0.546 : 0.91;
		if (flying) { setDeltaMovement(motion.x * friction, y * 0.6, motion.z * friction); return; }
		if (levitation != null) y += (0.05 * (levitation.getAmplifier() + 1) - y) * 0.2;
		else if (!isNoGravity() && !onGround()) y -= y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING) ? 0.01 : 0.08;
		setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
	}

	// --- ticking ---
	@Override
	public void tick() {
		super.tick();
		updatingUsingItem();
		if (!level().isClientSide) detectEquipmentUpdates();
		updateSwingTime();
	}
	/** What each equipment slot held at the last check. */
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	/** A slot whose stack changed trades the old stack's attribute modifiers for the new one's (a sword's damage in the main hand, armour's defence). */
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
			// NeoForge posts LivingEquipmentChangeEvent for a slot whose stack changed; this stub
			// only swaps the attribute modifiers.
			if (ItemStack.matches(old, now)) continue;
			old.forEachModifier(slot, (attribute, modifier) -> {
				AttributeInstance instance = attributes.getInstance(attribute);
				if (instance != null) instance.removeModifier(modifier);
			});
			now.forEachModifier(slot, (attribute, modifier) -> {
				AttributeInstance instance = attributes.getInstance(attribute);
				if (instance != null) instance.addOrUpdateTransientModifier(modifier);
			});
			lastEquipment.put(slot, now.copy());
		}
	}
	@Override
	public void baseTick() {
		super.baseTick();
		if (hurtTime > 0) hurtTime--;
		if (invulnerableTime > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) invulnerableTime--;
		if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--; else lastHurtByPlayer = null;
		if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
		if (isDeadOrDying()) tickDeath();
		// Out of powder snow (there is none here) frost thaws by 2 a tick.
		else if (!level().isClientSide && getTicksFrozen() > 0) setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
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
		// Minecraft also writes HurtByTimestamp, FallFlying, the sleeping position and the brain's
		// memories; this stub saves none of these.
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
