/*
 * Runs a thrown shield on the server: it flies without gravity along the thrower's look direction
 * and damages eligible living entities it touches. After each contact it homes on the nearest
 * unvisited eligible entity near the impact point. Any end condition (eight damaging hits, 160
 * ticks, a block, water, an intercept contact, no next target) calls recall, which switches the
 * entity to a returning mode that moves it straight to the owner's eyes. On arrival deliver hands
 * the stack back, with drop as the fallback; both set delivered and discard, so the item is handed
 * out once. The visited set, hit count, owner and slot are saved with the entity.
 */
package net.mcreator.xgene.mutation;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Thrown shield that bounces between targets in line of sight until max hits or maximum flight time. */
public final class VibraniumThrown extends ThrowableItemProjectile {
    private boolean returning, delivered;
    private int hits, originalSlot = -1;
    private UUID originalOwner;
    private LivingEntity seeking;
    private final Set<UUID> visited = new HashSet<>();

    public VibraniumThrown(EntityType<? extends VibraniumThrown> type, Level level) { super(type, level); setNoGravity(true); }
    VibraniumThrown(ServerPlayer owner, ItemStack stack, int slot) {
        this(VibraniumShield.THROWN.get(), owner.level());
        setOwner(owner); originalOwner = owner.getUUID(); originalSlot = slot; setItem(stack);
        // Spawns half a block ahead of the eyes and moves 1.4 blocks per tick.
        setPos(owner.getEyePosition().add(owner.getLookAngle().scale(.5)));
        setDeltaMovement(owner.getLookAngle().scale(1.4));
    }
    protected Item getDefaultItem() { return VibraniumShield.ITEM.get(); }
    protected double getDefaultGravity() { return 0; }
    void recall() { returning = true; seeking = null; }
    /**
     * Setting the slot to -1 makes deliver skip the original-slot branch, so a captured shield
     * reaches its new owner only through a plain inventory add.
     */
    void capture(ServerPlayer owner) { setOwner(owner); returning = true; seeking = null; originalSlot = -1; }
    @Override public void tick() {
        if (level().isClientSide) { super.tick(); return; }
        // A shield that has already been handed out is removed before any other logic can run.
        if (delivered) { discard(); return; }
        if (tickCount > 160) recall();
        Entity owner = getOwner();
        if (returning) {
            // Only baseTick runs here, not super.tick, so the return leg is moved by hand and
            // never collides with blocks or entities.
            baseTick();
            // If the owner is gone, dead, disconnected or in another level, the shield becomes a
            // dropped item instead.
            if (!(owner instanceof ServerPlayer player) || !player.isAlive() || player.hasDisconnected()
                    || player.level() != level()) { drop(); return; }
            Vec3 toward = player.getEyePosition().subtract(position());
            if (toward.length() < 1.25) { deliver(player); return; }
            // The step length is capped at 1.7: at 10 blocks away the shield moves 1.7, and at 1.5
            // away it moves 1.5 and lands on the eyes.
            Vec3 step = toward.normalize().scale(Math.min(1.7, toward.length()));
            if (!level().hasChunkAt(BlockPos.containing(position().add(step)))) { drop(); return; }
            setDeltaMovement(step);
            setPos(position().add(step));
            return;
        }
        if (seeking != null) {
            // A dead or already visited target triggers a fresh search from the current position;
            // if that search recalled the shield, the return starts next tick.
            if (!seeking.isAlive() || visited.contains(seeking.getUUID())) { nextTarget(position()); if (returning) return; }
            else setDeltaMovement(seeking.getBoundingBox().getCenter().subtract(position()).normalize().scale(1.4));
        }
        if (!level().hasChunkAt(BlockPos.containing(position().add(getDeltaMovement())))) { recall(); return; }
        // Checks the segment this tick will travel; any contact is passed to ShieldCombat.impact
        // and the shield comes back.
        var contact = ShieldCombat.intercept((ServerLevel) level(), owner, position(), position().add(getDeltaMovement()), .3F, false, true);
        if (contact != null) { ShieldCombat.impact(contact); recall(); return; }
        super.tick();
        if (isInWater() || horizontalCollision) recall();
    }
    @Override protected void onHitEntity(EntityHitResult result) {
        if (returning || level().isClientSide) return;
        if (!(getOwner() instanceof ServerPlayer player)) { recall(); return; }
        if (result.getEntity() instanceof LivingEntity living
                && MutationEffects.eligible(player, living) && visited.add(living.getUUID())) {
            living.hurt(damageSources().thrown(this, player), 6); hits++;
        }
        // Runs even when nothing was damaged, so a hit on an ineligible entity still redirects or
        // recalls the shield.
        nextTarget(result.getLocation());
    }
    @Override protected void onHitBlock(BlockHitResult result) { if (!level().isClientSide) recall(); }
    @Override protected boolean canHitEntity(Entity target) {
        return !returning && target != getOwner() && !visited.contains(target.getUUID()) && super.canHitEntity(target);
    }
    private void nextTarget(Vec3 from) {
        if (hits >= 8 || !(getOwner() instanceof ServerPlayer player)) { recall(); return; }
        // The box is a 4-block cube centred on the impact. Candidates must be eligible, unvisited,
        // seen by the owner, and have no block collider between the impact point and their centre.
        // The nearest by squared distance wins.
        seeking = level().getEntitiesOfClass(LivingEntity.class, new AABB(from, from).inflate(2),
                living -> MutationEffects.eligible(player, living) && !visited.contains(living.getUUID()) && player.hasLineOfSight(living))
                .stream()
                .filter(living -> level().clip(new ClipContext(from, living.getBoundingBox().getCenter(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS)
                .min(Comparator.comparingDouble(living -> living.distanceToSqr(from))).orElse(null);
        if (seeking == null) recall();
    }
    private void deliver(ServerPlayer player) {
        ItemStack stack = getItem().copy();
        // The original slot is used only for the original thrower, a valid index and an empty
        // slot; otherwise the stack goes through a normal add, and a full inventory drops it.
        if (player.getUUID().equals(originalOwner) && originalSlot >= 0 && originalSlot < player.getInventory().getContainerSize()
                && player.getInventory().getItem(originalSlot).isEmpty()) {
            player.getInventory().setItem(originalSlot, stack); delivered = true; discard();
        } else if (player.getInventory().add(stack)) { delivered = true; discard(); }
        else drop();
        player.getInventory().setChanged();
    }
    private void drop() {
        if (delivered) return;
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), getItem().copy());
        item.setNoPickUpDelay();
        // If the item entity cannot be added, delivered stays false and the projectile keeps its
        // stack.
        if (level().addFreshEntity(item)) { delivered = true; discard(); }
    }
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("Returning", returning); tag.putBoolean("Delivered", delivered);
        tag.putInt("Hits", hits); tag.putInt("OriginalSlot", originalSlot); if (originalOwner != null) tag.putUUID("OriginalOwner", originalOwner);
        var visitedTag = new ListTag();
        for (UUID uuid : visited) visitedTag.add(NbtUtils.createUUID(uuid));
        tag.put("Visited", visitedTag);
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); returning = tag.getBoolean("Returning"); delivered = tag.getBoolean("Delivered");
        hits = tag.getInt("Hits"); originalSlot = tag.getInt("OriginalSlot");
        if (tag.hasUUID("OriginalOwner")) originalOwner = tag.getUUID("OriginalOwner");
        var visitedTag = tag.getList("Visited", Tag.TAG_INT_ARRAY);
        // At most eight entries are read, matching the eight-hit cap; 11 is the NBT int-array type
        // that NbtUtils stores UUIDs as.
        for (int i = 0; i < Math.min(8, visitedTag.size()); i++) visited.add(NbtUtils.loadUUID(visitedTag.get(i)));
    }
}
