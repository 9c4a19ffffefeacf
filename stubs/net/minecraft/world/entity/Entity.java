// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.Entity (with the NeoForge extension members the mod calls: persistent data, data attachments). Holds only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Entity implements CommandSource {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", "lava"));
	private static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_invulnerability"));
	private static final TagKey<DamageType> IS_FIRE = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "is_fire"));
	private static final TagKey<EntityType<?>> FREEZE_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "freeze_immune_entity_types"));

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid;
	protected final RandomSource random = RandomSource.create();
	private Vec3 position = Vec3.ZERO;
	private BlockPos blockPosition = BlockPos.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot, xRot;
	public float yRotO, xRotO;
	public double xo, yo, zo, xOld, yOld, zOld;
	private AABB bb;
	private EntityDimensions dimensions;
	private float eyeHeight;
	private Pose pose = Pose.STANDING;
	public int tickCount;
	public int invulnerableTime;
	public boolean hurtMarked, noPhysics, horizontalCollision, verticalCollision;
	public float fallDistance, moveDist;
	private float nextStep = 1.0F;
	/** Stand-in: the height at the last fall check (see updateFall). */
	private double fallCheckY = Double.NaN;
	private Collection<ItemEntity> capturedDrops;
	protected boolean onGround, firstTick = true, wasTouchingWater;
	private boolean wasInLava, noGravity, invisible, invulnerable, shiftKeyDown, sprinting, swimming;
	private int remainingFireTicks = -1, ticksFrozen;
	private Component customName;
	private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();
	private RemovalReason removalReason;
	private CompoundTag persistentData;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private DamageSources damageSources;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.uuid = new UUID(random.nextLong(), random.nextLong());
		this.dimensions = type.getDimensions();
		this.eyeHeight = dimensions.eyeHeight();
		setPos(0.0, 0.0, 0.0);
	}

	// --- identity ---
	public EntityType<?> getType() { return type; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public String getStringUUID() { return uuid.toString(); }
	public Level level() { return level; }
	public RegistryAccess registryAccess() { return level.registryAccess(); }
	public MinecraftServer getServer() { return level.getServer(); }
	public RandomSource getRandom() { return random; }
	/**
	 * The game hands out the level's shared damage sources. This stub builds one set per entity,
	 * on first use.
	 */
	public DamageSources damageSources() {
		if (damageSources == null) damageSources = new DamageSources(registryAccess());
		return damageSources;
	}
	public Component getName() { return customName != null ? customName : getTypeName(); }
	protected Component getTypeName() { return type.getDescription(); }
	public Component getDisplayName() { return getName(); }
	public String getScoreboardName() { return getStringUUID(); }
	@Override public void sendSystemMessage(Component message) {}
	@Override public boolean acceptsSuccess() { return true; } // the sendCommandFeedback game rule, on by default
	@Override public boolean acceptsFailure() { return true; }
	@Override public boolean shouldInformAdmins() { return true; }
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, position(), level instanceof ServerLevel server ? server : null, getPermissionLevel(),
				getName().getString(), getDisplayName(), getServer(), this);
	}
	protected int getPermissionLevel() { return 0; }
	public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
	public boolean isAlliedTo(Entity other) { return false; } // no scoreboard teams in the stand-in

	// --- position and movement ---
	public Vec3 position() { return position; }
	public BlockPos blockPosition() { return blockPosition; }
	public double getX() { return position.x; }
	public double getY() { return position.y; }
	public double getZ() { return position.z; }
	public double getY(double scale) { return position.y + getBbHeight() * scale; }
	public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
		blockPosition = BlockPos.containing(x, y, z);
		bb = makeBoundingBox();
	}
	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot();
	}
	public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot()); }
	public void teleportTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
	/** The one collision of the stand-in: moving down onto a block that blocks motion stops on its top. A living entity walking on the ground makes a step vibration every block. */
	public void move(MoverType type, Vec3 movement) {
		if (noPhysics || movement.lengthSqr() == 0) { setPos(position.add(movement)); return; }
		Vec3 to = position.add(movement);
		for (int y = (int) Math.floor(position.y) - 1; movement.y < 0.0 && y + 1 > to.y; y--)
			if (level.getBlockState(BlockPos.containing(to.x, y, to.z)).blocksMotion()) { to = new Vec3(to.x, y + 1, to.z); break; }
		setPos(to);
		onGround = level.getBlockState(BlockPos.containing(to.x, to.y - 1.0E-3, to.z)).blocksMotion();
		moveDist += (float) movement.horizontalDistance() * 0.6F;
		if (onGround && this instanceof LivingEntity && !isPassenger() && moveDist > nextStep) {
			nextStep = (int) moveDist + 1;
			gameEvent(GameEvent.STEP);
		}
	}
	public void moveRelative(float amount, Vec3 input) { setDeltaMovement(getDeltaMovement().add(getInputVector(input, amount, getYRot()))); }
	private static Vec3 getInputVector(Vec3 input, float speed, float yaw) {
		double len = input.lengthSqr();
		if (len < 1.0E-7) return Vec3.ZERO;
		Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
		double sin = Math.sin(yaw * (Math.PI / 180.0)), cos = Math.cos(yaw * (Math.PI / 180.0));
		return new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin);
	}
	public Vec3 getDeltaMovement() { return deltaMovement; }
	public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
	public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
	public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }
	/**
	 * The game skips the push when either entity has noPhysics or both ride the same vehicle, and
	 * it moves only a side that is pushable and carries no riders. This stub always pushes both.
	 */
	public void push(Entity other) {
		double dx = other.getX() - getX(), dz = other.getZ() - getZ(), max = Math.max(Math.abs(dx), Math.abs(dz));
		if (max < 0.01) return;
		max = Math.sqrt(max);
		dx /= max; dz /= max;
		double scale = Math.min(1.0, 1.0 / max) * 0.05;
		push(-dx * scale, 0.0, -dz * scale);
		other.push(dx * scale, 0.0, dz * scale);
	}
	/**
	 * Both of these answer false in every case here. The game asks whether the other entity can be
	 * collided with, and whether the entity's eyes are inside a suffocating block.
	 */
	public boolean canCollideWith(Entity other) { return false; }
	public boolean isInWall() { return false; }
	public boolean canChangeDimensions(Level from, Level to) { return true; }
	public void setOldPosAndRot() {
		xo = xOld = position.x; yo = yOld = position.y; zo = zOld = position.z;
		yRotO = yRot; xRotO = xRot;
	}
	public Vec3 getPosition(float partialTick) {
		return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
	}
	public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
	public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
	public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
	public double distanceToSqr(double x, double y, double z) {
		double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
		return dx * dx + dy * dy + dz * dz;
	}
	public Direction getDirection() {
		return switch ((int) Math.floor(getYRot() / 90.0 + 0.5) & 3) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
	}

	// --- rotation and view ---
	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
	public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F)); }
	public float getYHeadRot() { return 0.0F; }
	public void setYHeadRot(float yHeadRot) {}
	public void setYBodyRot(float yBodyRot) {}
	public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
	public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
	public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		double pitch = xRot * (Math.PI / 180.0), yaw = -yRot * (Math.PI / 180.0);
		double cosPitch = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
	}
	public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
	public final Vec3 getEyePosition(float partialTick) {
		Vec3 pos = getPosition(partialTick);
		return new Vec3(pos.x, pos.y + getEyeHeight(), pos.z);
	}
	public final double getEyeY() { return position.y + eyeHeight; }
	public final float getEyeHeight() { return eyeHeight; }

	// --- size ---
	public Pose getPose() { return pose; }
	public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
	public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
	public void refreshDimensions() {
		dimensions = getDimensions(pose);
		eyeHeight = dimensions.eyeHeight();
		bb = makeBoundingBox();
	}
	protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
	public final AABB getBoundingBox() { return bb; }
	public final float getBbWidth() { return dimensions.width(); }
	public final float getBbHeight() { return dimensions.height(); }
	public boolean isPickable() { return false; }
	public float maxUpStep() { return 0.0F; }

	// --- flags ---
	public boolean onGround() { return onGround; }
	public void setOnGround(boolean onGround) { this.onGround = onGround; }
	public boolean isNoGravity() { return noGravity; }
	public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
	protected double getDefaultGravity() { return 0.0; }
	public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
	protected void applyGravity() {
		double gravity = getGravity();
		if (gravity != 0.0) setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
	}
	public boolean isInvisible() { return invisible; }
	public void setInvisible(boolean invisible) { this.invisible = invisible; }
	public boolean isInvulnerable() { return invulnerable; }
	/**
	 * The game also treats fall damage as blocked for entity types in its fall-damage-immune tag,
	 * a case absent here.
	 */
	public boolean isInvulnerableTo(DamageSource source) {
		return isRemoved() || invulnerable && !source.is(BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
				|| source.is(IS_FIRE) && fireImmune();
	}
	public boolean isSpectator() { return false; }
	public boolean isShiftKeyDown() { return shiftKeyDown; }
	public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
	public boolean isCrouching() { return pose == Pose.CROUCHING; }
	public boolean isSprinting() { return sprinting; }
	public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
	public boolean isSwimming() { return swimming; }
	public boolean isControlledByLocalInstance() { return !level.isClientSide; }
	public void resetFallDistance() { fallDistance = 0.0F; }
	/** Landing ends a fall (the block's fallOn: fall damage); a drop while off the ground adds to the fall. */
	protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
		if (onGround) {
			// The block's own fallOn is not used and no hit-ground event is posted. So blocks that
			// soften falls in the game, such as hay or slime, act like plain ground here.
			if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
			resetFallDistance();
		} else if (y < 0.0) fallDistance -= (float) y;
	}
	/**
	 * The game's base version hands the fall on to any riders before answering false. Here nothing
	 * happens.
	 */
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
	/** Stand-in for the ground and fall bookkeeping of the game's movement (no physics here): on the server, the height lost since the last tick counts while off the ground, and standing on a block that blocks motion is landing. */
	private void updateFall() {
		double dy = Double.isNaN(fallCheckY) ? 0.0 : getY() - fallCheckY;
		fallCheckY = getY();
		if (level.isClientSide || isPassenger()) return;
		BlockPos below = BlockPos.containing(getX(), getY() - 1.0E-3, getZ());
		BlockState state = level.getBlockState(below);
		onGround = state.blocksMotion();
		if (wasTouchingWater) resetFallDistance();
		checkFallDamage(dy, onGround, state, below);
	}
	/** Posts the vibration (a step, ...) from this entity's position. */
	public void gameEvent(Holder<GameEvent> event) { level.gameEvent(this, event, position()); }

	// --- fluids, fire, freezing ---
	protected void updateFluidState() {
		// Only the fluid in the block at the entity's position counts, and no current pushes the
		// entity. The game samples the whole bounding box and applies the flow.
		wasTouchingWater = level.getFluidState(blockPosition).is(FluidTags.WATER);
		wasInLava = level.getFluidState(blockPosition).is(LAVA);
	}
	public boolean isInWater() { return wasTouchingWater; }
	/**
	 * Bubble columns do not count here, unlike the game.
	 */
	public boolean isInWaterOrBubble() { return isInWater(); }
	public boolean isInWaterOrRain() { return isInWater() || level.isRainingAt(blockPosition); }
	public boolean isInWaterRainOrBubble() { return isInWaterOrRain(); }
	public boolean isInLava() { return wasInLava; }
	public boolean fireImmune() { return type.fireImmune(); }
	public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
	public void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20.0F)); }
	public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
	public void clearFire() { remainingFireTicks = Math.min(0, remainingFireTicks); }
	public int getTicksFrozen() { return ticksFrozen; }
	public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
	public int getTicksRequiredToFreeze() { return 140; }
	public boolean canFreeze() { return !type.is(FREEZE_IMMUNE); }

	// --- riding ---
	public boolean isPassenger() { return vehicle != null; }
	public boolean isVehicle() { return !passengers.isEmpty(); }
	public Entity getVehicle() { return vehicle; }
	public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
	public void ejectPassengers() { for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding(); }

	// --- life cycle ---
	public void tick() { baseTick(); }
	public void baseTick() {
		if (isPassenger() && getVehicle().isRemoved()) stopRiding();
		updateFluidState();
		// Burning only counts down here, losing four ticks a tick in water, and never hurts. In
		// the game, burning deals damage once every 20 ticks outside lava, and water puts the fire
		// out at once.
		if (remainingFireTicks > 0) {
			if (fireImmune() || wasTouchingWater) remainingFireTicks = Math.max(0, remainingFireTicks - 4); else remainingFireTicks--;
		}
		// Lava here only halves the fall distance. The game's lava also sets a non-fire-immune
		// entity on fire and damages it.
		if (isInLava()) fallDistance *= 0.5F;
		updateFall();
		firstTick = false;
	}
	public boolean isAlive() { return !isRemoved(); }
	public final boolean isRemoved() { return removalReason != null; }
	public void remove(RemovalReason reason) { setRemoved(reason); }
	public final void setRemoved(RemovalReason reason) {
		if (removalReason == null) removalReason = reason;
		if (reason.shouldDestroy()) { ejectPassengers(); stopRiding(); }
	}
	public void discard() { remove(RemovalReason.DISCARDED); }
	public void kill() { remove(RemovalReason.KILLED); }
	/**
	 * The game's base hurt answers false in every case, after marking the entity hurt when it is
	 * not invulnerable. This stub answers true for any damage the entity is not invulnerable to.
	 */
	public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }
	/** A player's box touches this entity (each tick on the server); item entities are picked up so. */
	public void playerTouch(Player player) {}
	/** Drops the stack here as an item entity (kept in the captured drops while a death collects them). */
	public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
	public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
		if (stack.isEmpty() || level.isClientSide) return null;
		ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
		item.setDefaultPickUpDelay();
		if (capturedDrops != null) capturedDrops.add(item); else level.addFreshEntity(item);
		return item;
	}
	/** NeoForge: the drops being collected (a death collects them for LivingDropsEvent), or null. */
	public Collection<ItemEntity> captureDrops() { return capturedDrops; }
	/** NeoForge: starts (a collection) or ends (null) collecting drops; returns the previous collection. */
	public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) {
		Collection<ItemEntity> previous = capturedDrops;
		capturedDrops = value;
		return previous;
	}

	// --- NeoForge persistent data and data attachments ---
	public CompoundTag getPersistentData() {
		if (persistentData == null) persistentData = new CompoundTag();
		return persistentData;
	}
	@SuppressWarnings("unchecked")
	public <T> T getData(AttachmentType<T> type) {
		return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
	}
	public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
	public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
	public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

	// --- NeoForge capabilities ---
	public <T> T getCapability(EntityCapability<T, Void> capability) { return capability.getCapability(this, null); }

	// --- saving ---
	public CompoundTag saveWithoutId(CompoundTag tag) {
		tag.put("Pos", doubles(getX(), getY(), getZ()));
		tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
		ListTag rotation = new ListTag();
		rotation.add(FloatTag.valueOf(yRot)); rotation.add(FloatTag.valueOf(xRot));
		tag.put("Rotation", rotation);
		tag.putFloat("FallDistance", fallDistance);
		tag.putShort("Fire", (short) remainingFireTicks);
		tag.putBoolean("OnGround", onGround);
		tag.putBoolean("Invulnerable", invulnerable);
		tag.putUUID("UUID", uuid);
		// The name is stored as plain text, so any styling is lost. The game writes it as JSON
		// text.
		if (customName != null) tag.putString("CustomName", customName.getString());
		if (noGravity) tag.putBoolean("NoGravity", true);
		if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
		if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
		CompoundTag saved = new CompoundTag();
		attachments.forEach((type, value) -> writeAttachment(saved, type, value));
		if (!saved.isEmpty()) tag.put("neoforge:attachments", saved);
		addAdditionalSaveData(tag);
		return tag;
	}
	public void load(CompoundTag tag) {
		ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE), rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
		// The game zeroes any saved motion component larger than 10 in size and rejects a
		// non-finite position. Neither check is made here.
		setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
		setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
		setYRot(rotation.getFloat(0)); setXRot(rotation.getFloat(1));
		setOldPosAndRot();
		setYHeadRot(getYRot()); setYBodyRot(getYRot());
		fallDistance = tag.getFloat("FallDistance");
		remainingFireTicks = tag.getShort("Fire");
		onGround = tag.getBoolean("OnGround");
		invulnerable = tag.getBoolean("Invulnerable");
		if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
		if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
		noGravity = tag.getBoolean("NoGravity");
		ticksFrozen = tag.getInt("TicksFrozen");
		if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
		CompoundTag saved = tag.getCompound("neoforge:attachments");
		for (String key : saved.getAllKeys()) {
			ResourceLocation id = ResourceLocation.tryParse(key);
			AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
			if (type != null && type.isSerializable()) attachments.put(type, type.read(saved.get(key), registryAccess()));
		}
		readAdditionalSaveData(tag);
	}
	/** Stand-in for NeoForge's attachment copy onto a player's new entity: serializable attachments are copied, on a death only those marked copyOnDeath; each value goes through its own save and load. */
	public void copyAttachmentsFrom(Entity from, boolean isDeath) {
		from.attachments.forEach((type, value) -> copyAttachment(type, value, isDeath));
	}
	private <T> void copyAttachment(AttachmentType<T> type, Object value, boolean isDeath) {
		if (!type.isSerializable() || isDeath && !type.copiesOnDeath()) return;
		@SuppressWarnings("unchecked") T typed = (T) value;
		attachments.put(type, type.read(type.write(typed, registryAccess()), registryAccess()));
	}
	private <T> void writeAttachment(CompoundTag saved, AttachmentType<T> type, Object value) {
		ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
		@SuppressWarnings("unchecked") T typed = (T) value;
		if (id != null && type.isSerializable()) saved.put(id.toString(), type.write(typed, registryAccess()));
	}
	private static ListTag doubles(double... values) {
		ListTag list = new ListTag();
		for (double value : values) list.add(DoubleTag.valueOf(value));
		return list;
	}
	protected abstract void readAdditionalSaveData(CompoundTag tag);
	protected abstract void addAdditionalSaveData(CompoundTag tag);

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), getName().getString(), id, getX(), getY(), getZ());
	}

	public enum RemovalReason {
		KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
		private final boolean destroy;
		RemovalReason(boolean destroy) { this.destroy = destroy; }
		public boolean shouldDestroy() { return destroy; }
	}
}
