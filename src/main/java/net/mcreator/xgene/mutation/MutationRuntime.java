/*
 * Holds per-player state that lives only in memory: toggled mutations, the held ability and its
 * timers, and the game-time deadlines, targets, buffs and saved flight settings used by the power
 * classes. of creates one runtime per player on first request. discard first ends any hold and
 * clears each power system, then removes the entry. Fields are package-private and are read
 * directly, for example by MutationVisuals.tick.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Transient per-player mutation state, kept apart from the persistent {@link MutationData}.
 */
final class MutationRuntime {
    /**
     * Weak so the runtime does not keep its player alive; each use goes through owner.get() and is
     * skipped once the reference is cleared.
     */
    private final WeakReference<ServerPlayer> owner;
    /**
     * A WeakHashMap can drop an entry once its player key is unreachable elsewhere. That only
     * works because the value holds the player weakly.
     */
    private static final Map<ServerPlayer, MutationRuntime> PLAYERS = new WeakHashMap<>();

    final EnumSet<Mutation> toggled = EnumSet.noneOf(Mutation.class);
    Ability held;
    int heldSlot;
    long heldSince;
    long nextInput;
    /**
     * Starts at -1000, well before time zero, so a new runtime shows no recent activity.
     */
    long lastActivity = -1000;

    /**
     * Set by refreshHold to the game time the current hold lasts until.
     */
    long heldUntil;
    long nextBeam;
    boolean opticBraking;
    boolean opticLifting;
    long nextOpticSurge;

    long fireSuppressedUntil;
    long fireResistanceUntil;
    long healAt;
    Mutation healingGene;
    /**
     * Starts at -1000, like lastActivity, so no regeneration damage appears recent.
     */
    long lastRegenerationDamage = -1000;
    long regenerationXpAt;
    MobEffectInstance invisibility;
    long diamondStrikeUntil;
    long braceUntil;
    float diamondCharge;

    int frenzyStrike;
    ResourceKey<Level> returnDimension;
    Vec3 returnPoint;
    long returnUntil;
    long rapidUntil;
    Vec3 lastPosition;
    double distance;
    double agilityDistance;
    long movementExcludedUntil;
    Ability movementAbility;
    Vec3 movementStart;
    long movementDeadline;
    LivingEntity frenzyTarget;
    long frenzyNext;
    int frenzyRemaining;
    boolean frenzyAwarded;
    long lungeUntil;
    Mutation lungeGene;
    Mutation frenzyGene;
    long slamUntil;
    double slamPeak;

    long sparkingBoomAt;
    long solarNovaAt;
    long solarGlowUntil;
    final Map<UUID, CelestialPowers.BlindHits> fireworkHits = new HashMap<>();
    final Map<Holder<MobEffect>, MobEffectInstance> celestialBuffs = new HashMap<>();
    final EnumMap<Ability, Long> psychicSustained = new EnumMap<>(Ability.class);
    PsychicPowers.MindSense mindSense;
    final Map<Holder<MobEffect>, TieredPowers.Buff> tierBuffs = new HashMap<>();
    boolean sonicField;
    double slowedUseProgress;

    LivingEntity gripTarget;
    double gripDistance;
    long gripSince;
    long nextGripPayment;
    LivingEntity crushTarget;
    long crushEnds;
    long nextCrush;

    boolean previousMayFly;
    boolean previousFlying;
    float previousFlySpeed;
    float psychicFlySpeed;

    boolean solarFlight;
    boolean solarPreviousMayFly;
    boolean solarPreviousFlying;
    float solarPreviousFlySpeed;

    private MutationRuntime(ServerPlayer player) {
        this.owner = new WeakReference<>(player);
    }

    static MutationRuntime of(ServerPlayer player) {
        // Creates the runtime on first request, so callers never receive null.
        return PLAYERS.computeIfAbsent(player, MutationRuntime::new);
    }

    static void discard(ServerPlayer player) {
        // Uses get rather than of, so discarding a player with no runtime creates nothing.
        MutationRuntime runtime = PLAYERS.get(player);
        if (runtime != null) {
            // Runs before the power systems are cleared and before removal, because it reads held
            // and passes this runtime on for grip release.
            runtime.stopHolding();
            PsychicPowers.stopAll(player, runtime);
            SolarFlight.stop(player, runtime);
            EnergyPowers.clear(player);
            ElementalPowers.clear(player);
            WeatherPowers.clear(player);
            SpeedPowers.clear(player);
            MagneticPowers.clear(player);
            MutationFlight.clear(player);
            PhasingPowers.clear(player);
            TieredPowers.clear(player, runtime);
            // Removed last; a later of call builds a fresh, empty runtime.
            PLAYERS.remove(player);
        }
    }

    void stopHolding() {
        // Keeps the previous ability, because the release callbacks below run after held is
        // cleared and still need it.
        Ability previous = held;
        if (held == Ability.ENERGY_DRAIN && owner.get() != null)
            MutationData.of(owner.get()).cooldown(held, MutationManager.now(owner.get()) + 400);
        if (held == Ability.GRIP && owner.get() != null) PsychicPowers.releaseGrip(owner.get(), this);
        held = null;
        resetOpticRecoil();
        // Called even when nothing was held, in which case the ability passed is null.
        if (owner.get() != null) MagneticBiology.released(owner.get(), previous);
        if (MagneticSettings.handles(previous) && owner.get() != null) MagneticPowers.released(owner.get(), previous);
        if (EnergyPowers.handles(previous) && owner.get() != null) EnergyPowers.released(owner.get(), previous);
    }

    void refreshHold(long now) {
        // A charged hold expires 12 ticks after its last refresh; other holds expire after 30.
        heldUntil = now + (held == Ability.CHARGED ? 12 : 30);
    }

    void resetOpticRecoil() {
        opticBraking = false;
        opticLifting = false;
    }
}
