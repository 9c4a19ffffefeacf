/*
 * Runs the server side of telekinetic and telepathic mutant powers. These are sustained toggles
 * (flight, barrier, mind shield), a held grip, one-shot pushes, pulls and throws, and targeted
 * mind casts, plus event hooks that scale incoming damage and override mob targeting. Per-player
 * state lives in MutationRuntime and MutationData. Two static maps shared by every player record
 * who grips which entity and which mobs are under mental influence. tickPlayer advances one
 * caster's sustained powers, mind sense and crush, tickServer sweeps the shared maps, and clear
 * empties them.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "xgene")
public final class PsychicPowers {
    /**
     * Key for the psychic damage type: psychicDamage builds its sources from it, and
     * incomingDamage recognises it to apply the mind-shield reduction.
     */
    private static final ResourceKey<DamageType> PSYCHIC = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("xgene", "psychic"));
    /**
     * Entity-type tag checked by mentalTarget; any type in it can never be hit by telepathic casts
     * or sensed by mind sense.
     */
    private static final TagKey<EntityType<?>> RESISTANT = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("xgene", "mentally_resistant"));
    /**
     * Gripped entity to gripping player, shared across all players and keyed by entity identity.
     * startGrip refuses targets already present, so each target has at most one owner.
     */
    private static final Map<LivingEntity, ServerPlayer> GRIPPED = new HashMap<>();
    /**
     * Mobs under confusion, illusion or domination. tickServer keeps each entry until it expires
     * or a condition fails, then restores the remembered target.
     */
    private static final Map<Mob, Influence> INFLUENCED = new HashMap<>();

    private PsychicPowers() {
    }

    /**
     * Governing mutation is Telepathy for Mind Shield and Telekinesis for everything else. The
     * ability counts only while it sits in psychicSustained and every casting requirement still
     * holds. shielded() also calls this on other players, so a target's shield is judged by that
     * target's own state.
     */
    static boolean active(ServerPlayer player, Ability ability) {
        Mutation mutation = ability == Ability.MIND_SHIELD ? Mutation.TELEPATHY : Mutation.TELEKINESIS;
        return PsychicProtection.canCast(player) && player.isAlive() && !player.isSpectator()
                && MutationData.of(player).mutant() && MutationData.of(player).level(mutation) >= ability.unlock
                && MutationRuntime.of(player).psychicSustained.containsKey(ability);
    }

    /**
     * A second call on an already sustained ability stops it, which also starts its cooldown.
     * Starting needs the cooldown to be over and the first energy payment to succeed. Otherwise
     * the player only gets a hint and nothing changes.
     */
    static void toggle(ServerPlayer player, Ability ability) {
        if (!PsychicProtection.canCast(player))
            return;
        MutationRuntime runtime = MutationRuntime.of(player);
        if (runtime.psychicSustained.containsKey(ability)) {
            stop(player, runtime, ability);
            MutationNetwork.sync(player);
            return;
        }
        MutationData data = MutationData.of(player);
        long now = MutationManager.now(player);
        if (now < data.readyAt(ability) || !MutationManager.spend(data, now, ability.energy, false)) {
            MutationManager.hint(player, ability.title + " needs energy and a ready cooldown.");
            return;
        }
        // The stored value is the tick when the next upkeep payment is due; tickPlayer charges
        // again when now reaches it.
        runtime.psychicSustained.put(ability, now + 20L);
        if (ability == Ability.FLIGHT) {
            // Speed starts low and tickPlayer raises it by 0.002 per tick up to 0.05. From 0.005
            // that is 22.5 steps, so the cap is reached on the 23rd tick.
            runtime.psychicFlySpeed = 0.005F;
            MutationFlight.grant(player, MutationFlight.Source.PSYCHIC, runtime.psychicFlySpeed, true);
        }
        if (ability == Ability.BARRIER) {
            PsychicNetwork.pose(player, 3, 9);
            MutationVisuals.follow(player, MutationVisuals.Kind.PHYSICAL_BARRIER, ShieldCombat.PSYCHIC_RADIUS, 8);
        } else {
            PsychicNetwork.psychicPose(player, -1, 16, ability == Ability.MIND_SHIELD);
        }
        MutationManager.hint(player, ability.title + " active");
        MutationNetwork.sync(player);
    }

    /**
     * Returns early when the ability is not sustained, so repeated stops never resend the pose or
     * restart the cooldown. The cooldown length is the value from ability.cooldown(5), multiplied
     * by 20 ticks.
     */
    private static void stop(ServerPlayer player, MutationRuntime runtime, Ability ability) {
        if (runtime.psychicSustained.remove(ability) == null)
            return;
        PsychicNetwork.psychicPose(player, -1, 0, ability == Ability.MIND_SHIELD);
        if (ability == Ability.BARRIER) {
            MutationVisuals.follow(player, MutationVisuals.Kind.PHYSICAL_BARRIER, ShieldCombat.PSYCHIC_RADIUS, 0);
        }
        if (ability == Ability.FLIGHT) {
            MutationFlight.release(player, MutationFlight.Source.PSYCHIC);
        }
        MutationData.of(player).cooldown(ability, MutationManager.now(player) + 20L * ability.cooldown(5));
        MutationManager.hint(player, ability.title + " inactive");
    }

    static void stopAll(ServerPlayer player, MutationRuntime runtime) {
        // Iterates a copy of the keys because stop removes entries from psychicSustained; walking
        // the live key set while removing would throw ConcurrentModificationException.
        for (Ability ability : new ArrayList<>(runtime.psychicSustained.keySet())) {
            stop(player, runtime, ability);
        }
        stopMindSense(player, runtime);
        if (runtime.gripTarget != null) {
            releaseGrip(player, runtime);
        }
        // Crush has no visuals or cooldown to undo, so clearing the target is enough to end it.
        runtime.crushTarget = null;
    }

    /**
     * Applies a saved flight snapshot once, then deletes it. Creative and spectator players keep
     * their own mayfly and flying flags, and flying is restored only when mayfly is. Speed is
     * restored in every case. onUpdateAbilities pushes the result to the client.
     */
    static void restoreFlightOnLogin(ServerPlayer player) {
        MutationData data = MutationData.of(player);
        if (!data.tag.contains("psychicFlightRestore", Tag.TAG_COMPOUND))
            return;
        CompoundTag state = data.tag.getCompound("psychicFlightRestore");
        Abilities abilities = player.getAbilities();
        if (!player.isCreative() && !player.isSpectator()) {
            abilities.mayfly = state.getBoolean("mayfly");
            abilities.flying = abilities.mayfly && state.getBoolean("flying");
        }
        abilities.setFlyingSpeed(state.getFloat("speed"));
        data.tag.remove("psychicFlightRestore");
        player.onUpdateAbilities();
    }

    static void tickPlayer(ServerPlayer player, long now) {
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        if (!PsychicProtection.canCast(player)) {
            // Captured before stopAll, which clears these fields; the client is only reset when
            // something it was showing actually ends.
            boolean clientVisible = !runtime.psychicSustained.isEmpty() || runtime.gripTarget != null
                    || runtime.crushTarget != null;
            stopAll(player, runtime);
            if (clientVisible) {
                PsychicNetwork.pose(player, 0, 0);
                MutationNetwork.sync(player);
            }
            return;
        }
        tickMindSense(player, data, runtime, now);
        boolean changed = false;
        // Works on a copied key set because stop may remove entries. A lost requirement stops the
        // ability at once. When the upkeep tick arrives, a successful payment extends it by 20
        // ticks and awards progress, and a failed one stops it.
        for (Ability ability : new ArrayList<>(runtime.psychicSustained.keySet())) {
            Mutation mutation = ability == Ability.MIND_SHIELD ? Mutation.TELEPATHY : Mutation.TELEKINESIS;
            if (!player.isAlive() || player.isSpectator() || !data.mutant() || data.level(mutation) < ability.unlock) {
                stop(player, runtime, ability);
                changed = true;
            } else if (now >= runtime.psychicSustained.get(ability)) {
                if (MutationManager.spend(data, now, ability.energy, false)) {
                    runtime.psychicSustained.put(ability, now + 20L);
                    MutationManager.award(player, mutation, ability.name(), 1);
                } else {
                    stop(player, runtime, ability);
                }
                changed = true;
            }
        }
        if (changed) {
            MutationNetwork.sync(player);
        }
        // The speed grant is re-sent only while the ramp is still changing, so once the cap is
        // reached no further grants go out. Fall distance is cleared every tick so a long flight
        // ends without fall damage.
        if (active(player, Ability.FLIGHT)) {
            float speed = Math.min(0.05F, runtime.psychicFlySpeed + 0.002F);
            if (speed != runtime.psychicFlySpeed) {
                runtime.psychicFlySpeed = speed;
                MutationFlight.grant(player, MutationFlight.Source.PSYCHIC, speed, true);
            }
            player.resetFallDistance();
        }
        // Poses and follow visuals for active abilities are re-sent every 8 ticks while they stay
        // active.
        if (now % 8L == 0L) {
            if (active(player, Ability.FLIGHT) && player.getAbilities().flying && !player.onGround()) {
                PsychicNetwork.psychicPose(player, -1, 9, false);
            }
            if (active(player, Ability.MIND_SHIELD)) {
                PsychicNetwork.psychicPose(player, -1, 9, true);
            }
            if (active(player, Ability.BARRIER)) {
                PsychicNetwork.pose(player, 3, 9);
                MutationVisuals.follow(player, MutationVisuals.Kind.PHYSICAL_BARRIER, ShieldCombat.PSYCHIC_RADIUS, 8);
            }
            if (active(player, Ability.FLIGHT) && player.getAbilities().flying && !player.onGround()) {
                MutationVisuals.follow(player, MutationVisuals.Kind.PSYCHIC_FLIGHT, 0.6D, 8);
            }
        }
        tickCrush(player, runtime, now);
    }

    static ServerPlayer gripOwner(Entity entity) {
        return entity instanceof LivingEntity living ? GRIPPED.get(living) : null;
    }

    /**
     * Pressing again with the same slot while already gripping only refreshes the hold timer
     * instead of choosing a new target.
     */
    static void startGrip(ServerPlayer player, int slot) {
        if (!PsychicProtection.canCast(player))
            return;
        MutationRuntime runtime = MutationRuntime.of(player);
        if (runtime.held == Ability.GRIP && runtime.heldSlot == slot) {
            runtime.refreshHold(MutationManager.now(player));
            return;
        }
        LivingEntity target = MutationEffects.aim(player, 12D, 0.25F).target();
        // A target that protection rules refuse aborts silently. Only a missing target falls
        // through to the hint below.
        if (target == null || !PsychicProtection.target(player, target, Mutation.TELEKINESIS)) {
            if (target != null)
                return;
        }
        // Armor stands, targets already held by anyone, and targets that MagneticPowers refuses to
        // hand over are all rejected with the same hint.
        if (target == null || target instanceof ArmorStand || GRIPPED.containsKey(target)
                || !MagneticPowers.contestPsychicGrip(player, target)) {
            MutationManager.hint(player, "Look at a free target within 12 blocks.");
            return;
        }
        MutationData data = MutationData.of(player);
        long now = MutationManager.now(player);
        // The grip costs 5 energy up front; an unready cooldown or a failed payment returns
        // without a hint.
        if (now < data.readyAt(Ability.GRIP) || !MutationManager.spend(data, now, 5, false))
            return;
        // Ends the current hold through the runtime before held, heldSlot and the grip fields are
        // overwritten with the new target.
        runtime.stopHolding();
        runtime.held = Ability.GRIP;
        runtime.heldSlot = slot;
        runtime.gripTarget = target;
        runtime.gripSince = now;
        // Hold distance is clamped to 3 through 8 blocks. A target grabbed at 11 blocks is held 8
        // blocks out, and one at 1.5 blocks is held 3 blocks out.
        runtime.gripDistance = Math.max(3F, Math.min(8F, player.distanceTo(target)));
        runtime.nextGripPayment = now + 20L;
        runtime.refreshHold(now);
        GRIPPED.put(target, player);
        PsychicNetwork.psychicPose(player, 0, 12, false);
        MutationNetwork.sync(player);
    }

    /**
     * The hold ends if the target is gone or fails canGrip, if Telekinesis is unowned or below
     * level 3, if the hold timer lapses, or after 100 ticks (160 at level 5 or higher). A further
     * 5 energy is charged every 20 ticks, and a failed charge also ends the hold.
     */
    static void tickGrip(ServerPlayer player, MutationData data, MutationRuntime runtime, long now) {
        LivingEntity target = runtime.gripTarget;
        long maxDuration = data.level(Mutation.TELEKINESIS) >= 5 ? 160L : 100L;
        boolean unlocked = data.owns(Mutation.TELEKINESIS) && data.level(Mutation.TELEKINESIS) >= 3;
        if (target == null || !canGrip(player, target) || !unlocked || now >= runtime.heldUntil
                || now - runtime.gripSince >= maxDuration) {
            runtime.stopHolding();
            return;
        }
        if (now >= runtime.nextGripPayment) {
            if (!MutationManager.spend(data, now, 5, false)) {
                runtime.stopHolding();
                return;
            }
            runtime.nextGripPayment = now + 20L;
            MutationManager.award(player, Mutation.TELEKINESIS, Ability.GRIP.name(), 2);
            MutationNetwork.sync(player);
        }
        // Target point is gripDistance along the look ray from the eyes, raised by 1.8 minus half
        // the target's height. Because position() is the feet, the target's centre ends 1.8 above
        // the ray point whatever its height. A 1.95-tall target's feet are raised 0.825.
        Vec3 wanted = player.getEyePosition().add(player.getLookAngle().scale(runtime.gripDistance))
                .add(0.0D, 1.8D - target.getBbHeight() / 2.0F, 0.0D).subtract(target.position());
        // Movement is capped at 0.45 per tick, so a target 3 blocks from the hold point needs 7
        // ticks to arrive.
        if (wanted.length() > 0.45D)
            wanted = wanted.normalize().scale(0.45D);
        target.move(MoverType.SELF, wanted);
        // Velocity is zeroed after the move so gravity and knockback do not build up against the
        // hold.
        target.setDeltaMovement(Vec3.ZERO);
        target.resetFallDistance();
        // A player's client owns its own position, so the server move is pushed with a teleport to
        // the same spot and a motion packet carrying the cleared velocity.
        if (target instanceof ServerPlayer servedPlayer) {
            servedPlayer.connection.teleport(servedPlayer.getX(), servedPlayer.getY(), servedPlayer.getZ(),
                    servedPlayer.getYRot(), servedPlayer.getXRot());
            servedPlayer.connection.send(new ClientboundSetEntityMotionPacket(servedPlayer));
        }
        if (now % 6L == 0L)
            MutationVisuals.emit(player, MutationVisuals.Kind.PSYCHIC_GRIP, target.position(), player.getLookAngle(),
                    0.65D, 7, target.getId());
        if (now % 8L == 0L)
            PsychicNetwork.psychicPose(player, 0, 9, false);
    }

    /**
     * Besides protection and eligibility, the target must share the caster's level, stay in line
     * of sight and be within 20 blocks (400 is 20 squared).
     */
    private static boolean canGrip(ServerPlayer player, LivingEntity target) {
        return PsychicProtection.target(player, target, Mutation.TELEKINESIS) && player.isAlive() && !player.isSpectator()
                && MutationData.of(player).mutant() && target.level() == player.level()
                && MutationEffects.eligible(player, target) && player.distanceToSqr(target) <= 400D
                && player.hasLineOfSight(target);
    }

    /**
     * remove(target, player) drops the entry only when this player owns it, so another owner's
     * hold is left alone. The released target gets 20 ticks of slow falling. The 240-tick cooldown
     * applies even when no target was held.
     */
    static void releaseGrip(ServerPlayer player, MutationRuntime runtime) {
        LivingEntity target = runtime.gripTarget;
        if (target != null && GRIPPED.remove(target, player)) {
            target.resetFallDistance();
            MutationEffects.effect(target, MobEffects.SLOW_FALLING, 20, 0);
        }
        runtime.gripTarget = null;
        MutationData.of(player).cooldown(Ability.GRIP, MutationManager.now(player) + 240L);
        MutationNetwork.sync(player);
    }

    /**
     * Throw acts on the currently gripped entity when there is one; every other case aims up to 12
     * blocks ahead.
     */
    static boolean force(ServerPlayer player, Ability ability, int level) {
        if (!PsychicProtection.canCast(player))
            return false;
        MutationRuntime runtime = MutationRuntime.of(player);
        LivingEntity target = ability == Ability.THROW && runtime.gripTarget != null ? runtime.gripTarget
                : MutationEffects.aim(player, 12D, 0.25F).target();
        // A pull with no living target falls back to items. The look ray stops at the first
        // colliding block within 12 blocks. Among item entities whose box, grown by 0.5, crosses
        // that segment, the nearest is flung toward the player's centre at 0.9, and hurtMarked
        // makes the new velocity reach clients.
        if (target == null && ability == Ability.PULL) {
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(12D));
            BlockHitResult block = player.serverLevel().clip(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            AABB sweep = new AABB(start, block.getLocation()).inflate(0.5D);
            ItemEntity item = player.serverLevel()
                    .getEntitiesOfClass(ItemEntity.class, sweep,
                            candidate -> candidate.getBoundingBox().inflate(0.5D).clip(start, block.getLocation())
                                    .isPresent())
                    .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
            if (item == null)
                return false;
            item.setDeltaMovement(player.getBoundingBox().getCenter().subtract(item.position()).normalize().scale(0.9D));
            item.hurtMarked = true;
            MutationManager.award(player, Mutation.TELEKINESIS, ability.name(), 2);
            return true;
        }
        if (target == null || !MutationEffects.eligible(player, target)
                || !PsychicProtection.target(player, target, Mutation.TELEKINESIS))
            return false;
        // The away vector runs from caster to target and is reversed for a pull. Pull strength is
        // a fixed 1.05, while push grows with level as 0.7 + 0.2 × level, so level 3 gives 1.3.
        Vec3 away = target.position().subtract(player.position());
        // The hold is ended first so tickGrip stops pulling the target back. The throw then deals
        // 5 damage and launches along the look at 1.65 with 0.15 lift, and progress is awarded
        // only if the damage landed.
        if (ability == Ability.THROW) {
            if (runtime.gripTarget != null)
                runtime.stopHolding();
            boolean damaged = PsychicProtection.physicalDamage(player, target, 5F);
            target.setDeltaMovement(player.getLookAngle().scale(1.65D).add(0.0D, 0.15D, 0.0D));
            target.hurtMarked = true;
            if (target instanceof ServerPlayer servedPlayer) {
                servedPlayer.connection.send(new ClientboundSetEntityMotionPacket(servedPlayer));
            }
            if (damaged)
                MutationManager.award(player, Mutation.TELEKINESIS, ability.name(), 5);
        } else {
            MutationEffects.push(target, ability == Ability.PULL ? away.reverse() : away,
                    ability == Ability.PULL ? 1.05D : 0.7D + level * 0.2D, 0.17D);
            MutationManager.award(player, Mutation.TELEKINESIS, ability.name(), 2);
        }
        MutationVisuals.emit(player, MutationVisuals.Kind.PSYCHIC, target.position(), player.getLookAngle(), 0.7D, 12,
                target.getId());
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    static boolean cast(ServerPlayer player, Ability ability, int level) {
        if (!PsychicProtection.canCast(player))
            return false;
        if (ability == Ability.MIND_SENSE) {
            // Range grows by 4 per level with level clamped to 1..5. Level 1 gives 16, level 3
            // gives 24, and level 5 or higher gives 32.
            int range = 16 + (Math.max(1, Math.min(5, level)) - 1) * 4;
            // The box query is followed by canSenseMind's exact distance and protection checks.
            // Results are sorted nearest first and capped at 64 entities.
            List<LivingEntity> minds = player.serverLevel()
                    .getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                            candidate -> canSenseMind(player, candidate, range))
                    .stream().sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(64).toList();
            long now = MutationManager.now(player);
            // The sense lasts 100 ticks, and tickMindSense re-validates the list every 5 ticks.
            MutationRuntime.of(player).mindSense = new MindSense(minds, range, now + 100L, now + 5L);
            PsychicNetwork.sense(player, minds.stream().map(Entity::getId).toList(), 100, true);
            MutationManager.award(player, Mutation.TELEPATHY, ability.name(), 2);
            return true;
        }
        // Hits every visible living entity within 12 blocks that passes the mental checks with 6
        // psychic damage. Unshielded ones also get Weakness II for 100 ticks and Blindness for 40.
        // Progress is awarded only if at least one hit did damage.
        if (ability == Ability.OVERLOAD) {
            boolean harmed = false;
            for (LivingEntity target : MutationEffects.nearbyVisible(player, 12D)) {
                if (!mentalTarget(target) || !PsychicProtection.target(player, target, Mutation.TELEPATHY))
                    continue;
                harmed |= psychicDamage(player, target, 6F);
                if (!shielded(target)) {
                    PsychicProtection.effect(player, target, Mutation.TELEPATHY, MobEffects.WEAKNESS, 100, 1);
                    PsychicProtection.effect(player, target, Mutation.TELEPATHY, MobEffects.BLINDNESS, 40, 0);
                }
                mindEffect(player, target, MutationVisuals.Kind.MENTAL_IMPACT, 18);
            }
            MutationVisuals.at(player, MutationVisuals.Kind.MENTAL_WAVE, player.position(), 12D, 20);
            if (harmed)
                MutationManager.award(player, Mutation.TELEPATHY, ability.name(), 5);
            return true;
        }
        // Mind reading reaches 32 blocks at level 5 or higher and 12 below. Psychic pain aims 14
        // blocks, and the rest aim 12.
        LivingEntity target = ability == Ability.MIND_READING
                ? MutationEffects.readTarget(player, level >= 5 ? 32D : 12D)
                : MutationEffects.aim(player, ability == Ability.PSYCHIC_PAIN ? 14D : 12D, 0.25F).target();
        if (target == null || target instanceof ArmorStand || !PsychicProtection.target(player, target,
                ability == Ability.CRUSH ? Mutation.TELEKINESIS : Mutation.TELEPATHY))
            return false;
        // Crush arms a 60-tick window with the first hit 20 ticks away. tickCrush then deals 2
        // damage at +20, +40 and +60 ticks, because a hit is allowed while nextCrush is still no
        // later than crushEnds.
        if (ability == Ability.CRUSH) {
            MutationRuntime runtime = MutationRuntime.of(player);
            runtime.crushTarget = target;
            runtime.crushEnds = MutationManager.now(player) + 60L;
            runtime.nextCrush = MutationManager.now(player) + 20L;
            PsychicProtection.effect(player, target, Mutation.TELEKINESIS, MobEffects.MOVEMENT_SLOWDOWN, 60, 3);
            return true;
        }
        // Mind shield blocks every cast here except psychic pain, whose damage incomingDamage
        // reduces instead. Phasing minds block only reading and confusion.
        if (!mentalTarget(target) || (ability != Ability.PSYCHIC_PAIN && shielded(target))
                || ((ability == Ability.MIND_READING || ability == Ability.CONFUSION)
                        && PhasingPowers.blocksMind(target))) {
            MutationManager.hint(player, "That mind is protected.");
            return false;
        }
        switch (ability) {
            case PSYCHIC_PAIN -> {
                if (!psychicDamage(player, target, 4F))
                    return false;
                if (!shielded(target)) {
                    PsychicProtection.effect(player, target, Mutation.TELEPATHY, MobEffects.WEAKNESS, 60, 0);
                }
            }
            case MIND_READING -> {
                // Builds a multi-line report of name, rounded health, held item and active
                // effects. The gene line appears only for players when detection is configured.
                // Mobs instead report whether they are hostile and their current target, and
                // players with detection off get no extra line.
                String effects = target.getActiveEffects().stream()
                        .map(effect -> effect.getEffect().value().getDisplayName().getString())
                        .collect(Collectors.joining(", "));
                String report = target.getDisplayName().getString() + "\nHealth "
                        + Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth())
                        + "\nHeld item " + target.getMainHandItem().getHoverName().getString()
                        + "\nEffects " + (effects.isEmpty() ? "None" : effects);
                if (target instanceof ServerPlayer servedPlayer && MutationConfig.PSYCHIC_GENE_DETECTION.get()) {
                    report += "\nX-Gene " + (MutationData.of(servedPlayer).mutant() ? "Present" : "Absent");
                } else if (target instanceof Mob mob) {
                    report += "\nHostile " + (mob instanceof Enemy) + "\nTarget "
                            + (mob.getTarget() == null ? "None" : mob.getTarget().getDisplayName().getString());
                }
                PsychicNetwork.read(player, report);
            }
            case CONFUSION -> {
                // Players get short slowness and blindness plus a client-side confusion vision.
                // Mobs are put under a confused influence for 60 ticks.
                if (target instanceof ServerPlayer servedPlayer) {
                    PsychicProtection.confusion(player, servedPlayer, MobEffects.MOVEMENT_SLOWDOWN, 60, 0);
                    PsychicProtection.confusion(player, servedPlayer, MobEffects.BLINDNESS, 20, 0);
                    PsychicNetwork.vision(servedPlayer, player, MutationVisuals.Kind.MENTAL_CONFUSION,
                            servedPlayer.position(), PhasingPowers.mindDuration(servedPlayer, 60));
                } else if (target instanceof Mob mob) {
                    influence(player, mob, true, 60);
                }
            }
            case ILLUSION -> {
                if (target instanceof ServerPlayer servedPlayer) {
                    // The ghost appears 3 blocks ahead of the target on the horizontal plane. When
                    // the target looks straight up or down the flattened vector is zero, and
                    // normalize keeps it zero, so the ghost lands on the target.
                    Vec3 ghost = servedPlayer.position().add(servedPlayer.getLookAngle().multiply(1D, 0D, 1D)
                            .normalize().scale(3D));
                    PsychicNetwork.illusion(servedPlayer, player, ghost,
                            PhasingPowers.mindDuration(servedPlayer, 100));
                } else if (target instanceof Mob mob) {
                    influence(player, mob, true, 100);
                }
            }
            // Players get Weakness II and Slowness II for 60 ticks. Hostile mobs are turned on
            // another enemy for 160 ticks. Passive mobs fail, with no visuals or progress.
            case DOMINATION -> {
                if (target instanceof ServerPlayer servedPlayer) {
                    PsychicProtection.effect(player, servedPlayer, Mutation.TELEPATHY, MobEffects.WEAKNESS, 60, 1);
                    PsychicProtection.effect(player, servedPlayer, Mutation.TELEPATHY, MobEffects.MOVEMENT_SLOWDOWN, 60, 1);
                } else if (target instanceof Mob mob && mob instanceof Enemy) {
                    influence(player, mob, false, 160);
                } else {
                    return false;
                }
            }
            default -> {
                return false;
            }
        }
        mindEffect(player, target, MutationVisuals.Kind.MENTAL_IMPACT, 12);
        // Casts whose unlock level is 3 or more award 5 progress; lower ones award 2.
        MutationManager.award(player, Mutation.TELEPATHY, ability.name(), ability.unlock >= 3 ? 5 : 2);
        return true;
    }

    /**
     * Dense helmets, armor stands and tagged entity types are immune to every telepathic effect
     * checked here.
     */
    private static boolean mentalTarget(LivingEntity target) {
        return !DenseHelmet.equipped(target) && !(target instanceof ArmorStand)
                && !target.getType().is(RESISTANT);
    }

    /**
     * Immutable snapshot of sensed entities, the sense radius, the tick it expires and the next
     * recheck tick; each recheck replaces the whole record.
     */
    record MindSense(List<LivingEntity> minds, int range, long expires, long nextCheck) {
    }

    /**
     * Distance is compared squared against range × range; range is at most 32, so the product
     * stays small.
     */
    static boolean canSenseMind(ServerPlayer player, LivingEntity target, int range) {
        return target != player && target.level() == player.level() && target.isAlive() && !target.isSpectator()
                && player.distanceToSqr(target) <= range * range && mentalTarget(target) && !shielded(target)
                && !PhasingPowers.blocksMind(target)
                && !PsychicProtection.disrupted(player, target, Mutation.TELEPATHY);
    }

    /**
     * The sense ends early if it expires or the caster loses Telepathy, dies or spectates.
     * Rechecks only drop entities that no longer qualify, never add new ones. The client is told
     * only when the list shrinks, along with the ticks still remaining.
     */
    private static void tickMindSense(ServerPlayer player, MutationData data, MutationRuntime runtime, long now) {
        MindSense sense = runtime.mindSense;
        if (sense == null)
            return;
        if (now >= sense.expires() || !data.mutant() || !data.owns(Mutation.TELEPATHY) || !player.isAlive()
                || player.isSpectator()) {
            stopMindSense(player, runtime);
            return;
        }
        if (now < sense.nextCheck())
            return;
        List<LivingEntity> minds = sense.minds().stream()
                .filter(candidate -> canSenseMind(player, candidate, sense.range())).toList();
        runtime.mindSense = new MindSense(minds, sense.range(), sense.expires(), now + 5L);
        if (minds.size() != sense.minds().size()) {
            PsychicNetwork.sense(player, minds.stream().map(Entity::getId).toList(),
                    (int) (sense.expires() - now), false);
        }
    }

    /**
     * Sends an empty list with zero duration to clear the client display, skipped for a
     * disconnected player who has no client to update.
     */
    private static void stopMindSense(ServerPlayer player, MutationRuntime runtime) {
        if (runtime.mindSense == null)
            return;
        runtime.mindSense = null;
        if (!player.hasDisconnected()) {
            PsychicNetwork.sense(player, List.of(), 0, false);
        }
    }

    /**
     * Only players can be shielded, and only while their own Mind Shield is sustained.
     */
    private static boolean shielded(LivingEntity target) {
        return target instanceof ServerPlayer player && active(player, Ability.MIND_SHIELD);
    }

    /**
     * The hit carries no direct entity and names the caster as the source. The target's motion is
     * saved and restored around hurt so the hit causes no knockback, and a hit player is sent the
     * restored velocity.
     */
    private static boolean psychicDamage(ServerPlayer player, LivingEntity target, float amount) {
        if (!MutationEffects.eligible(player, target) || !PsychicProtection.target(player, target, Mutation.TELEPATHY))
            return false;
        Holder.Reference<DamageType> type = player.serverLevel().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(PSYCHIC);
        Vec3 motion = target.getDeltaMovement();
        boolean damaged = target.hurt(new DamageSource(type, null, player), amount);
        target.setDeltaMovement(motion);
        if (damaged && target instanceof ServerPlayer servedPlayer) {
            servedPlayer.connection.send(new ClientboundSetEntityMotionPacket(servedPlayer));
        }
        return damaged;
    }

    private static void mindEffect(ServerPlayer player, LivingEntity target, MutationVisuals.Kind kind, int duration) {
        MutationVisuals.emit(player, kind, target.position(), player.getLookAngle(), 0.55D, duration, target.getId());
    }

    /**
     * Crush stops if the target fails the grip conditions, moves past 12 blocks (144 is 12
     * squared), or the caster's Telekinesis drops below 5, a level the cast itself does not check.
     */
    private static void tickCrush(ServerPlayer player, MutationRuntime runtime, long now) {
        LivingEntity target = runtime.crushTarget;
        if (target == null)
            return;
        if (!canGrip(player, target) || player.distanceToSqr(target) > 144D
                || MutationData.of(player).level(Mutation.TELEKINESIS) < 5) {
            runtime.crushTarget = null;
            return;
        }
        if (now >= runtime.nextCrush && runtime.nextCrush <= runtime.crushEnds) {
            if (PsychicProtection.physicalDamage(player, target, 2F)) {
                MutationManager.award(player, Mutation.TELEKINESIS, Ability.CRUSH.name(), 2);
            }
            runtime.nextCrush += 20L;
        }
        if (now % 8L == 0L)
            PsychicNetwork.psychicPose(player, 0, 9, false);
        if (now % 8L == 0L)
            MutationVisuals.emit(player, MutationVisuals.Kind.PSYCHIC_CRUSH, target.position(), player.getLookAngle(),
                    (runtime.crushEnds - now) / 60.0D + 0.2D, 8, target.getId());
        if (now >= runtime.crushEnds)
            runtime.crushTarget = null;
    }

    /**
     * A confused mob gets no target. A dominated mob is aimed at the other mentally vulnerable
     * enemy, visible to the caster within 16 blocks, that is nearest the mob. put overwrites any
     * earlier entry, so recasting resets the timer and remembers whatever the mob targets at that
     * moment.
     */
    private static void influence(ServerPlayer player, Mob target, boolean confused, int duration) {
        LivingEntity forcedTarget = confused ? null : MutationEffects.nearbyVisible(player, 16D).stream()
                .filter(candidate -> candidate != target && candidate instanceof Enemy && mentalTarget(candidate))
                .min(Comparator.comparingDouble(target::distanceToSqr)).orElse(null);
        INFLUENCED.put(target, new Influence(player, target.getTarget(), forcedTarget, confused,
                MutationManager.now(player) + duration));
        target.setTarget(forcedTarget);
        target.setAggressive(false);
        target.getNavigation().stop();
    }

    static void tickServer(long now) {
        PsychicProtection.tickEffects(now);
        PsychicNetwork.tickProtection(now);
        // Walks a copy of the entries so the grip map can change during the loop. Holds by dead or
        // disconnected owners, or on targets they may no longer affect, are ended through the
        // owner's runtime.
        for (Map.Entry<LivingEntity, ServerPlayer> entry : new ArrayList<>(GRIPPED.entrySet())) {
            ServerPlayer player = entry.getValue();
            if (!player.isAlive() || player.hasDisconnected()
                    || !PsychicProtection.target(player, entry.getKey(), Mutation.TELEKINESIS)) {
                MutationRuntime.of(player).stopHolding();
            }
        }
        Iterator<Map.Entry<Mob, Influence>> affected = INFLUENCED.entrySet().iterator();
        while (affected.hasNext()) {
            Map.Entry<Mob, Influence> entry = affected.next();
            Mob target = entry.getKey();
            Influence influence = entry.getValue();
            // An expired or invalid influence is dropped, and a living mob gets back its previous
            // target only if that target is still alive.
            if (now >= influence.expires || !target.isAlive() || !influence.caster.isAlive()
                    || influence.caster.hasDisconnected() || target.level() != influence.caster.level()
                    || !PsychicProtection.target(influence.caster, target, Mutation.TELEPATHY)) {
                affected.remove();
                if (target.isAlive())
                    target.setTarget(influence.previous != null && influence.previous.isAlive() ? influence.previous : null);
                continue;
            }
            // The chosen target is reapplied on every pass so the mob's own AI cannot keep a
            // different one.
            target.setTarget(influence.chosen != null && influence.chosen.isAlive() ? influence.chosen : null);
            if (influence.confused && now % 20L == 0L) {
                // Confused mobs walk every 20 ticks to a random spot up to 3 blocks away on each
                // horizontal axis, since nextInt(7) - 3 gives -3 through 3.
                target.getNavigation().moveTo(target.getX() + target.getRandom().nextInt(7) - 3.0D,
                        target.getY(), target.getZ() + target.getRandom().nextInt(7) - 3.0D, 0.75D);
            }
        }
    }

    /**
     * Empties the shared grip and influence maps and the protection state, so no entity references
     * survive past this call.
     */
    static void clear() {
        GRIPPED.clear();
        INFLUENCED.clear();
        PsychicProtection.clear();
        PsychicNetwork.clearProtection();
    }

    @SubscribeEvent
    public static void incomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (event.getSource().is(PSYCHIC)) {
            if (active(player, Ability.MIND_SHIELD)) {
                event.setAmount(event.getAmount() * 0.30F);
            }
        } else if (active(player, Ability.BARRIER) && !event.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            event.setAmount(event.getAmount() * 0.5F);
            ShieldCombat.resistedHit(player, ShieldCombat.Kind.TELEKINETIC, event.getSource());
        }
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob))
            return;
        Influence influence = INFLUENCED.get(mob);
        if (influence != null) {
            event.setNewAboutToBeSetTarget(!influence.confused && influence.chosen != null
                    && MutationEffects.eligible(influence.caster, influence.chosen) ? influence.chosen : null);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        MutationRuntime.of(player).stopHolding();
        stopAll(player, MutationRuntime.of(player));
    }

    /**
     * Influence entry keeps the caster, the target to restore, the enemy forced on the mob,
     * whether it is confusion, and the tick it ends.
     */
    private record Influence(ServerPlayer caster, LivingEntity previous, LivingEntity chosen, boolean confused,
            long expires) {
    }
}
