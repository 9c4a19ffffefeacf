/*
 * Server-side tiered mutation powers. Each tick it turns a player's owned strength tiers and
 * toggled speed tiers into transient attribute multipliers and short, refreshed Haste and
 * Resistance effects, and it remembers any weaker effect it overrode so that effect can be
 * restored later. Sonic Speed users can open a perception field; updateFields runs per level from
 * tickServer and after each toggle, and slows other players inside the field by comparing relative
 * speeds, while rangedUse stretches their bow, crossbow and trident draws to match. Event handlers
 * also cancel arrows aimed at Bulletproof players and award progress for melee hits and for damage
 * taken. Per-player state (toggles, field flag, tracked buffs, use progress) lives in
 * MutationRuntime.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "xgene")
public final class TieredPowers {
    /**
     * Ids of the transient modifiers this class owns; reusing the same id is what lets modifier
     * replace or remove exactly its own entry and nothing else.
     */
    private static final ResourceLocation STRENGTH = ResourceLocation.fromNamespaceAndPath("xgene", "a83eff4a-4944-4a25-b42e-05ed8ef29570");
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("xgene", "d0ba31ac-b31e-48a0-a880-e1fe4b4f2a9a");
    private static final ResourceLocation SLOW_MOVE = ResourceLocation.fromNamespaceAndPath("xgene", "4e1b1653-8d7f-4506-8ad4-d46e9328d8d0");
    private static final ResourceLocation SLOW_ATTACK = ResourceLocation.fromNamespaceAndPath("xgene", "b66fd183-4fce-430a-94ef-e78557d1a4db");
    /**
     * Arrow entity types in this tag pass through Bulletproof.
     */
    private static final TagKey<EntityType<?>> PIERCING =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "bulletproof_piercing_projectiles"));
    /**
     * Field reach in blocks; updateFields compares squared distance against 225, and the same
     * value sizes the field visual.
     */
    static final double FIELD_RADIUS = 15;

    private TieredPowers() {
    }

    static boolean isSpeed(Mutation mutation) {
        return mutation == Mutation.SPEED || mutation == Mutation.SUPER_SPEED || mutation == Mutation.SONIC_SPEED;
    }

    /**
     * Level 1 maps linearly to the tier's base multiplier and level 5 to its top; above five the
     * base stays at the level-5 value and any further change comes from
     * CharacterRules.mutationGrowth. Example: SUPER_SPEED at level 3 gives step 0.5 and 22.5
     * before the growth factor. Levels below 1 and mutations that are not powers give 1, which
     * tick turns into no modifier.
     */
    static double multiplier(Mutation mutation, int level) {
        if (level < 1) {
            return 1;
        }
        double step = (Math.min(5, level) - 1) / 4D;
        double scaled = switch (mutation) {
            case STRENGTH -> 1 + 4 * step;
            case ENHANCED_STRENGTH, SPEED -> 5 + 5 * step;
            case SUPER_STRENGTH -> 10 + 5 * step;
            case SUPER_SPEED -> 20 + 5 * step;
            case SONIC_SPEED -> 30 + 5 * step;
            default -> 1D;
        };
        return scaled * CharacterRules.mutationGrowth(level, 5, CharacterConfig.d("progression.mutationScalingAboveFive"));
    }

    /**
     * Each candidate is scored at its own level, so the owned tier with the higher result wins
     * rather than the nominally higher tier; ties keep the earlier entry because the comparison is
     * strict. Returns null when no strength tier is owned.
     */
    static Mutation strength(MutationData data) {
        Mutation best = null;
        for (Mutation mutation : new Mutation[]{Mutation.STRENGTH, Mutation.ENHANCED_STRENGTH, Mutation.SUPER_STRENGTH}) {
            if (data.owns(mutation) && (best == null || multiplier(mutation, data.level(mutation)) > multiplier(best, data.level(best)))) {
                best = mutation;
            }
        }
        return best;
    }

    /**
     * Returns the highest speed tier that is both toggled in the runtime and owned, checking Sonic
     * first; returns null for dead, spectating or non-mutant players.
     */
    static Mutation activeSpeed(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || !MutationData.of(player).mutant()) {
            return null;
        }
        for (Mutation mutation : new Mutation[]{Mutation.SONIC_SPEED, Mutation.SUPER_SPEED, Mutation.SPEED}) {
            if (MutationRuntime.of(player).toggled.contains(mutation) && MutationData.of(player).owns(mutation)) {
                return mutation;
            }
        }
        return null;
    }

    /**
     * Keeps at most one speed tier toggled by dropping every other speed from the toggle set. It
     * also shuts the field off unless Sonic is the selection, since fieldActive requires Sonic.
     */
    static void prepareSpeed(ServerPlayer player, Mutation selected) {
        MutationRuntime runtime = MutationRuntime.of(player);
        runtime.toggled.removeIf(other -> isSpeed(other) && other != selected);
        if (selected != Mutation.SONIC_SPEED) {
            runtime.sonicField = false;
        }
    }

    /**
     * Drain units are 1 while any speed is active plus 4 for the field, so Sonic with the field on
     * drains 5.
     */
    static int drain(ServerPlayer player) {
        return (activeSpeed(player) == null ? 0 : 1)
                + (fieldActive(player) ? 4 : 0);
    }

    static boolean fieldActive(ServerPlayer player) {
        return MutationRuntime.of(player).sonicField && activeSpeed(player) == Mutation.SONIC_SPEED;
    }

    /**
     * Turning the field off always succeeds; turning it on needs active Sonic Speed and at least 4
     * energy, the field's share of drain. Either way updateFields runs at once on the player's
     * level, so slowdowns start or lift without waiting for the next tickServer pass, and then the
     * client is synced.
     */
    static void toggleField(ServerPlayer player) {
        MutationRuntime runtime = MutationRuntime.of(player);
        if (runtime.sonicField) {
            runtime.sonicField = false;
        } else if (activeSpeed(player) != Mutation.SONIC_SPEED || MutationData.of(player).energy() < 4) {
            MutationManager.hint(player, "Activate Sonic Speed and keep at least 4 energy to start Sonic Perception.");
            return;
        } else {
            runtime.sonicField = true;
        }
        MutationManager.hint(player, "Sonic Perception " + (runtime.sonicField ? "active" : "inactive"));
        updateFields(player.serverLevel());
        MutationNetwork.sync(player);
    }

    /**
     * Resistance levels from the toughness tiers, capped at 4. Tough gives 1 at level 1 and one
     * more every two levels (level 5 gives 3); Super Tough starts at 2 (level 5 gives 4). The
     * larger of the two is used, and buff subtracts one to get the amplifier.
     */
    static int resistance(MutationData data) {
        int tough = data.level(Mutation.TOUGH);
        int superTough = data.level(Mutation.SUPER_TOUGH);
        return Math.min(4, Math.max(tough == 0 ? 0 : 1 + (tough - 1) / 2,
                superTough == 0 ? 0 : 2 + (superTough - 1) / 2));
    }

    /**
     * Called per player with the current tick; non-mutant, spectating or dead players have every
     * modifier, buff and the field removed through clear.
     */
    static void tick(ServerPlayer player, long now) {
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        if (!data.mutant() || player.isSpectator() || !player.isAlive()) {
            clear(player, runtime);
            return;
        }

        Mutation strength = strength(data);
        Mutation speed = activeSpeed(player);
        // ADD_MULTIPLIED_TOTAL with an amount of the multiplier minus one scales the final
        // attribute by the multiplier, so a multiplier of 5 adds +400% and a multiplier of 1
        // removes the modifier.
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, strength == null ? 0 : multiplier(strength, data.level(strength)) - 1);
        double finishedSpeedMultiplier = speed == null ? 1 : multiplier(speed, data.level(speed));
        // Advanced speed tiers pass the multiplier through SpeedControl, whose result is the value
        // actually applied.
        if (SpeedControl.advanced(speed)) {
            finishedSpeedMultiplier = SpeedControl.movementMultiplier(player, finishedSpeedMultiplier);
        }
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED, finishedSpeedMultiplier - 1);
        // Drops a stale field flag once Sonic is no longer the active tier, and tells the client.
        if (speed != Mutation.SONIC_SPEED && runtime.sonicField) {
            runtime.sonicField = false;
            MutationNetwork.sync(player);
        }
        // Every 5 ticks the 25-tick buffs are refreshed, so they never lapse while their
        // conditions hold. Haste follows the speed level capped at 5, and a request of 0 means
        // removal.
        if (now % 5 == 0) {
            buff(player, MobEffects.DIG_SPEED, speed == null ? 0 : Math.min(5, data.level(speed)), now);
            buff(player, MobEffects.DAMAGE_RESISTANCE, resistance(data), now);
        }
        if (fieldActive(player) && now % 8 == 0) {
            MutationVisuals.follow(player, MutationVisuals.Kind.SONIC_FIELD, FIELD_RADIUS, 8);
        }
    }

    /**
     * Applies a 25-tick effect at amplifier requested minus one without destroying another
     * source's effect. A Buff record tracks what this method applied. If the live effect is no
     * longer that instance, has another amplifier or runs longer than 25 ticks, another source has
     * replaced it, and tracking is dropped without removing anything.
     */
    private static void buff(ServerPlayer player, Holder<MobEffect> effect, int requested, long now) {
        MutationRuntime runtime = MutationRuntime.of(player);
        Buff existing = runtime.tierBuffs.get(effect);
        MobEffectInstance current = player.getEffect(effect);
        if (existing != null && (current != existing.applied || current.getAmplifier() != existing.amplifier || current.getDuration() > 25)) {
            runtime.tierBuffs.remove(effect);
            existing = null;
        }
        // Stopping or changing the level first removes this class's effect and restores whatever
        // it had overridden; the live effect is then read again.
        if (requested == 0 || existing != null && existing.amplifier != requested - 1) {
            clearBuff(player, effect, now);
            existing = null;
            current = player.getEffect(effect);
        }
        // An untracked effect already at or above the requested strength is left alone rather than
        // downgraded.
        if (requested == 0 || existing == null && current != null && current.getAmplifier() >= requested - 1) {
            return;
        }
        MobEffectInstance previous = existing == null
                ? current == null ? null : new MobEffectInstance(current)
                : existing.previous;
        long previousEnds = existing == null
                ? current == null || current.isInfiniteDuration() ? Long.MAX_VALUE : now + current.getDuration()
                : existing.previousEnds;
        player.addEffect(new MobEffectInstance(effect, 25, requested - 1, false, false, true));
        // Stores the instance the player actually holds after addEffect, because later checks
        // compare against it by identity.
        runtime.tierBuffs.put(effect, new Buff(player.getEffect(effect), requested - 1, previous, previousEnds));
    }

    /**
     * Always drops the tracking entry, but removes the effect only while it is still exactly the
     * one the buff applied. It then re-adds the remembered effect for its remaining time if that
     * has not run out, keeping -1 for an infinite effect and clamping long remainders to
     * Integer.MAX_VALUE.
     */
    private static void clearBuff(ServerPlayer player, Holder<MobEffect> effect, long now) {
        Buff buff = MutationRuntime.of(player).tierBuffs.remove(effect);
        MobEffectInstance current = player.getEffect(effect);
        if (buff == null || current != buff.applied || current.getAmplifier() != buff.amplifier || current.getDuration() > 25) {
            return;
        }
        player.removeEffect(effect);
        if (buff.previous != null && buff.previousEnds > now) {
            MobEffectInstance previous = buff.previous;
            int duration = previous.isInfiniteDuration() ? -1 : (int) Math.min(Integer.MAX_VALUE, buff.previousEnds - now);
            player.addEffect(new MobEffectInstance(effect, duration, previous.getAmplifier(), previous.isAmbient(),
                    previous.isVisible(), previous.showIcon()));
        }
    }

    /**
     * Zeroing a modifier removes it. Buffs are cleared from a copy of the key set because
     * clearBuff removes entries from the same map.
     */
    static void clear(ServerPlayer player, MutationRuntime runtime) {
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, 0);
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED, 0);
        modifier(player, Attributes.MOVEMENT_SPEED, SLOW_MOVE, 0);
        modifier(player, Attributes.ATTACK_SPEED, SLOW_ATTACK, 0);
        for (Holder<MobEffect> effect : new ArrayList<>(runtime.tierBuffs.keySet())) {
            clearBuff(player, effect, MutationManager.now(player));
        }
        runtime.sonicField = false;
    }

    /**
     * Idempotent: an existing modifier with the same amount is kept. Otherwise the old one is
     * removed and, unless the amount is 0, a new one is added as transient, so it is never saved
     * with the player.
     */
    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        if (existing != null && existing.amount() == amount) {
            return;
        }
        if (existing != null) {
            instance.removeModifier(id);
        }
        if (amount != 0) {
            instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Speed ratio of value over base, with the field slowdown divided back out so that being
     * slowed does not lower a player's own speed in timeFactor. Example: a ×5 runner slowed to
     * 0.15 reads 0.75 before the division and 5 after it. A missing attribute or a non-positive
     * base counts as 1, and the slow factor never falls below 0.15, so the divisor is never zero.
     */
    static double effectiveSpeed(ServerPlayer player) {
        AttributeInstance attribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute == null || attribute.getBaseValue() <= 0) {
            return 1;
        }
        AttributeModifier slow = attribute.getModifier(SLOW_MOVE);
        return attribute.getValue() / attribute.getBaseValue() / (slow == null ? 1 : 1 + slow.amount());
    }

    /**
     * Returns the attack-speed slow factor set by updateFields, or 1 when the entity is not
     * slowed; rangedUse treats it as the share of use ticks that count.
     */
    public static double attackTimeFactor(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(Attributes.ATTACK_SPEED);
        AttributeModifier modifier = attribute == null ? null : attribute.getModifier(SLOW_ATTACK);
        return modifier == null ? 1D : 1D + modifier.amount();
    }

    /**
     * Actors moving at 80% or more of the field owner's speed are unaffected. Others get their
     * speed ratio clamped to 0.15 to 0.85, with the owner's speed floored at 1. Example: owner 30
     * and actor 1 give 0.15; owner 5 and actor 3 give 0.6.
     */
    static double timeFactor(double ownSpeed, double actorSpeed) {
        if (actorSpeed >= ownSpeed * 0.8) {
            return 1;
        }
        return Math.max(0.15, Math.min(0.85, actorSpeed / Math.max(1, ownSpeed)));
    }

    static void tickServer(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            updateFields(level);
        }
    }

    /**
     * Every player in the level, field owners included, takes the strongest slowdown of all
     * eligible fields in range, applied to both movement and attack speed. Players outside every
     * field get factor 1, which removes both modifiers.
     */
    static void updateFields(ServerLevel level) {
        List<ServerPlayer> fieldPlayers = level.players().stream().filter(TieredPowers::fieldActive).toList();
        for (ServerPlayer actor : level.players()) {
            double factor = 1;
            for (ServerPlayer field : fieldPlayers) {
                if (MutationEffects.eligible(field, actor) && actor.distanceToSqr(field) <= FIELD_RADIUS * FIELD_RADIUS) {
                    factor = Math.min(factor, timeFactor(effectiveSpeed(field), effectiveSpeed(actor)));
                }
            }
            modifier(actor, Attributes.MOVEMENT_SPEED, SLOW_MOVE, factor - 1);
            modifier(actor, Attributes.ATTACK_SPEED, SLOW_ATTACK, factor - 1);
            // Ranged-use progress survives only while the player is slowed and still using an
            // item; in any other state the next draw starts from zero.
            if (factor != 1 && actor.isUsingItem()) {
                continue;
            }
            MutationRuntime.of(actor).slowedUseProgress = 0;
        }
    }

    /**
     * Stretches bow, crossbow and trident use for slowed players. Each tick adds the slow factor
     * to an accumulator, and while the accumulator is below 1 the remaining use duration is raised
     * by one, offsetting that tick. Example: a factor of 0.25 stalls three ticks and lets the
     * fourth count, so a draw takes about four times as long.
     */
    @SubscribeEvent
    public static void rangedUse(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        var item = event.getItem().getItem();
        if (!(item instanceof BowItem) && !(item instanceof CrossbowItem) && !(item instanceof TridentItem)) {
            return;
        }
        double factor = attackTimeFactor(player);
        if (factor == 1) {
            return;
        }
        MutationRuntime runtime = MutationRuntime.of(player);
        runtime.slowedUseProgress += factor;
        if (runtime.slowedUseProgress < 1) {
            event.setDuration(event.getDuration() + 1);
        } else {
            runtime.slowedUseProgress -= 1;
        }
    }

    /**
     * Bulletproof stops plain arrows only; tridents, entity types in the piercing tag and
     * projectiles flagged in persistent data still get through. The target must be a living,
     * non-spectating mutant who owns the mutation.
     */
    static boolean stopsArrow(ServerPlayer player, Entity projectile) {
        return player.isAlive() && !player.isSpectator() && MutationData.of(player).mutant()
                && MutationData.of(player).owns(Mutation.BULLETPROOF)
                && projectile instanceof AbstractArrow
                && !(projectile instanceof ThrownTrident)
                && !projectile.getType().is(PIERCING)
                && !projectile.getPersistentData().getBoolean("xgene:bulletproof_piercing");
    }

    private static void ricochet(ServerPlayer player, Entity projectile) {
        MutationVisuals.at(player, MutationVisuals.Kind.METAL_IMPACT, projectile.position(), 0.3, 5);
        MutationManager.award(player, Mutation.BULLETPROOF, "blocked_arrow", 2);
    }

    /**
     * Runs at highest priority so arrow damage is cancelled before other listeners see it,
     * covering hits that reach the damage stage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void arrowDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && stopsArrow(player, event.getSource().getDirectEntity())) {
            event.setCanceled(true);
            ricochet(player, event.getSource().getDirectEntity());
        }
    }

    /**
     * Cancels the impact and discards the arrow, so it is removed from the world instead of
     * hitting the player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void arrowImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player)
                || !stopsArrow(player, event.getProjectile())) {
            return;
        }
        ricochet(player, event.getProjectile());
        event.setCanceled(true);
        event.getProjectile().discard();
    }

    /**
     * Awards 2 per damaging hit. The attacker gets it for melee player attacks, credited to the
     * selected strength tier if one is selected and otherwise to the strongest owned tier. The
     * victim gets it when the damage has a source entity, credited to the selected toughness tier,
     * else Super Tough before Tough. Zero-damage hits award nothing, and one player hitting
     * another can earn in both branches.
     */
    @SubscribeEvent
    public static void training(LivingDamageEvent.Pre event) {
        if (event.getNewDamage() <= 0) {
            return;
        }
        if (event.getSource().is(DamageTypes.PLAYER_ATTACK)
                && event.getSource().getEntity() instanceof ServerPlayer player) {
            MutationData data = MutationData.of(player);
            Mutation mutation = strength(data);
            if (data.selected() == Mutation.STRENGTH || data.selected() == Mutation.ENHANCED_STRENGTH
                    || data.selected() == Mutation.SUPER_STRENGTH) {
                mutation = data.selected();
            }
            if (data.mutant() && mutation != null
                    && MutationEffects.eligible(player, event.getEntity())) {
                MutationManager.award(player, mutation, "melee", 2);
            }
        }
        if (event.getEntity() instanceof ServerPlayer player && MutationData.of(player).mutant()
                && event.getSource().getEntity() != null) {
            MutationData data = MutationData.of(player);
            Mutation mutation = data.owns(Mutation.SUPER_TOUGH)
                    ? Mutation.SUPER_TOUGH
                    : data.owns(Mutation.TOUGH) ? Mutation.TOUGH : null;
            if (data.selected() == Mutation.TOUGH || data.selected() == Mutation.SUPER_TOUGH) {
                mutation = data.selected();
            }
            if (mutation != null) {
                MutationManager.award(player, mutation, "resisted", 2);
            }
        }
    }

    /**
     * Tracked buff: the exact instance applied and its amplifier, plus the effect it overrode and
     * the absolute tick at which that effect would have ended.
     */
    record Buff(MobEffectInstance applied, int amplifier, MobEffectInstance previous, long previousEnds) {
    }
}
