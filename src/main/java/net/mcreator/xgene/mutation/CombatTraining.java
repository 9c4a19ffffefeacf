/*
 * Adjusts server-side combat from each player's trained skill. It records the latest swing per
 * player and scales attack speed, melee damage, unarmed criticals and arrow flight by skill. It
 * rolls dodges for players being hit and awards combat and skill experience for landed hits. Sword
 * duels between two players facing each other pass through a short holding stage: a fully charged
 * hit is cancelled and queued, and if the defender's own hit arrives within five ticks both cancel
 * out as a clash; otherwise the tick handler replays the queued hit. The swing map, pending queue
 * and replay set are shared static state, emptied when the server stops.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Server combat skill, swing tracking, and close-quarters sword-clash arbitration. */
@EventBusSubscriber(modid = "xgene")
public final class CombatTraining {
    /**
     * Item tag that counts an item as a sword, alongside SwordItem subclasses and the configured
     * extra list.
     */
    public static final TagKey<Item> SWORDS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("xgene", "training_swords"));

    /**
     * Latest attack a player started: the entity struck, the game time from MutationManager.now,
     * and the attack strength scale sampled at that moment, in the range 0 to 1.
     */
    private record Swing(WeakReference<LivingEntity> target, long at, float charge) {}

    /**
     * A deferred sword hit with everything needed to replay it: the original damage source and
     * amount, when it was queued, and the exact weapon stack, so the replay is skipped if the
     * player has switched items.
     */
    private record Pending(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount, long at, ItemStack weapon) {}

    /**
     * Weak keys let a player drop out once nothing else references it. Each new swing overwrites
     * the entry, so only the most recent swing per player is kept.
     */
    private static final Map<ServerPlayer, Swing> SWINGS = new WeakHashMap<>();
    // Sword hits held back briefly so the defender's counter-swing can clash with them.
    private static final List<Pending> PENDING = new ArrayList<>();
    // Targets currently receiving a replayed pending hit, which must not be deferred again.
    private static final Set<LivingEntity> REPLAY = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * An item qualifies in any of three ways: the tag, a SwordItem subclass, or its registry id
     * string appearing in the combat.extraSwords config list.
     */
    public static boolean sword(ItemStack stack) {
        return stack.is(SWORDS) || stack.getItem() instanceof SwordItem
                || CharacterConfig.strings("combat.extraSwords").contains(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    /**
     * Both hands must be empty, so anything held in the offhand makes the player count as armed.
     */
    private static boolean unarmed(LivingEntity entity) {
        return entity.getMainHandItem().isEmpty() && entity.getOffhandItem().isEmpty();
    }

    /**
     * Chooses the discipline from the main hand only. A sword wins first, then any
     * ProjectileWeaponItem, and everything else, including an empty hand or a held tool, falls
     * back to hand-to-hand.
     */
    static CharacterData.Discipline discipline(LivingEntity entity) {
        return sword(entity.getMainHandItem()) ? CharacterData.Discipline.SWORDSMANSHIP
                : entity.getMainHandItem().getItem() instanceof ProjectileWeaponItem ? CharacterData.Discipline.ARCHERY
                : CharacterData.Discipline.HAND_TO_HAND;
    }

    /**
     * Effective skill for the clash and dodge rolls. A player holding nothing, a sword or a ranged
     * weapon gets their stored skill for that discipline. A player holding any other item, and
     * every non-player, counts as level 1.
     */
    static int skill(LivingEntity entity) {
        return unarmed(entity) || sword(entity.getMainHandItem())
                || entity.getMainHandItem().getItem() instanceof ProjectileWeaponItem
                ? entity instanceof ServerPlayer player ? CharacterData.of(player).skill(discipline(entity)) : 1 : 1;
    }

    /**
     * Maps swing strength s to 0.2 + 0.8·s². A full swing gives 1.0, a half-charged one 0.4 and an
     * instant one 0.2. With no recorded swing, the player counts as fully charged.
     */
    public static float attackCharge(ServerPlayer player) {
        Swing swing = SWINGS.get(player);
        float strength = swing == null ? 1f : swing.charge;
        return 0.2f + 0.8f * strength * strength;
    }

    /**
     * Rises linearly to 1.0 at skill 10, then adds combat.extraLevelScaling for each level beyond
     * 10. With a scaling of 0.05, skill 14 gives 1.0 + 4 × 0.05 = 1.2, while skill 5 gives 0.5.
     */
    private static double power(int skill) {
        return Math.min(1.0, skill / 10.0)
                + Math.max(0, skill - 10) * CharacterConfig.d("combat.extraLevelScaling");
    }

    /**
     * Swords gain a flat 0.4 × power. Bare hands gain 10 % of the base attack speed times power,
     * with power capped at 2, so base 4.0 at power 1 adds 0.4. Other items get 0. The result is
     * then capped by combat.attackSpeedCap.
     */
    public static void attackSpeed(ServerPlayer player) {
        int skill = CharacterData.of(player).skill(discipline(player));
        double amount = sword(player.getMainHandItem()) ? 0.4 * power(skill)
                : unarmed(player) ? player.getAttribute(Attributes.ATTACK_SPEED).getBaseValue() * 0.10 * Math.min(2.0, power(skill)) : 0.0;
        CharacterProgression.modifier(player, Attributes.ATTACK_SPEED, "discipline",
                Math.min(CharacterConfig.d("combat.attackSpeedCap"), amount), AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Fires when the player starts an attack, before the damage events, so the damage handlers can
     * read the charge of the swing that caused the hit. Strength is sampled at partial tick 0.5.
     */
    @SubscribeEvent
    public static void swing(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target)
            SWINGS.put(player, new Swing(new WeakReference<>(target), MutationManager.now(player), player.getAttackStrengthScale(0.5f)));
    }

    /**
     * Gives unarmed players a skill-based crit when vanilla has not already made the hit critical
     * and the swing is over 90 % charged. The chance is 0.25 × power, capped by
     * combat.criticalChanceCap, so skill 10 gives 25 %.
     */
    @SubscribeEvent
    public static void critical(CriticalHitEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !unarmed(player) || event.isVanillaCritical()
                || SWINGS.get(player) == null || SWINGS.get(player).charge <= 0.9) return;
        double chance = Math.min(CharacterConfig.d("combat.criticalChanceCap"),
                0.25 * power(CharacterData.of(player).skill(CharacterData.Discipline.HAND_TO_HAND)));
        if (player.getRandom().nextDouble() >= chance) return;
        event.setDamageMultiplier(1.4f);
        event.setCriticalHit(true);
        event.setDisableSweep(true);
        // Stamps the crit time so damage() can pick the critical feedback type on the same tick.
        CharacterData.of(player).tag.putLong("criticalAt", MutationManager.now(player));
    }

    /**
     * True when the target's centre lies within roughly 63° of the viewer's look direction,
     * because the dot product of the two unit vectors must exceed 0.45.
     */
    private static boolean facing(LivingEntity viewer, LivingEntity target) {
        return viewer.getLookAngle().dot(target.getBoundingBox().getCenter()
                .subtract(viewer.getEyePosition()).normalize()) > 0.45;
    }

    /**
     * An entity can react (dodge, clash or attack into a dodge roll) only when it is alive, awake,
     * not riding, not blinded, and under Slowness below amplifier 4.
     */
    private static boolean able(LivingEntity entity) {
        return entity.isAlive() && !entity.isSleeping() && !entity.isPassenger()
                && !entity.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
                && (entity.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN) == null
                || entity.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() < 4);
    }

    /**
     * Runs at highest priority so phasing cancellation, clashes and dodges are decided before
     * other handlers, including hurt() at HIGH priority, change the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingIncomingDamageEvent event) {
        if (event.getAmount() <= 0) return;
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // Only a physical source that EnergyPowers does not mark as compatible with the target can
        // be phased through or dodged by reflex.
        boolean physical = PhasingPowers.physical(source) && !EnergyPowers.compatible(source, target);
        if (physical && (target instanceof ServerPlayer player && PhasingPowers.ignoresPhysical(player)
                || source.getDirectEntity() instanceof ServerPlayer attacker && PhasingPowers.blocksAttack(attacker))) {
            event.setCanceled(true);
            return;
        }
        // Melee means the living causing entity is also the direct entity and the damage type is a
        // plain player or mob attack. Projectiles and other indirect damage fail this test.
        boolean melee = source.getEntity() instanceof LivingEntity entity && entity == source.getDirectEntity()
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK));
        if (!melee) {
            // Non-melee physical hits on a player can still be dodged, but only through the
            // phasing reflex, because dodge() receives a chance of 0.
            if (physical && target instanceof ServerPlayer player && able(target) && !target.isInvulnerable()
                    && target.invulnerableTime <= 10 && source.getEntity() != target
                    && (!(source.getEntity() instanceof ServerPlayer attacker) || MutationEffects.eligible(attacker, target)))
                dodge(event, player, 0, true);
            return;
        }
        LivingEntity attacker = (LivingEntity) source.getEntity();
        // Self-hits, unable targets, invulnerable targets and targets whose invulnerableTime is
        // still above 10 are not rolled.
        if (target == attacker || !able(target) || target.isInvulnerable() || target.invulnerableTime > 10) return;
        if (attacker instanceof ServerPlayer a && !MutationEffects.eligible(a, target)) return;
        // The clash path applies only to player against player with both holding swords, both able
        // and facing each other. It is skipped while the target is taking a replayed hit, which
        // would otherwise be deferred again and again.
        if (!REPLAY.contains(target) && attacker instanceof ServerPlayer a && target instanceof ServerPlayer d
                && CharacterConfig.b("combat.enableSwordClashes") && sword(a.getMainHandItem())
                && sword(d.getMainHandItem()) && able(a) && facing(a, d) && facing(d, a)) {
            Swing swing = SWINGS.get(a);
            // The hit must come from a swing at this same target, over 85 % charged, started no
            // more than one tick ago.
            if (swing != null && swing.target.get() == target && swing.charge > 0.85
                    && MutationManager.now(a) - swing.at <= 1) {
                // A matching entry is the defender's own deferred hit on this attacker from at
                // most five ticks ago, meaning the two swung into each other.
                Pending match = PENDING.stream().filter(p -> p.attacker == d && p.target == a
                        && MutationManager.now(a) - p.at <= 5).findFirst().orElse(null);
                // Clash chance grows with the weaker fighter's skill and is capped at 80 %. With a
                // base of 0.2, 0.05 per level and skills 4 and 7, the chance is 0.2 + 0.05 × 4 =
                // 0.4.
                double chance = Math.min(0.80, CharacterConfig.d("combat.clashBaseChance") + CharacterConfig.d("combat.clashPerLevel")
                        * Math.min(skill(a), skill(d)));
                // On a clash both hits are dropped: the defender's queued hit is removed and this
                // one is cancelled. Both attack timers reset and the two players are pushed apart.
                if (match != null && a.getRandom().nextDouble() < chance) {
                    PENDING.remove(match);
                    event.setCanceled(true);
                    feedback(a, 2, d, a.getEyePosition().lerp(d.getEyePosition(), 0.5));
                    a.resetAttackStrengthTicker();
                    d.resetAttackStrengthTicker();
                    MutationEffects.push(a, a.position().subtract(d.position()), 0.2, 0.02);
                    MutationEffects.push(d, d.position().subtract(a.position()), 0.2, 0.02);
                    return;
                }
                // Without a clash, this hit is cancelled and queued for tick() to replay five
                // ticks later, which gives the defender that window to counter. Each player holds
                // at most one queued hit, so a further hit while one waits falls through to normal
                // handling.
                if (PENDING.stream().noneMatch(p -> p.attacker == a)) {
                    PENDING.add(new Pending(a, target, event.getSource(), event.getAmount(),
                            MutationManager.now(a), a.getMainHandItem()));
                    event.setCanceled(true);
                    return;
                }
            }
        }
        // Dodge roll for a player defending against a melee attacker that can itself act.
        if (target instanceof ServerPlayer d && able(attacker)) {
            // With boss dodging turned off, melee hits from the dragon, wither and warden always
            // land.
            if (!CharacterConfig.b("combat.enableBossDodging") && (attacker.getType() == EntityType.ENDER_DRAGON
                    || attacker.getType() == EntityType.WITHER || attacker.getType() == EntityType.WARDEN)) return;
            // The speed term uses the log of the defender-to-attacker speed ratio, so equal speeds
            // give 0, double speed about +0.028 and half speed about −0.028. It is then clamped to
            // ±combat.speedDodgeLimit. The 0.001 floors avoid division by zero and the log of
            // zero.
            double ratio = d.getAttributeValue(Attributes.MOVEMENT_SPEED)
                    / Math.max(0.001, attacker.getAttributeValue(Attributes.MOVEMENT_SPEED));
            double speed = Math.max(-CharacterConfig.d("combat.speedDodgeLimit"), Math.min(CharacterConfig.d("combat.speedDodgeLimit"),
                    Math.log(Math.max(0.001, ratio)) * 0.04));
            // Enhanced agility adds 4 % at level 1, rising to 8 % at level 5 and above. A toggled
            // electrokinesis adds a configured bonus on top.
            int enhanced = MutationData.of(d).mutant() ? MutationData.of(d).level(Mutation.ENHANCED_AGILITY) : 0;
            double mutation = enhanced > 0 ? 0.03 + 0.01 * Math.min(5, enhanced) : 0.0;
            if (MutationRuntime.of(d).toggled.contains(Mutation.ELECTROKINESIS))
                mutation += CharacterConfig.d("elemental.livingCurrentDodgeBonus");
            // The base chance combines both effective skills, the speed and mutation terms, and
            // the configured coefficients and bounds.
            double chance = CharacterRules.dodge(skill(attacker), skill(d), speed, mutation,
                    CharacterConfig.d("combat.dodgeBase"),
                    CharacterConfig.d("combat.dodgeSharedCoefficient"),
                    CharacterConfig.d("combat.dodgeDifferenceCoefficient"),
                    CharacterConfig.d("combat.minimumDodgeChance"), CharacterConfig.d("combat.maximumDodgeChance"));
            // Attacks from outside the defender's view cone are scaled by
            // combat.behindDodgeMultiplier.
            if (!facing(d, attacker))
                chance *= CharacterConfig.d("combat.behindDodgeMultiplier");
            dodge(event, d, chance, physical);
        }
    }

    /**
     * A dodge needs at least the stamina cost. The reflex chance r and the skill chance c combine
     * as r + (1 − r)·c, the chance that either succeeds; r = 0.2 and c = 0.3 give 0.44.
     */
    private static void dodge(LivingIncomingDamageEvent event, ServerPlayer player, double chance, boolean reflex) {
        CharacterData data = CharacterData.of(player);
        double cost = CharacterConfig.d("combat.dodgeStaminaCost");
        if (data.stamina() < cost) return;
        double reflexChance = reflex ? PhasingPowers.reflexChance(player) : 0;
        double total = reflexChance + (1 - reflexChance) * chance;
        if (total <= 0) return;
        // One roll decides both outcomes: a roll below r is a reflex, and a roll between r and the
        // total is an ordinary dodge.
        double roll = player.getRandom().nextDouble();
        if (roll >= total) return;
        event.setCanceled(true);
        // A successful dodge spends stamina and delays stamina regeneration by the configured
        // seconds, at 20 ticks each, before syncing the player.
        data.stamina(data.stamina() - cost);
        data.tag.putLong("staminaAt", MutationManager.now(player)
                + (long) (20 * CharacterConfig.d("stamina.regenerationDelaySeconds")));
        if (roll < reflexChance) PhasingPowers.reflex(player);
        else feedback(player, 1, player, player.position().add(0, 1, 0));
        CharacterNetwork.sync(player, 0);
    }

    /**
     * Adds flat melee damage from skill at HIGH priority, after attack() has had its chance to
     * cancel the hit. Swords add 0.2 × skill × charge and bare hands add 2 × power × charge, so a
     * full sword swing at skill 10 adds 2.0.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getSource().getDirectEntity() != player || !event.getSource().is(DamageTypes.PLAYER_ATTACK))
            return;
        Swing swing = SWINGS.get(player);
        float strength = swing == null ? 1f : swing.charge;
        double charge = 0.2 + 0.8 * strength * strength;
        int skill = CharacterData.of(player).skill(discipline(player));
        if (sword(player.getMainHandItem()))
            event.setAmount(event.getAmount() + (float) (0.2 * skill * charge));
        else if (unarmed(player))
            event.setAmount(event.getAmount() + (float) (2.0 * power(skill) * charge));
    }

    /**
     * Runs at lowest priority so it sees the final damage after all other changes. Only hits that
     * still deal damage are rewarded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent.Pre event) {
        if (event.getNewDamage() <= 0 || !(event.getSource().getEntity() instanceof ServerPlayer player)
                || !MutationEffects.eligible(player, event.getEntity())) return;
        boolean melee = event.getSource().getDirectEntity() == player
                && event.getSource().is(DamageTypes.PLAYER_ATTACK);
        // Any arrow hit counts as a projectile hit whatever is held now, and projectile training
        // always goes to archery.
        boolean projectile = event.getSource().getDirectEntity() instanceof AbstractArrow;
        if (!melee && !projectile) return;
        CharacterData data = CharacterData.of(player);
        long now = MutationManager.now(player);
        // Experience is limited to once every 20 ticks per player through the combatXpAt
        // timestamp.
        if (now >= data.tag.getLong("combatXpAt")) {
            data.tag.putLong("combatXpAt", now + 20);
            CharacterProgression.award(player, (long) CharacterConfig.d("progression.combatXp"));
            if (CharacterConfig.b("combat.enableCombatSkillXp")) {
                CharacterData.Discipline discipline = projectile ? CharacterData.Discipline.ARCHERY : discipline(player);
                String key = "trainingXp_" + discipline.id();
                // Each rewarded hit adds one training point. At 100 points the saved skill rises
                // by one and the counter resets, unless the discipline is at its cap, in which
                // case points keep accumulating.
                int xp = data.tag.getInt(key) + 1;
                if (xp >= 100 && data.savedSkill(discipline) < discipline.cap()) {
                    data.skill(discipline, data.savedSkill(discipline) + 1);
                    xp = 0;
                }
                data.tag.putInt(key, xp);
            }
        }
        // Every landed melee or arrow hit, rewarded or not, pushes back stamina regeneration.
        data.tag.putLong("staminaAt", now + (long) (20 * CharacterConfig.d("stamina.regenerationDelaySeconds")));
        // Feedback type 3 marks a hit on the same tick as a skill critical; type 0 marks an
        // ordinary hit.
        if (melee) feedback(player, data.tag.getLong("criticalAt") == now ? 3 : 0, event.getEntity(),
                event.getEntity().getBoundingBox().getCenter());
    }

    @SubscribeEvent
    public static void killed(LivingDeathEvent event) {
        // Only the causing entity is checked, so an Enemy killed by a player's projectile also
        // grants kill experience.
        if (event.getEntity() instanceof Enemy && event.getSource().getEntity() instanceof ServerPlayer player
                && player != event.getEntity())
            CharacterProgression.award(player, (long) CharacterConfig.d("progression.hostileKillXp"));
    }

    /**
     * Replays deferred sword hits once per server tick. It iterates over a copy because entries
     * are removed during the loop.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (Pending pending : new ArrayList<>(PENDING)) {
            // Entries whose fighters died, disconnected or are in different levels are dropped
            // without a hit.
            if (!pending.attacker.isAlive() || pending.attacker.hasDisconnected() || !pending.target.isAlive()
                    || pending.attacker.level() != pending.target.level()) { PENDING.remove(pending); continue; }
            // Entries younger than five ticks stay queued, matching the five-tick window attack()
            // uses when looking for a counter-swing.
            if (MutationManager.now(pending.attacker) - pending.at < 5) continue;
            PENDING.remove(pending);
            // A due hit is also dropped if the target is more than 4 blocks away (squared distance
            // 16), out of sight, or if the attacker no longer holds the same stack instance.
            if (pending.attacker.distanceToSqr(pending.target) > 16
                    || !pending.attacker.hasLineOfSight(pending.target)
                    || pending.attacker.getMainHandItem() != pending.weapon) continue;
            // Marking the target makes attack() let this hit through instead of deferring it
            // again. The finally clears the mark even if hurt throws.
            REPLAY.add(pending.target);
            try {
                if (pending.target.hurt(pending.source, pending.amount)) {
                    // Only when the hit lands does the weapon's on-hit item behaviour run and the
                    // target get knocked away from the attacker.
                    if (pending.weapon.hurtEnemy(pending.target, pending.attacker))
                        pending.weapon.postHurtEnemy(pending.target, pending.attacker);
                    MutationEffects.push(pending.target, pending.target.position()
                            .subtract(pending.attacker.position()), 0.2, 0.05);
                }
            } finally { REPLAY.remove(pending.target); }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        SWINGS.clear();
        PENDING.clear();
        REPLAY.clear();
    }

    @SubscribeEvent
    public static void shield(LivingShieldBlockEvent event) {
        // Shield blocks that absorbed damage show the clash-style feedback just in front of the
        // player's eyes.
        if (event.getBlocked() && event.getBlockedDamage() > 0
                && event.getEntity() instanceof ServerPlayer player)
            feedback(player, 2, player, player.getEyePosition().add(player.getLookAngle().scale(0.6)));
    }

    /**
     * Types 0 and 3, the hit feedback, get one colour; dodges, clashes and blocks get the other.
     */
    private static void feedback(ServerPlayer player, int type, LivingEntity target, net.minecraft.world.phys.Vec3 point) {
        CharacterNetwork.feedback(player, type, target.getId(), point, type == 0 || type == 3 ? 0x731825 : 0xFFF0BA);
    }

    @SubscribeEvent
    public static void projectile(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.getOwner() instanceof ServerPlayer player) || arrow.getPersistentData().getBoolean("xgene:trained"))
            return;
        Item item = player.getMainHandItem().getItem();
        if (!(item instanceof BowItem || item instanceof CrossbowItem)) return;
        arrow.getPersistentData().putBoolean("xgene:trained", true);
        int skill = CharacterData.of(player).skill(CharacterData.Discipline.ARCHERY);
        // Here archery power is capped at 1.0 from skill 10 upward, while the uncapped power() is
        // used only for the crit roll below.
        double power = Math.min(1.0, skill / 10.0);
        net.minecraft.world.phys.Vec3 motion = arrow.getDeltaMovement();
        // Nearly stationary arrows are left alone, although the flag is already set.
        if (motion.lengthSqr() < 0.01) return;
        net.minecraft.world.phys.Vec3 direction = motion.normalize();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // If the arrow already flies within 3° of the look direction, it is pulled toward the look
        // direction by up to 70 % at full power, which narrows the spread.
        if (direction.dot(look) > Math.cos(Math.toRadians(3))) direction = direction.lerp(look, 0.7 * power).normalize();
        LivingEntity best = null;
        double bestScore = 0;
        // Picks the living entity within 24 blocks best aligned with the flight direction, inside
        // a cone of 2.5° × power for mobs or 1° × power for players. Players are considered only
        // when the PvP aim-assist option is on.
        for (LivingEntity candidate : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(24))) {
            if (!MutationEffects.eligible(player, candidate) || candidate.isInvisible()
                    || !player.hasLineOfSight(candidate) || player.distanceToSqr(candidate) > 24 * 24
                    || candidate instanceof ServerPlayer && !CharacterConfig.b("combat.enableArcheryAimAssistPvP")) continue;
            double angle = Math.toRadians((candidate instanceof ServerPlayer ? 1.0 : 2.5) * power);
            double score = direction.dot(candidate.getBoundingBox().getCenter().subtract(arrow.position()).normalize());
            if (score >= Math.cos(angle) && score > bestScore) { best = candidate; bestScore = score; }
        }
        // When a target is found, the arrow is aimed straight at its centre, with no allowance for
        // gravity drop.
        if (best != null)
            direction = best.getBoundingBox().getCenter().subtract(arrow.position()).normalize();
        // Arrow speed rises by up to 10 % at full power.
        arrow.setDeltaMovement(direction.scale(motion.length() * (1 + 0.1 * power)));
        // Critical arrows get a skill roll like unarmed crits. Success multiplies base damage by 1
        // + 0.2 × power, with power capped at 2, so skill 10 gives 1.2.
        if (arrow.isCritArrow() && player.getRandom().nextDouble() < Math.min(CharacterConfig.d("combat.criticalChanceCap"),
                0.25 * power(skill)))
            arrow.setBaseDamage(arrow.getBaseDamage() * (1 + 0.2 * Math.min(2.0, power(skill))));
    }
}
