/*
 * Runs the server side of the elemental powers. input checks a cast, perform carries it out, and
 * then input charges energy, sets the cooldown and awards progress. perform either switches on a
 * form, launches a Shot, applies an instant effect, or registers a timed Zone. Each level tick
 * moves every Shot and Zone in that level, and each player tick pays upkeep once a second,
 * refreshes form buffs and drives the barrier and a held flamethrower. SESSIONS, ZONES and SHOTS
 * are static state shared by all of these. hit is the common damage path, and clear tears down one
 * player's state on logout, death, a dimension change or running out of energy.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/// Server-side runtime for the elemental toggles, projectiles, area
/// zones, the electro barrier and the held flamethrower. Transient
/// state is weakly owned by players or bounded by server time.
@EventBusSubscriber(modid = "xgene")
public final class ElementalPowers {
    /**
     * Holds per-player transient state. The weak keys let an entry drop once the player object is
     * no longer referenced, and clear also removes it explicitly.
     */
    private static final Map<ServerPlayer, Session> SESSIONS =
            new WeakHashMap<>();
    /**
     * Holds active zones from every level. tick filters by world, so one list serves all
     * dimensions; entries leave when they expire or their owner stops being valid.
     */
    private static final List<Zone> ZONES = new ArrayList<>();
    /**
     * Holds in-flight projectiles from every level, capped at 128 entries by perform.
     */
    private static final List<Shot> SHOTS = new ArrayList<>();
    /**
     * Fixed id of the transient knockback resistance modifier added by the cryokinesis form. The
     * id lets playerTick test whether it is present and lets deactivate and clear remove it.
     */
    private static final ResourceLocation FROZEN_KNOCKBACK =
            ResourceLocation.fromNamespaceAndPath("xgene",
                    "6d7a8a37-462c-4b56-a13a-6c3ca684b3c1");

    /**
     * Tracks one player's form state: the dimension the session began in, the effect instances
     * this session applied, the forms seen active, when upkeep is next due, and the remaining
     * barrier ticks.
     */
    private static final class Session {
        final net.minecraft.resources.ResourceKey<Level> dimension;
        /**
         * Maps each effect to the exact instance that buff last applied. Later code compares the
         * player's current effect to it by identity to tell whether the effect is still this
         * session's.
         */
        final Map<Holder<MobEffect>, MobEffectInstance> buffs = new HashMap<>();
        /**
         * Forms added by perform. playerTick compares them with runtime.toggled, so a form removed
         * from the toggles elsewhere still goes through deactivate.
         */
        final EnumSet<Mutation> forms = EnumSet.noneOf(Mutation.class);
        /**
         * Time on the MutationManager.now clock at which playerTick next charges upkeep. A fresh
         * session holds 0, so the first check is due at once.
         */
        long nextPayment;
        /**
         * Remaining barrier ticks, where zero means off. playerTick counts it down; while it is
         * positive, hurt halves projectile damage and deflect turns arrows back.
         */
        int barrier;

        /**
         * The dimension is captured once here. playerTick clears everything as soon as the
         * player's current dimension differs.
         */
        Session(ServerPlayer player) {
            dimension = player.level().dimension();
        }
    }

    /**
     * A timed area or targeted effect made by perform. tick advances it once per level tick
     * through zoneTick until age reaches duration.
     */
    private static final class Zone {
        /**
         * Handle for this zone's client visual, used by every sync message including the final
         * one.
         */
        final int id = ElementalNetwork.id();
        /**
         * Weak, so a zone never keeps a departed player reachable. A cleared reference fails valid
         * and ends the zone on the next level tick.
         */
        final WeakReference<ServerPlayer> owner;
        final ServerLevel world;
        final Ability ability;
        final Mutation gene;
        final int level;
        final int duration;
        final long born;
        final Vec3 origin;
        final Vec3 direction;
        /**
         * Full radius from the "radius" setting. Expanding rings grow toward it, and burst zones
         * use it directly.
         */
        final double radius;
        /**
         * UUIDs already struck once. burst and the single-strike cases add to this set, so each
         * entity takes that damage at most once per zone.
         */
        final Set<UUID> hit = new HashSet<>();
        /**
         * Number of periodic damage pulses each entity has taken in a lasting field. zoneTick caps
         * it at duration divided by the pulse interval.
         */
        final Map<UUID, Integer> pulses = new HashMap<>();
        /**
         * Where each flash-frozen target stood on its first held tick. Later ticks pull it back
         * there horizontally.
         */
        final Map<UUID, Vec3> roots = new HashMap<>();
        /**
         * UUID of the entity aimed at during the cast, or null when nothing was aimed at.
         */
        final UUID target;
        int age;
        /**
         * Energy budget passed to EnergyPowers.captureBudgetRemaining around each zoneTick. It
         * starts at the ability's "energy" setting and is replaced each tick by what that call
         * returns.
         */
        double captureRemaining;

        Zone(ServerPlayer player, Mutation gene, Ability ability, Vec3 origin,
                Vec3 direction, int level, int duration, UUID target) {
            owner = new WeakReference<>(player);
            world = player.serverLevel();
            this.gene = gene;
            this.ability = ability;
            this.origin = origin;
            this.direction = direction;
            this.level = level;
            this.duration = duration;
            born = world.getGameTime();
            radius = ElementalSettings.value(ability, "radius");
            this.target = target;
            captureRemaining = ElementalSettings.integer(ability, "energy");
        }
    }

    /**
     * A straight-line projectile. tick advances it by speed each level tick until it strikes
     * something, meets a shield or uses up its range.
     */
    private static final class Shot {
        final int id = ElementalNetwork.id();
        final WeakReference<ServerPlayer> owner;
        final ServerLevel world;
        final Mutation gene;
        final Ability ability;
        final int level;
        final Vec3 start;
        final Vec3 direction;
        final double range;
        final double speed;
        Vec3 pos;
        /**
         * Distance credited so far. tick compares it with range to decide when the shot ends.
         */
        double traveled;

        Shot(ServerPlayer player, Mutation gene, Ability ability, int level) {
            owner = new WeakReference<>(player);
            world = player.serverLevel();
            this.gene = gene;
            this.ability = ability;
            this.level = level;
            // Spawns 0.35 blocks ahead of the eyes along the look vector. The direction is fixed
            // at cast, so turning afterwards does not steer the shot.
            start = player.getEyePosition()
                    .add(player.getLookAngle().scale(.35));
            pos = start;
            direction = player.getLookAngle();
            range = ElementalSettings.value(ability, "range");
            // Speed in blocks per tick: electric 1.8, lightning spear 1.4, fire and ice 1.05. With
            // a range of 24, a fire bolt gets a client lifetime of ceil(24 / 1.05) = 23 ticks in
            // perform.
            speed = ability == Ability.ELECTRIC ? 1.8
                    : ability == Ability.LIGHTNING_SPEAR ? 1.4 : 1.05;
        }
    }

    /**
     * Creates the session on first use. Callers that must not create one read SESSIONS.get
     * directly.
     */
    private static Session session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(player, Session::new);
    }

    /**
     * While the barrier is running, appends its name to the comma-separated "sustainedAbilities"
     * value, with a comma on each side so it stays delimited; "A" becomes "A,ELECTRO_BARRIER,".
     * Without a session, or with the barrier at zero, the tag is left unchanged.
     */
    static void snapshot(ServerPlayer player, CompoundTag tag) {
        Session session = SESSIONS.get(player);
        if (session != null && session.barrier > 0) {
            tag.putString("sustainedAbilities",
                    tag.getString("sustainedAbilities") + ","
                            + Ability.ELECTRO_BARRIER.name() + ",");
        }
    }

    /**
     * True while cryokinesis is toggled on. It reads only the runtime toggles, not the session.
     */
    static boolean frozen(ServerPlayer player) {
        return MutationRuntime.of(player).toggled.contains(
                Mutation.CRYOKINESIS);
    }

    /**
     * True if a running ice-wall zone in this level has its origin within squared distance 20 of
     * the block centre, which is about 4.47 blocks.
     */
    static boolean wallActive(ServerLevel level, BlockPos pos) {
        return ZONES.stream().anyMatch(zone -> zone.world == level
                && zone.ability == Ability.ICE_WALL && zone.age < zone.duration
                && pos.distToCenterSqr(zone.origin) < 20);
    }

    /// True while an elemental toggle, the electro barrier or a held
    /// flamethrower is running for the player.
    public static boolean sustained(ServerPlayer player) {
        MutationRuntime runtime = MutationRuntime.of(player);
        // session(player) creates an empty session when none exists. From then on playerTick no
        // longer takes its early return for this player.
        return runtime.toggled.stream().anyMatch(ElementalSettings::elemental)
                || session(player).barrier > 0
                || runtime.held == Ability.FLAMETHROWER;
    }

    /**
     * When super or sonic speed is the selected gene, electric casts are charged to it, so
     * ownership, level and award use that gene; every other ability uses its configured gene. For
     * example, with sonic speed selected, an electric cast counts toward sonic speed.
     */
    static Mutation castingGene(ServerPlayer player, Ability ability) {
        Mutation selected = MutationData.of(player).selected();
        return ability == Ability.ELECTRIC && (selected ==
                Mutation.SUPER_SPEED || selected == Mutation.SONIC_SPEED)
                        ? selected : ElementalSettings.gene(ability);
    }

    /**
     * Handles one ability key press. slot identifies the key, so pressing the same flamethrower
     * key again extends the hold instead of recasting. The checks run in this order: eligibility,
     * turning a toggle off, unlock, refreshing a hold, cooldown and energy; only a successful
     * perform charges anything.
     */
    static void input(ServerPlayer player, Ability ability, int slot) {
        MutationData data = MutationData.of(player);
        Mutation gene = castingGene(player, ability);
        MutationRuntime runtime = MutationRuntime.of(player);
        long now = MutationManager.now(player);
        int level = data.level(gene);
        // Casts from non-mutants, for genes the player does not own, from dead or spectating
        // players, or for passive abilities are ignored without a notice.
        if (!data.mutant() || !data.owns(gene) || !player.isAlive() ||
                player.isSpectator() || ability.passive()) { return; }
        // Pressing a toggle that is already on turns it off. This check comes before the unlock,
        // cooldown and energy checks, so none of those can block switching off.
        if (ability.toggle() && runtime.toggled.contains(gene)) {
            deactivate(player, gene); MutationNetwork.sync(player); return;
        }
        if (!ability.available(data, gene)) {
            notice(player, ability.title + " unlocks at mastery " + ability
                    .unlockLevel() + "."); return;
        }
        // Refreshing a hold costs no energy and skips the cooldown check.
        if (ability == Ability.FLAMETHROWER && runtime.held == ability &&
                runtime.heldSlot == slot) {
            runtime.refreshHold(now); return;
        }
        // readyAt is compared on the same clock that input uses to set the cooldown further down.
        if (now < data.readyAt(ability)) {
            notice(player, ability.title + " is on cooldown."); return;
        }
        int cost = ElementalSettings.integer(ability, "energy");
        // A non-toggle pyrokinesis cast made while the pyrokinesis form is on has its cost scaled
        // by avatarEfficiency and rounded up. A cost of 10 with a factor of 0.75 becomes ceil(7.5)
        // = 8.
        if (gene == Mutation.PYROKINESIS && runtime.toggled.contains(gene) &&
                !ability.toggle()) cost = (int)Math.ceil(cost *
                        CharacterConfig.d("elemental.avatarEfficiency"));
        // The flamethrower also needs at least its rounded-up upkeep. The notice reports the
        // larger of the cost and the truncated upkeep.
        if (data.energy() < cost || ability == Ability.FLAMETHROWER &&
                data.energy() < Math.ceil(ElementalSettings.value(ability, "upkeep"))) {
            notice(player, ability.title + " needs " + Math.max(cost,
                    (int)ElementalSettings.value(ability, "upkeep")) + " mutation energy."); return;
        }
        // A one-element array because the lambda cannot assign a local variable. It records
        // whether perform produced an effect.
        boolean[] applied = {false};
        // perform runs as the callback of EnergyPowers.captureBudgetRemaining, with the cast cost
        // (at least 1) as its budget. tick wraps shot hits and zone ticks the same way.
        EnergyPowers.captureBudgetRemaining(Math.max(1, cost),
                () -> applied[0] = perform(player, gene, ability, level,
                        slot));
        // A refused cast (blocked, no target, limits reached) spends no energy, starts no cooldown
        // and awards nothing.
        if (!applied[0]) return;
        MutationManager.spend(data, now, cost, true);
        // Toggles get their cooldown when deactivate switches them off, not here. ability.cooldown
        // is multiplied by 20 to reach ticks, so 8 gives now + 160.
        if (!ability.toggle()) data.cooldown(ability, now + 20L * ability
                .cooldown(level));
        MutationManager.award(player, gene, ability.name(), 2);
        MutationNetwork.sync(player);
        notice(player, ability.title + (ability.toggle() ? " active." :
                ability == Ability.FLAMETHROWER ? " channeling." : " cast."));
        MutationEffects.sound(player, gene == Mutation.CRYOKINESIS ?
                net.minecraft.sounds.SoundEvents.GLASS_PLACE : gene ==
                Mutation.PYROKINESIS ? net.minecraft.sounds.SoundEvents
                .BLAZE_SHOOT : net.minecraft.sounds.SoundEvents
                .LIGHTNING_BOLT_IMPACT, 1.3f);
    }

    /**
     * Aims along the look vector up to the ability's range, at least 1 block, then handles the
     * ability. It returns false, after a notice, whenever the ability cannot be used, so input
     * charges nothing. Cases that return from the switch are instant; the rest fall through and
     * become a Zone at center, subject to the zone limits.
     */
    private static boolean perform(ServerPlayer player, Mutation gene,
            Ability ability, int level, int slot) {
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        double range = ElementalSettings.value(ability, "range");
        MutationEffects.Trace trace = MutationEffects.aim(player,
                Math.max(1, range), .3f);
        // center starts as the aimed entity's position or the end of the aim trace, and direction
        // as the current look vector. Several cases below replace one or both.
        Vec3 center = trace.target() == null ? trace.end() :
                trace.target().position(), direction = player.getLookAngle();
        // A toggle only changes state. It adds the gene to the runtime toggles and the session
        // forms and schedules the first upkeep payment 20 ticks ahead.
        if (ability.toggle()) {
            // Switching cryokinesis on removes the caster's own chill mark and slowness. chill
            // itself refuses to apply while the form is on.
            if (gene == Mutation.CRYOKINESIS && chilled(player)) {
                player.getPersistentData().remove("xgeneChilled");
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            runtime.toggled.add(gene); session(player).forms.add(gene);
            session(player).nextPayment = MutationManager.now(player) + 20; return true;
        }
        switch (ability) {
            case FIREBOLT, ICE_SHARD, ELECTRIC, LIGHTNING_SPEAR -> {
                // This cap counts projectiles from every caster in every level.
                if (SHOTS.size() >= 128) {
                    notice(player, "Too many elemental projectiles nearby."); return false;
                }
                Shot shot = new Shot(player, gene, ability, level);
                // The client is sent the straight path from start out to full range, with a
                // lifetime of ceil(range / speed) ticks. tick later sends a shorter end message
                // when the shot stops early.
                SHOTS.add(shot); ElementalNetwork.send(player, shot.id,
                        ability, shot.start, shot.start.add(shot.direction.scale(
                                shot.range)), .3, 0, (int)Math.ceil(shot.range / shot.speed),
                        false); return true;
            }
            // Touch attacks need an entity under the aim. The segment from the eyes to the trace
            // end is tested against shields first; a touch that a shield blocks still counts as a
            // successful cast.
            case ARC_LASH, BURNING_TOUCH -> {
                if (trace.target() == null) {
                    notice(player, "Aim at a nearby enemy."); return false;
                }
                center = trace.end();
                ShieldCombat.Contact contact = ShieldCombat.intercept(
                        player.serverLevel(), player, player.getEyePosition(),
                        center, .2f, true);
                if (contact != null) { ShieldCombat.impact(contact); center = contact.point(); }
                else {
                    hit(player, trace.target(), ability, level, ElementalSettings
                            .damage(ability, level));
                    if (ability == Ability.ARC_LASH) WeatherPowers.motion(
                            trace.target(), direction.scale(.25));
                }
                ElementalNetwork.effect(player, ability, player.getEyePosition(),
                        center, .4, 12); return true;
            }
            // Chain lightning jumps at most chainTargets times. Each link checks for shields from
            // the previous point, and a shield ends the chain. Damage goes full, two thirds, then
            // half for every later link, so a base of 9 gives 9, 6, 4.5, 4.5.
            case CHAIN -> {
                if (trace.target() == null) {
                    notice(player, "No enemy in chain-lightning range."); return false;
                }
                ArrayList<LivingEntity> hit = new ArrayList<>();
                LivingEntity current = trace.target(); Vec3 previous = player
                        .getEyePosition();
                for (int i = 0; i < CharacterConfig.i("elemental.chainTargets") &&
                        current != null; i++) {
                    Vec3 c = current.getBoundingBox().getCenter();
                    ShieldCombat.Contact contact = ShieldCombat.intercept(
                            player.serverLevel(), player, previous, c, .15f, true);
                    if (contact != null) { ShieldCombat.impact(contact);
                    ElementalNetwork.effect(player, Ability.ARC_LASH, previous,
                            contact.point(), .3, 12); break; }
                    // A target is added to hit before it is damaged, so the next-target search
                    // below never returns to it.
                    hit.add(current); hit(player, current, ability, level,
                            ElementalSettings.damage(ability, level) *
                                    (i == 0 ? 1 : i == 1 ? 2.0/3 : .5));
                    ElementalNetwork.effect(player, Ability.ARC_LASH, previous, c,
                            .3/Math.sqrt(i + 1), 14); previous = c; var found = current;
                    // The next link is the closest living entity within the ability radius of the
                    // current target that has not been hit yet and that the current target can
                    // see. null ends the loop.
                    current = MutationEffects.nearby(player, current.position(),
                            ElementalSettings.value(ability, "radius")).stream()
                            .filter(e -> !hit.contains(e) && found.hasLineOfSight(e))
                            .min(Comparator.comparingDouble(e -> e.distanceToSqr(found)))
                            .orElse(null);
                } return true;
            }
            case ELECTRO_BARRIER -> {
                // The barrier is not a zone. It lives in the session for ticks(ability) ticks and
                // is paid for through playerTick upkeep.
                session(player).barrier = ElementalSettings.ticks(ability);
                return true;
            }
            case FLAMETHROWER -> {
                // stopHolding ends any earlier hold first. Setting nextPayment to heldSince makes
                // the next playerTick charge upkeep at once.
                runtime.stopHolding(); runtime.held = ability; runtime.heldSlot = slot;
                runtime.heldSince = MutationManager.now(player);
                runtime.refreshHold(runtime.heldSince);
                session(player).nextPayment = runtime.heldSince; return true;
            }
            case FREEZE_SURFACE -> {
                // The clip stops at colliders and at source fluids, so the returned block can be a
                // water source. The effect size grows by one per level above 1, capped at 4 extra,
                // so level 3 gives 4.
                BlockPos clicked = player.serverLevel().clip(new ClipContext(
                        player.getEyePosition(), player.getEyePosition().add(
                                direction.scale(range)), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.SOURCE_ONLY, player)).getBlockPos();
                if (!ElementalIce.freeze(player, clicked, level)) {
                    notice(player, "Aim at safe exposed source water; freezing may be disabled or protected here.");
                    return false;
                }
                ElementalNetwork.effect(player, ability, Vec3.atCenterOf(clicked), Vec3.ZERO,
                        2 + Math.min(4, level - 1), 30); return true;
            }
            case ICE_WALL ->
            {
                // The zone limit is checked before ElementalIce.wall places any blocks, so no wall
                // is built for a zone that would then be refused.
                if (!canZone(player)) {
                    notice(player, "Your elemental effect limit has been reached.");
                    return false;
                }
                if (!ElementalIce.wall(player)) {
                    notice(player, "Ice Wall needs clear five-by-three space on solid ground.");
                    return false;
                }
                // The wall zone is centred three blocks ahead along the horizontal facing. Its
                // direction is the facing turned clockwise, which runs along the wall.
                center = Vec3.atBottomCenterOf(player.blockPosition().relative(player.getDirection(), 3));
                direction = Vec3.atLowerCornerOf(player.getDirection().getClockWise().getNormal());
            }
            case ICE_SPIKE ->
            {
                // A spike needs a grounded target standing on a sturdy top face, with empty
                // collision in its own block and the two above.
                if (trace.target() == null || !grounded(trace.target()) ||
                        !ground(player.serverLevel(), trace.target().position(), 3)) {
                    notice(player, "Ice Spike needs a grounded target with three blocks of clearance.");
                    return false;
                }
            }
            case FLASH_FREEZE ->
            {
                if (trace.target() == null || !grounded(trace.target())) {
                    notice(player, "Ice Prison needs a grounded enemy in sight.");
                    return false;
                }
            }
            // A dash is refused when moving half a block along the look vector would collide.
            // Otherwise the zone starts at the caster's current position.
            case THUNDER_STEP, PHOENIX_RUSH -> {
                if (!player.level().noCollision(player, player.getBoundingBox().move(
                        direction.scale(.5)))) {
                    notice(player, "Your dash is blocked.");
                    return false;
                } center = player.position();
            }
            // These effects are centred on the caster's feet regardless of aim.
            case FROST_SLIDE, FLAME_WAVE, RING_OF_FIRE, FROST_NOVA, DISCHARGE,
                    FLAME_BURST, GLACIER_ERUPTION -> center = player.position();
            default -> {}
        }
        // Every case that reaches this point becomes a zone and must fit both the per-dimension
        // and the per-caster limit.
        if (!canZone(player)) { notice(player, "Your elemental effect limit has been reached."); return false; }
        // When nothing was aimed at, these ground effects keep the trace end's horizontal position
        // but take the caster's height.
        if (trace.target() == null && (ability == Ability.FIRE_CURTAIN ||
                ability == Ability.FLAME_PILLAR || ability == Ability.STATIC_FIELD ||
                ability == Ability.THUNDERSTRIKE || ability == Ability.SUMMON_SNOWFALL ||
                ability == Ability.CRYO_BLIZZARD)) {
            center = new Vec3(center.x, player.getY(), center.z);
        }
        // The zone lasts ticks(ability) and keeps the target's UUID when an entity was aimed at.
        // sync then announces it to the owner's client.
        Zone zone = new Zone(player, gene, ability, center, direction, level,
                ElementalSettings.ticks(ability), trace.target() == null ? null :
                trace.target().getUUID()); ZONES.add(zone); sync(zone); return true;
    }

    /**
     * Counts zones in the caster's current level and zones the caster owns in any level. Both
     * counts must be below their config limits.
     */
    private static boolean canZone(ServerPlayer player) {
        return ZONES.stream().filter(z -> z.world == player.serverLevel()).count() <
                CharacterConfig.i("elemental.maxZonesPerDimension") && ZONES.stream()
                        .filter(z -> z.owner.get() == player).count() <
                        CharacterConfig.i("elemental.maxZonesPerCaster");
    }

    /**
     * Counts an entity as grounded when it is on the ground or the block under its position is
     * solid.
     */
    private static boolean grounded(LivingEntity entity) {
        return entity.onGround() || entity.level().getBlockState(entity.blockPosition()
                .below()).isSolid();
    }

    /**
     * True when the block under at has a sturdy top face and the height blocks from at's block
     * upward have empty collision shapes. With height 3 it checks the feet block and the two above
     * it.
     */
    private static boolean ground(ServerLevel level, Vec3 at, int height) {
        BlockPos feet = BlockPos.containing(at);
        if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP))
            return false;
        for (int i = 0; i < height; i++) if (!level.getBlockState(feet.above(i)).getCollisionShape(
                level, feet.above(i)).isEmpty()) return false; return true;
    }

    /**
     * Scales the amount by element-specific conditions, applies status side effects, and then
     * calls WeatherPowers.damage with type "cold", "heat" or "lightning" and the value capped at
     * 1024. It returns whether that call accepted the damage. The element comes from the ability's
     * configured gene, not the casting gene, so an electric cast charged to a speed gene still
     * does lightning damage.
     */
    static boolean hit(ServerPlayer player, LivingEntity target, Ability ability,
            int level, double amount) {
        // Amounts of zero or less and ineligible targets return false before any side effect.
        if (!MutationEffects.eligible(player, target) || amount <= 0) return false;
        Mutation gene = ElementalSettings.gene(ability); double value = amount;
        long t = target.level().getGameTime(); String type = gene == Mutation
                .CRYOKINESIS ? "cold" : gene == Mutation.PYROKINESIS ? "heat" :
                "lightning"; if (gene == Mutation.ELECTROKINESIS) {
            // Arc lash also slows the target for the ionized duration.
            if (ability == Ability.ARC_LASH) MutationEffects.effect(target,
                    MobEffects.MOVEMENT_SLOWDOWN, (int)(20 * CharacterConfig.d("elemental.ionizedSeconds")), 0);
            // Wet targets take the wetMultiplier.
            if (WeatherZones.wet(target)) value *= CharacterConfig.d("elemental.wetMultiplier");
            // Marks the target ionized until now plus ionizedSeconds, 20 ticks longer when it is
            // both chilled and wet.
            target.getPersistentData().putLong("xgeneIonized", t +
                    (long)(20 * CharacterConfig.d("elemental.ionizedSeconds")) +
                    (chilled(target) && WeatherZones.wet(target) ? 20 : 0));
            // A burning target is set on fire again for 2 seconds if the caster also owns
            // pyrokinesis.
            if (target.isOnFire() && MutationData.of(player).owns(Mutation.PYROKINESIS))
                target.igniteForSeconds(2);
        } if (gene == Mutation.PYROKINESIS) {
            // Targets in water or bubbles take the underwaterFireMultiplier.
            if (target.isInWaterOrBubble()) value *= CharacterConfig.d("elemental.underwaterFireMultiplier");
            // Thermal shock needs a chilled target, a caster who owns cryokinesis, an unscaled
            // amount of at least 5, and an expired lockout. It adds a flat bonus, sets a 40-tick
            // lockout and removes the chill mark, so each shock uses up the chill.
            if (chilled(target) && MutationData.of(player).owns(Mutation.CRYOKINESIS) &&
                    amount >= 5 && t >= target.getPersistentData().getLong("xgeneThermalAt")) {
                value += CharacterConfig.d("elemental.thermalShockBonus");
                target.getPersistentData().putLong("xgeneThermalAt", t + 40);
                target.getPersistentData().remove("xgeneChilled");
                ElementalNetwork.effect(player, Ability.FREEZE_SURFACE, target.position(),
                        Vec3.ZERO, 1, 16);
            } WeatherZones.dry(target);
            // Fire dries the target, ignites it only when it is out of water, and melts ice within
            // 2 blocks.
            if (!target.isInWaterOrBubble()) target.igniteForSeconds((int)CharacterConfig.d("elemental.burnSeconds"));
            ElementalIce.melt(player, target.position(), 2, level);
        } if (gene == Mutation.CRYOKINESIS) {
            // Cold always chills for chilledSeconds. The frozen damage multiplier applies only
            // while the caster's own cryokinesis form is on.
            chill(target, (int)(20 * CharacterConfig.d("elemental.chilledSeconds")), 0);
            if (MutationRuntime.of(player).toggled.contains(Mutation.CRYOKINESIS))
                value *= CharacterConfig.d("elemental.frozenDamageMultiplier");
        } boolean accepted = WeatherPowers.damage(player, target, type,
                (float)Math.min(1024, value)); if (accepted) ElementalNetwork.effect(player,
                gene == Mutation.ELECTROKINESIS ? Ability.STATIC_SENSE : gene ==
                Mutation.PYROKINESIS ? Ability.BURNING_TOUCH : Ability.FREEZE_SURFACE,
                target.getBoundingBox().getCenter(), Vec3.ZERO, .5, 8); return accepted;
    }

    /**
     * Chill is a game-time deadline in persistent data. A missing key reads as 0, so an entity
     * that was never chilled is not chilled.
     */
    static boolean chilled(LivingEntity entity) {
        return entity.level().getGameTime() < entity.getPersistentData()
                .getLong("xgeneChilled");
    }

    /**
     * A player with the cryokinesis form on cannot be chilled. Otherwise the deadline is
     * overwritten, not extended: chill for 40 ticks at time 1000 stores 1040 even if 1100 was
     * stored before.
     */
    static void chill(LivingEntity entity, int duration, int amplifier) {
        if (entity instanceof ServerPlayer player && MutationRuntime.of(player)
                .toggled.contains(Mutation.CRYOKINESIS))
            return;
        entity.getPersistentData().putLong("xgeneChilled", entity
                .level().getGameTime() + duration);
        WeatherPowers.cold(entity, duration, amplifier);
    }

    /**
     * Sends the zone's shape, age and remaining ticks to its owner. Nothing is sent once the owner
     * is gone. Ending paths set age to duration first, so the remaining count of 0 tells the
     * client the zone is over.
     */
    private static void sync(Zone zone) {
        ServerPlayer player = zone.owner.get(); if (player != null)
            ElementalNetwork.send(player, zone.id, zone.ability, zone.origin,
                    zone.direction, zone.radius, zone.age, Math.max(0,
                            zone.duration - zone.age), false);
    }

    /**
     * Strikes each target within radius of center once per zone. Targets whose hit was accepted
     * are pushed outward at 0.35 with an extra 0.15 upward.
     */
    private static void burst(Zone zone, ServerPlayer player, Vec3 center,
            double radius) { for (LivingEntity entity : WeatherPowers
                .targets(player, center, radius)) if (zone.hit.add(entity.getUUID()) &&
                    hit(player, entity, zone.ability, zone.level,
                            ElementalSettings.damage(zone.ability, zone.level)))
                WeatherPowers.motion(entity, entity.position().subtract(center)
                        .normalize().scale(.35).add(0, .15, 0)); }

    /**
     * Applies one tick of a zone's behaviour. tick increments zone.age before calling this, so the
     * first call sees age 1. Setting zone.age to duration here ends the zone on the next level
     * tick.
     */
    private static void zoneTick(Zone zone, ServerPlayer player) {
        Ability ability = zone.ability; int age = zone.age;
        double radius = zone.radius;
        switch (ability) {
            case ICE_SPIKE ->
            {
                // The spike strikes once, at age 6, and only if the target is still within about
                // 1.41 blocks (squared distance 2) of the cast point. It then launches the target
                // upward.
                if (age == 6 && (zone.target == null ? null : zone.world.getEntity(zone.target))
                        instanceof LivingEntity target && target.distanceToSqr(zone.origin) <= 2 &&
                        zone.hit.add(target.getUUID())) {
                    hit(player, target, ability, zone.level,
                            ElementalSettings.damage(ability, zone.level));
                    WeatherPowers.motion(target, new Vec3(0, .5, 0));
                }
            }
            case FLASH_FREEZE ->
            {
                // Ice prison ends early if the target is gone or no longer eligible. Withers,
                // ender dragons, wardens and players are held for half the duration, at least 5
                // ticks, so 40 becomes 20 and 6 becomes 5.
                if (!((zone.target == null ? null : zone.world.getEntity(zone.target))
                        instanceof LivingEntity target) ||
                        !MutationEffects.eligible(player, target)) { zone.age = zone.duration; break; }
                int duration = zone.duration;
                if (target.getType() == EntityType.WITHER || target.getType() ==
                        EntityType.ENDER_DRAGON || target.getType() == EntityType.WARDEN ||
                        target instanceof ServerPlayer)
                    duration = Math.max(5, duration / 2);
                if (age >= duration) { zone.age = zone.duration; break; }
                if (zone.hit.add(target.getUUID())) hit(player, target, ability, zone.level,
                        ElementalSettings.damage(ability, zone.level));
                // The anchor is recorded on the first held tick. While the target is within 3
                // blocks of it, horizontal and upward motion are removed and it is put back, with
                // players moved through their connection. A target that gets further than 3 blocks
                // away is no longer pulled back but is still chilled.
                Vec3 anchor = zone.roots.computeIfAbsent(target.getUUID(), ignored -> target.position());
                if (target.distanceToSqr(anchor) < 9) {
                    target.setDeltaMovement(0, Math.min(0, target.getDeltaMovement().y), 0);
                    if (target instanceof ServerPlayer mover) mover.connection.teleport(anchor.x,
                            mover.getY(), anchor.z, mover.getYRot(), mover.getXRot());
                    else target.setPos(anchor.x, target.getY(), anchor.z);
                } chill(target, 10, 4);
            }
            case THUNDER_STEP, PHOENIX_RUSH ->
            {
                // Dash range grows 3 percent per level above 1, up to level 5, and is spread
                // evenly over the duration. Range 10 at level 3 is 10.6, which over 10 ticks gives
                // 1.06 blocks per tick.
                double range = ElementalSettings.value(ability, "range") *
                        (1 + .03 * (Math.min(5, zone.level) - 1));
                double speed = range / Math.max(1, zone.duration);
                Vec3 step = zone.direction.scale(speed);
                // The dash ends when the next step would collide or the caster is further than the
                // range from the origin (squared range plus 1).
                if (!player.level().noCollision(player, player.getBoundingBox().move(step)) ||
                        player.distanceToSqr(zone.origin) > range * range + 1)
                    zone.age = zone.duration;
                else { player.setDeltaMovement(step); player.hurtMarked = true;
                    // The motion packet makes the caster's client apply the step at once.
                    // movementExcludedUntil is kept five ticks ahead for as long as the dash
                    // continues.
                    player.connection.send(new ClientboundSetEntityMotionPacket(player));
                    MutationRuntime.of(player).movementExcludedUntil =
                            MutationManager.now(player) + 5;
                    // Phoenix rush bursts around the caster on every tick, and zone.hit still
                    // limits each entity to one strike.
                    if (ability == Ability.PHOENIX_RUSH)
                        burst(zone, player, player.position(), radius); }
                ElementalNetwork.effect(player, ability, player.position(),
                        player.position().subtract(step.scale(2)), .8, 8);
            }
            // Frost slide gives Speed II while the caster is on the ground and not sneaking, with
            // a trail every third tick.
            case FROST_SLIDE -> { if (player.onGround() && !player.isShiftKeyDown()) {
                MutationEffects.effect(player, MobEffects.MOVEMENT_SPEED, 10, 1);
                if (age % 3 == 0) ElementalNetwork.effect(player, ability,
                        player.position().add(0, .02, 0), player.getLookAngle(), .8, 15); } }
            // Flame wave strikes the cone in front of the caster once, at age 3.
            case FLAME_WAVE -> { if (age == 3) for (LivingEntity target :
                    MutationEffects.cone(player, ElementalSettings.value(ability,
                            "range"))) if (zone.hit.add(target.getUUID()))
                hit(player, target, ability, zone.level,
                        ElementalSettings.damage(ability, zone.level)); }
            case RING_OF_FIRE, FROST_NOVA, DISCHARGE -> {
                // The ring grows linearly and reaches full radius three ticks before the zone
                // ends. Radius 6 with duration 13 gives 3 at age 5.
                double current = radius * Math.min(1, (double)age /
                        Math.max(1, zone.duration - 3));
                burst(zone, player, zone.origin, current);
            } case FLAME_BURST -> { if (age == 20) burst(zone, player,
                    zone.origin, radius); }
            // From age 4 to 40, every fourth tick places a spike further along the flattened
            // direction. It moves from the origin at age 4 to full range at age 40, so range 18 at
            // age 22 gives 9 blocks.
            case GLACIER_ERUPTION -> {
                if (age >= 4 && age <= 40 && age % 4 == 0) {
                    double along = ElementalSettings.value(ability,
                            "range") * (age - 4) / 36;
                    Vec3 ray = new Vec3(zone.direction.x, 0, zone.direction.z).normalize();
                    Vec3 spike = zone.origin.add(ray.scale(along));
                    // A spike appears only where ground passes with four blocks of clearance.
                    // Targets within max(2, radius) of it are struck once and lifted.
                    if (ground(zone.world, spike, 4)) {
                        ElementalNetwork.effect(player, Ability.ICE_SPIKE, spike,
                                ray, 1.5 + age / 40.0, 42);
                        for (LivingEntity target : WeatherPowers
                                .targets(player, spike, Math.max(2, radius)))
                            if (zone.hit.add(target.getUUID())) {
                                hit(player, target, ability, zone.level,
                                        ElementalSettings.damage(ability, zone.level));
                                WeatherPowers.motion(target, new Vec3(0, .45, 0));
                            }
                    }
                }
            } case THUNDERSTRIKE -> { if (age == 15) {
                // Thunderstrike fires once, at age 15. It draws a bolt from 12 blocks above the
                // origin and bursts at the origin.
                Vec3 sky = zone.origin.add(0, 12, 0);
                ElementalNetwork.effect(player, Ability.ARC_LASH, sky,
                        zone.origin, 1, 14); burst(zone, player,
                        zone.origin, radius);
                MutationEffects.sound(player, net.minecraft.sounds
                        .SoundEvents.LIGHTNING_BOLT_THUNDER, .9f);
            } } case FLAME_PILLAR -> { if (age == 7) {
                // Flame pillar melts ice and bursts once, at age 7.
                ElementalIce.melt(player, zone.origin, radius, zone.level);
                burst(zone, player, zone.origin, radius);
            } } case STATIC_FIELD, FIRE_CURTAIN, CRYO_BLIZZARD,
                    SUMMON_SNOWFALL -> {
                // Lasting fields act every 10 ticks on targets within max(radius, 3) of the
                // origin.
                if (age % 10 == 0) for (LivingEntity target :
                        WeatherPowers.targets(player, zone.origin,
                                Math.max(radius, 3))) {
                    boolean inside = true; if (ability == Ability.FIRE_CURTAIN) {
                        Vec3 relative = target.position().subtract(zone.origin);
                        // Fire curtain is a thin wall across the cast direction. A target counts
                        // only within radius sideways, less than 0.8 blocks along the direction,
                        // and from 1 block below to 3 above the origin.
                        inside = Math.abs(relative.dot(new Vec3(zone.direction.z, 0,
                                -zone.direction.x).normalize())) <= radius &&
                                Math.abs(relative.dot(new Vec3(zone.direction.x, 0,
                                        zone.direction.z).normalize())) < .8 &&
                                relative.y >= -1 && relative.y <= 3;
                    } if (!inside) continue;
                    else if (ability == Ability.SUMMON_SNOWFALL) {
                        // Snowfall only chills targets with open sky above them and never does
                        // damage.
                        if (exposed(zone.world, target)) chill(target, 40, 0);
                        continue;
                    } else {
                        // Blizzard chill gets longer with zone age, so age 60 gives 70 ticks.
                        if (ability == Ability.CRYO_BLIZZARD) chill(
                                target, 40 + age / 2, 1); if (ability ==
                                Ability.STATIC_FIELD) MutationEffects.effect(
                                target, MobEffects.MOVEMENT_SLOWDOWN, 12, 1);
                    } int interval = ability == Ability.FIRE_CURTAIN ? 20 : 40;
                    if (age % interval == 0) {
                        int done = zone.pulses.getOrDefault(target.getUUID(), 0);
                        if (done < Math.max(1, zone.duration / interval)) {
                            zone.pulses.put(target.getUUID(), done + 1);
                            hit(player, target, ability, zone.level,
                                    ElementalSettings.damage(ability, zone.level));
                        }
                    }
                } if (ability == Ability.SUMMON_SNOWFALL && CharacterConfig.b(
                        "elemental.snowAccumulation") && age % 40 == 0) {
                    // Every 40 ticks one snow layer is tried on a 5 by 5 grid around the origin. x
                    // steps through -2 to 2 each time, and z advances every 200 ticks, so age 240
                    // gives offset (-1, -1). Each layer lasts for the zone's remaining time, at
                    // least 20 ticks.
                    BlockPos target = BlockPos.containing(zone.origin).offset(
                            age / 40 % 5 - 2, 0, age / 200 % 5 - 2);
                    if (zone.world.isEmptyBlock(target) && Blocks.SNOW
                            .defaultBlockState().canSurvive(zone.world, target))
                        ElementalIce.place(player, java.util.List.of(target),
                                Blocks.SNOW.defaultBlockState(), Math.max(20,
                                        zone.duration - age));
                }
            } default -> { }
        }
    }

    /**
     * True when a ray straight up 8 blocks from the eyes hits no colliding block. Fluids are
     * ignored.
     */
    private static boolean exposed(ServerLevel level, LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(0, 8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Runs after each level tick. It iterates copies of SHOTS and ZONES so entries can be removed
     * mid-loop, and handles only entries belonging to this level.
     */
    @SubscribeEvent public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (Shot shot : new ArrayList<>(SHOTS)) {
            if (shot.world != level) continue;
            ServerPlayer player = shot.owner.get();
            // A shot whose owner is no longer valid is dropped. A final message with lifetime 0
            // ends its client visual when the owner still exists.
            if (!valid(player, shot.gene, level)) {
                SHOTS.remove(shot);
                if (player != null) ElementalNetwork.send(player, shot.id, shot.ability,
                        shot.start, shot.pos, .3, 0, 0, false);
                continue;
            }
            // The last step is shortened so shot.pos does not pass the range.
            double step = Math.min(shot.speed, shot.range - shot.traveled);
            Vec3 next = shot.pos.add(shot.direction.scale(step));
            // Traces this tick's segment against any entity. The shield test only covers the
            // segment up to where that trace stopped, so a shield in front of the entity takes the
            // impact.
            MutationEffects.Trace trace = MutationEffects.trace(player, shot.pos,
                    next, target -> true, .25f);
            ShieldCombat.Contact shield = ShieldCombat.intercept(level, player,
                    shot.pos, trace.end(), .2f, true);
            // The shot ends on a strike, on a shield, or when the next full step would reach the
            // range.
            boolean end = trace.impacted() || shield != null ||
                    shot.traveled + shot.speed >= shot.range;
            if (shield != null) ShieldCombat.impact(shield);
            else if (trace.target() != null) {
                // The strike runs inside a capture budget equal to the ability's energy setting. A
                // lightning spear also pushes the target along the shot direction.
                EnergyPowers.captureBudgetRemaining(ElementalSettings.integer(
                        shot.ability, "energy"), () -> hit(player, trace.target(),
                                shot.ability, shot.level, ElementalSettings.damage(
                                        shot.ability, shot.level))); if (shot.ability ==
                        Ability.LIGHTNING_SPEAR) WeatherPowers.motion(trace.target(),
                        shot.direction.scale(.65));
            } shot.pos = next; shot.traveled += shot.speed;
            // Removes the shot, sends its end message, and plays an impact effect at the shield
            // point or at the trace end.
            if (end) { SHOTS.remove(shot); ElementalNetwork.send(player, shot.id,
                    shot.ability, shot.start, shot.pos, .3, 0, 0, false);
                ElementalNetwork.effect(player, shot.ability == Ability.FIREBOLT ?
                        Ability.BURNING_TOUCH : shot.ability == Ability.ICE_SHARD ?
                        Ability.FREEZE_SURFACE : Ability.DISCHARGE, shield == null ?
                        trace.end() : shield.point(), Vec3.ZERO, .6, 12); }
        }
        for (Zone zone : new ArrayList<>(ZONES)) {
            if (zone.world != level) continue;
            ServerPlayer player = zone.owner.get();
            // An expired zone or one with an invalid owner gets age set to duration so its last
            // sync reports 0 remaining, and is then removed.
            if (!valid(player, zone.gene, level) || zone.age >= zone.duration) {
                zone.age = zone.duration; sync(zone); ZONES.remove(zone); continue;
            } zone.age++;
            // The capture budget carries over from one tick to the next.
            zone.captureRemaining = EnergyPowers.captureBudgetRemaining(
                    zone.captureRemaining, () -> zoneTick(zone, player));
            // Zones resync every 10 ticks between their start and end messages.
            if (zone.age % 10 == 0) sync(zone);
        }
    }

    /**
     * The owner must exist, be connected, alive and not spectating, be in this level, be a mutant
     * and own the gene. A dimension change therefore ends the owner's shots and zones in the old
     * level.
     */
    private static boolean valid(ServerPlayer player, Mutation gene,
            ServerLevel level) {
        return player != null && !player.hasDisconnected() && player.isAlive() &&
                !player.isSpectator() && player.serverLevel() == level && MutationData
                .of(player).mutant() && MutationData.of(player).owns(gene);
    }

    /**
     * Takes a fast path when the player has no session, no elemental toggle and no flamethrower
     * hold: it only runs static sense every 40 ticks.
     */
    @SubscribeEvent public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        if (SESSIONS.get(player) == null && runtime.toggled.stream().noneMatch(
                ElementalSettings::elemental) && runtime.held != Ability.FLAMETHROWER) {
            if (player.tickCount % 40 == 0) staticSense(player);
            return;
        }
        Session session = session(player);
        long now = MutationManager.now(player);
        // Iterates a copy because deactivate removes entries from forms.
        for (Mutation gene : EnumSet.copyOf(session.forms))
            if (!runtime.toggled.contains(gene)) deactivate(player, gene);
        // Death, spectating, losing mutant status or changing dimension clears everything.
        if (!player.isAlive() || player.isSpectator() || !data.mutant() ||
                !session.dimension.equals(player.level().dimension())) {
            clear(player); return;
        }
        // Forms are dropped when the gene is no longer owned, the toggle is no longer available,
        // or energy is exactly 0.
        for (Mutation gene : new Mutation[] {Mutation.ELECTROKINESIS,
                Mutation.PYROKINESIS, Mutation.CRYOKINESIS})
            if (runtime.toggled.contains(gene) && (!data.owns(gene) ||
                    !gene.toggle().available(data, gene) || data.energy() == 0))
                deactivate(player, gene);
        // Counts the barrier down, syncs when it reaches zero, and cuts it to zero if
        // electrokinesis is lost or energy runs out. The visual every 8 ticks carries the
        // remaining ticks.
        if (session.barrier > 0) {
            session.barrier--;
            if (!data.owns(Mutation.ELECTROKINESIS) || data.energy() == 0) session.barrier = 0;
            if (session.barrier == 0) MutationNetwork.sync(player);
            if (player.tickCount % 8 == 0 || session.barrier == 0) ElementalNetwork.send(player, formId(player,
                    Ability.ELECTRO_BARRIER), Ability.ELECTRO_BARRIER, player.position(),
                    Vec3.ZERO, 1.6, 0, session.barrier, true);
        }
        if (now >= session.nextPayment) {
            // Upkeep for the barrier, every elemental toggle and a held flamethrower, paid once a second.
            int upkeep = session.barrier > 0 ? (int)Math.ceil(ElementalSettings.value(
                    Ability.ELECTRO_BARRIER, "upkeep")) : 0;
            for (Mutation gene : runtime.toggled) if (ElementalSettings.elemental(gene))
                upkeep += (int)Math.ceil(ElementalSettings.value(gene.toggle(), "upkeep"));
            if (runtime.held == Ability.FLAMETHROWER)
                upkeep += (int)Math.ceil(ElementalSettings.value(Ability.FLAMETHROWER, "upkeep"));
            // If the total cannot be paid, everything ends, not just the costliest part. Barrier
            // 2, one form 3 and a flamethrower 4 total 9, so 8 energy runs clear.
            if (data.energy() < upkeep) {
                clear(player);
                notice(player, "Elemental powers ended: mutation energy depleted."); return;
            }
            if (upkeep > 0) { MutationManager.spend(data, now, upkeep, true);
                MutationNetwork.sync(player); }
            // The next payment is due 20 ticks after this one.
            session.nextPayment = now + 20;
        }
        if (runtime.held == Ability.FLAMETHROWER) {
            // The flamethrower runs until heldUntil passes; each repeated press refreshes it in
            // input. Every 10 ticks it damages the cone, and a shield between the eyes and a
            // target's centre takes that target's hit.
            if (now < runtime.heldUntil && data.owns(Mutation.PYROKINESIS)) {
                if (player.tickCount % 10 == 0) for (LivingEntity target : MutationEffects.cone(
                        player, ElementalSettings.value(Ability.FLAMETHROWER, "range"))) {
                    ShieldCombat.Contact contact = ShieldCombat.intercept(player.serverLevel(),
                            player, player.getEyePosition(), target.getBoundingBox().getCenter(),
                            .1f, true);
                    if (contact != null) ShieldCombat.impact(contact);
                    else hit(player, target, Ability.FLAMETHROWER, data.level(Mutation.PYROKINESIS),
                            ElementalSettings.damage(Ability.FLAMETHROWER,
                                    data.level(Mutation.PYROKINESIS)));
                }
                // Every 3 ticks a beam visual is sent, clipped at shields, with a 5-tick lifetime.
                if (player.tickCount % 3 == 0) {
                    MutationEffects.Trace aim = MutationEffects.aim(player,
                            ElementalSettings.value(Ability.FLAMETHROWER, "range"), .2f);
                    MutationEffects.Trace beam = ShieldCombat.clipBeam(player.serverLevel(),
                            player, player.getEyePosition(), aim, .2f);
                    ElementalNetwork.send(player, formId(player, Ability.FLAMETHROWER),
                            Ability.FLAMETHROWER, player.getEyePosition(), beam.end(), 2, 0, 5,
                            false);
                }
            } else runtime.stopHolding();
        }
        for (Mutation gene : runtime.toggled) {
            if (!ElementalSettings.elemental(gene)) continue;
            // Sends the form visual every 6 ticks with a 9-tick lifetime. Buffs are renewed every
            // tick.
            if (player.tickCount % 6 == 0) ElementalNetwork.send(player, formId(player,
                    gene.toggle()), gene.toggle(), player.position(), Vec3.ZERO, .8, 0, 9, true);
            // Amplifier 1 is Speed II.
            if (gene == Mutation.ELECTROKINESIS) buff(player, session, MobEffects.MOVEMENT_SPEED, 1);
            if (gene == Mutation.PYROKINESIS) {
                buff(player, session, MobEffects.DAMAGE_BOOST, 0);
                buff(player, session, MobEffects.FIRE_RESISTANCE, 0);
            }
            if (gene == Mutation.CRYOKINESIS) {
                buff(player, session, MobEffects.DAMAGE_RESISTANCE, 0);
                // The cryokinesis form resets freeze ticks every tick. The knockback modifier is
                // added only when absent, looked up by its fixed id.
                player.setTicksFrozen(0);
                if (player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getModifier(
                        FROZEN_KNOCKBACK) == null)
                    player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).addTransientModifier(
                            new AttributeModifier(FROZEN_KNOCKBACK, .4,
                                    AttributeModifier.Operation.ADD_VALUE));
            }
        }
        if (player.tickCount % 40 == 0) staticSense(player);
    }

    // Negative ids keep per-player form effects apart from zone and shot ids.
    private static int formId(ServerPlayer player, Ability ability) {
        // floorMod keeps the value in 0 to 2147483645, so ids run from -1 to -2147483646. Player
        // id 5 with ordinal 3 gives -1284.
        return -1 - Math.floorMod(player.getId() * 256 + ability.ordinal(), 2147483646);
    }

    /**
     * Applies a 30-tick ambient effect with no particles and no icon. playerTick renews it every
     * tick while the form lasts.
     */
    private static void buff(ServerPlayer player, Session session,
            Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        // Leave stronger or longer effects that did not come from this session alone.
        if (current != null && current != session.buffs.get(effect) &&
                (current.getAmplifier() > amplifier || current.getDuration() > 30)) return;
        player.addEffect(new MobEffectInstance(effect, 30, amplifier, true, false, false));
        // Stores the instance the player actually holds after addEffect. The identity checks here,
        // in deactivate and in clear compare against it.
        session.buffs.put(effect, player.getEffect(effect));
    }

    /**
     * For electrokinesis owners, marks lightning bolts and mutant players in line of sight within
     * radius (capped at 12), up to 8 markers. It then marks powered blocks until 16 markers have
     * been sent in total.
     */
    private static void staticSense(ServerPlayer player) {
        MutationData data = MutationData.of(player);
        if (!data.mutant() || !data.owns(Mutation.ELECTROKINESIS)) return;
        int radius = Math.min(12, (int)ElementalSettings.value(Ability.STATIC_SENSE, "radius"));
        int sensed = 0;
        for (Entity entity : player.serverLevel().getEntities(player,
                player.getBoundingBox().inflate(radius), e -> e instanceof LightningBolt ||
                        e instanceof ServerPlayer other && MutationData.of(other).mutant()))
            if (sensed < 8 && player.hasLineOfSight(entity)) {
                ElementalNetwork.sense(player, entity.getBoundingBox().getCenter()); sensed++;
            }
        // Scans y -3 and 3 when layer is 0, otherwise one layer at y -3 + layer.
        int layer = player.tickCount / 40 % 6;
        BlockPos origin = player.blockPosition();
        for (int x = -radius; x <= radius && sensed < 16; x++)
            for (int z = -radius; z <= radius && sensed < 16; z++)
                for (int y = -3 + layer; y <= 3; y += 6) {
                    BlockPos pos = origin.offset(x, y, z);
                    // Skips unloaded chunks and blocks outside the sphere of the radius.
                    if (!player.serverLevel().hasChunkAt(pos) ||
                            origin.distSqr(pos) > radius * radius) continue;
                    BlockState state = player.level().getBlockState(pos);
                    boolean powered = player.level().hasNeighborSignal(pos) ||
                            state.isSignalSource() && state.getDirectSignal(player.level(),
                                    pos, Direction.UP) > 0;
                    // A powered block is marked only when the first colliding block on the ray
                    // from the eyes is that block.
                    if (powered && player.level().clip(new ClipContext(player.getEyePosition(),
                            Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, player)).getBlockPos().equals(pos)) {
                        ElementalNetwork.sense(player, Vec3.atCenterOf(pos)); sensed++;
                    }
                }
    }

    /**
     * Removes the gene from the runtime toggles and the session forms. If it was in neither, it
     * returns with no side effects, so the repeated calls from clear and playerTick do nothing
     * extra.
     */
    static void deactivate(ServerPlayer player, Mutation gene) {
        boolean toggled = MutationRuntime.of(player).toggled.remove(gene);
        Session session = SESSIONS.get(player);
        boolean formed = session != null && session.forms.remove(gene);
        if (!toggled && !formed) return;
        // Switching a form off is what starts that toggle's cooldown, scaled by 20 to ticks.
        MutationData.of(player).cooldown(gene.toggle(), MutationManager.now(player) +
                20L * gene.toggle().cooldown(MutationData.of(player).level(gene)));
        if (session != null) {
            for (Map.Entry<Holder<MobEffect>, MobEffectInstance> entry :
                    new HashMap<>(session.buffs).entrySet()) {
                Holder<MobEffect> effect = entry.getKey();
                // Each form owns certain buffs: pyrokinesis owns strength and fire resistance,
                // cryokinesis owns resistance, and any other gene owns speed.
                boolean owned = gene == Mutation.PYROKINESIS ? effect == MobEffects.DAMAGE_BOOST
                        || effect == MobEffects.FIRE_RESISTANCE : gene == Mutation.CRYOKINESIS
                        ? effect == MobEffects.DAMAGE_RESISTANCE : effect == MobEffects.MOVEMENT_SPEED;
                if (!owned) continue;
                // An effect that has since been replaced by another instance is left on the
                // player, but the session forgets its record either way.
                if (player.getEffect(effect) == entry.getValue()) player.removeEffect(effect);
                session.buffs.remove(effect);
            }
        }
        if (gene == Mutation.CRYOKINESIS)
            player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).removeModifier(FROZEN_KNOCKBACK);
        ElementalNetwork.send(player, formId(player, gene.toggle()), gene.toggle(),
                player.position(), Vec3.ZERO, 1, 0, 0, true);
        notice(player, gene.toggle().title + " off.");
    }

    /**
     * Ends every form and the flamethrower hold, removes leftover session buffs and the knockback
     * modifier, ends the barrier visual, and ends this player's zones and shots in every level
     * with end messages.
     */
    public static void clear(ServerPlayer player) {
        MutationRuntime runtime = MutationRuntime.of(player);
        for (Mutation gene : new Mutation[] {Mutation.PYROKINESIS,
                Mutation.CRYOKINESIS, Mutation.ELECTROKINESIS})
            deactivate(player, gene);
        if (runtime.held == Ability.FLAMETHROWER) runtime.stopHolding();
        // Removing the session also ends the barrier, which lives only there.
        Session session = SESSIONS.remove(player);
        if (session != null) for (Map.Entry<Holder<MobEffect>, MobEffectInstance> entry :
                session.buffs.entrySet())
            if (player.getEffect(entry.getKey()) == entry.getValue())
                player.removeEffect(entry.getKey());
        player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).removeModifier(FROZEN_KNOCKBACK);
        ElementalNetwork.send(player, formId(player, Ability.ELECTRO_BARRIER),
                Ability.ELECTRO_BARRIER, player.position(), Vec3.ZERO, 1, 0, 0, true);
        for (Zone zone : new ArrayList<>(ZONES)) if (zone.owner.get() == player) {
            zone.age = zone.duration; sync(zone); ZONES.remove(zone);
        }
        SHOTS.removeIf(shot -> {
            if (shot.owner.get() != player) return false;
            ElementalNetwork.send(player, shot.id, shot.ability, shot.start, shot.pos,
                    .3, 0, 0, false);
            return true;
        });
    }

    /**
     * LOW priority runs after normal-priority listeners, so it scales the amount they leave. The
     * barrier halves projectile damage.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            if (session != null && session.barrier > 0 &&
                    event.getSource().is(DamageTypeTags.IS_PROJECTILE))
                event.setAmount(event.getAmount() * .5f);
            // The electrokinesis form takes lightning and weather-lightning damage reduced by the
            // electricalResistance fraction, so 0.6 leaves 40 percent.
            if (MutationRuntime.of(player).toggled.contains(Mutation.ELECTROKINESIS) &&
                    (event.getSource().is(DamageTypes.LIGHTNING_BOLT) || event.getSource().is(
                            ResourceKey.create(Registries.DAMAGE_TYPE,
                                    ResourceLocation.fromNamespaceAndPath("xgene", "weather_lightning")))))
                event.setAmount(event.getAmount() * (float)(1 -
                        CharacterConfig.d("elemental.electricalResistance")));
        }
        // Only a player's own direct melee hit on an eligible target qualifies. Each active form
        // adds flat damage at that gene's level, and both can apply to the same hit.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker &&
                event.getSource().getDirectEntity() == attacker &&
                event.getSource().is(DamageTypes.PLAYER_ATTACK) &&
                MutationEffects.eligible(attacker, event.getEntity())) {
            MutationRuntime runtime = MutationRuntime.of(attacker);
            if (runtime.toggled.contains(Mutation.ELECTROKINESIS)) {
                event.setAmount(event.getAmount() + (float)ElementalSettings.damage(
                        Ability.LIVING_CURRENT_TOGGLE,
                        MutationData.of(attacker).level(Mutation.ELECTROKINESIS)));
                ElementalNetwork.effect(attacker, Ability.DISCHARGE,
                        event.getEntity().position(), Vec3.ZERO, .6, 10);
            }
            if (runtime.toggled.contains(Mutation.PYROKINESIS)) {
                event.setAmount(event.getAmount() + (float)ElementalSettings.damage(
                        Ability.BURNING_AVATAR_TOGGLE,
                        MutationData.of(attacker).level(Mutation.PYROKINESIS)));
                // The burning avatar ignites targets only when they are out of water.
                if (!event.getEntity().isInWaterOrBubble())
                    event.getEntity().igniteForSeconds((int)CharacterConfig.d("elemental.burnSeconds"));
                ElementalNetwork.effect(attacker, Ability.BURNING_TOUCH,
                        event.getEntity().position(), Vec3.ZERO, .7, 12);
            }
        }
    }

    @SubscribeEvent public static void deflect(ProjectileImpactEvent event) {
        // Only arrows hitting a player are considered. Own, no-physics, piercing and spectral
        // arrows, and players without a running barrier, are ignored.
        if (!(event.getRayTraceResult() instanceof EntityHitResult result) ||
                !(result.getEntity() instanceof ServerPlayer player) ||
                !(event.getProjectile() instanceof AbstractArrow arrow)) return;
        Session session = SESSIONS.get(player);
        if (session == null || session.barrier <= 0 || arrow.getOwner() == player ||
                arrow.isNoPhysics() || arrow.getPierceLevel() > 0 ||
                arrow instanceof SpectralArrow) return;
        // An arrow is turned back at most once.
        if (arrow.getPersistentData().getBoolean("xgeneElectroDeflected")) return;
        arrow.getPersistentData().putBoolean("xgeneElectroDeflected", true);
        // The barrier player becomes the arrow's owner.
        arrow.setOwner(player);
        // Reverses the arrow at 70 percent speed, so a velocity of (0, 0, 2) becomes (0, 0, -1.4).
        // Cancelling the event stops the impact.
        arrow.setDeltaMovement(arrow.getDeltaMovement().scale(-.7));
        // Marks the arrow so its changed motion is sent to clients.
        arrow.hurtMarked = true;
        event.setCanceled(true);
        ElementalNetwork.effect(player, Ability.STATIC_SENSE,
                player.position().add(0, 1, 0), Vec3.ZERO, .8, 10);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    /**
     * Drops all state without end messages when the server stops.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) {
        SESSIONS.clear(); SHOTS.clear(); ZONES.clear();
    }

    /**
     * Every player-facing message in this class goes through MutationManager.hint.
     */
    private static void notice(ServerPlayer player, String message) {
        MutationManager.hint(player, message);
    }
}
