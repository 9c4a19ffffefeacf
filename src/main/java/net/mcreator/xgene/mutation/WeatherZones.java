/*
 * Tracks timed weather zones that players cast, each tied to its caster, one dimension and one
 * Ability, and drives them from the server tick. create registers a zone in ZONES and in its
 * owner's OWNED set. Every server tick, advance moves each zone, finds the living entities inside
 * it and applies wetting, pushes, chill and damage. A zone is removed once it expires, its caster
 * leaves or loses the mutation, or its target is lost. WET holds time-limited wet stamps that
 * wet() checks alongside real water. Fog zones also make mobs drop targets they cannot see through
 * the fog.
 */
package net.mcreator.xgene.mutation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class WeatherZones {
    public enum Kind { RAIN, FOG, HAIL, TORNADO, THUNDERHEAD, BLIZZARD, HURRICANE, TEMPEST, PRESSURE, FLOOD, THERMAL_HEAT, THERMAL_COLD, DASH }
    private record WetStamp(ResourceKey<Level> dimension, long until) {}
    private static final Map<Entity, WetStamp> WET = new WeakHashMap<>();
    /**
     * Keyed by Zone.id; insertion order keeps the tick loop running zones in creation order.
     */
    private static final Map<Integer, Zone> ZONES = new LinkedHashMap<>();
    /**
     * Weakly keyed by player; an entry exists only while the player owns at least one zone, which
     * maintained relies on.
     */
    private static final Map<ServerPlayer, Set<Zone>> OWNED = new WeakHashMap<>();
    private static int nextId;

    private WeatherZones() {}

    static boolean canCreate(ServerPlayer player) {
        // Both limits must hold: fewer zones in the caster's dimension than
        // weather.maxZonesPerDimension, and fewer zones owned by this caster than
        // weather.maxZonesPerCaster.
        return ZONES.values().stream().filter(zone -> zone.level == player.serverLevel()).count() < CharacterConfig.i("weather.maxZonesPerDimension") && OWNED.getOrDefault(player, Set.of()).size() < CharacterConfig.i("weather.maxZonesPerCaster");
    }

    static Zone create(ServerPlayer player, Kind kind, Ability ability, Vec3 origin, Vec3 direction, UUID target) {
        if (!canCreate(player)) return null;
        Zone zone = new Zone(player, kind, ability, origin, direction, target);
        ZONES.put(zone.id, zone);
        OWNED.computeIfAbsent(player, key -> new HashSet<>()).add(zone);
        WeatherNetwork.zone(zone, zone.duration);
        return zone;
    }

    static boolean maintained(ServerPlayer player) { return OWNED.containsKey(player); }

    /**
     * Returns early for a zone that is already gone, so repeat calls do nothing. An emptied owner
     * set is dropped so maintained turns false, and the zone is re-sent with 0 ticks left.
     */
    static void remove(Zone zone) {
        if (ZONES.remove(zone.id) == null) return;
        Set<Zone> owned = OWNED.get(zone.owner.get());
        if (owned != null) {
            owned.remove(zone);
            if (owned.isEmpty()) OWNED.remove(zone.owner.get());
        }
        WeatherNetwork.zone(zone, 0);
    }

    /**
     * Copies the set first because remove edits it during the loop.
     */
    static void clear(ServerPlayer player) { new ArrayList<>(OWNED.getOrDefault(player, Set.of())).forEach(WeatherZones::remove); }

    static int clearWeaker(ServerPlayer caster, Vec3 position, double strength, int casterMastery) {
        int cleared = 0;
        for (Zone zone : new ArrayList<>(ZONES.values())) {
            // A zone is reached when its center is within strength plus its radius of the
            // position. It is skipped if it is in another dimension or cast at higher mastery than
            // casterMastery. A TEMPEST zone can only be cleared by an OMEGA-class caster.
            if (zone.level != caster.serverLevel() || zone.center.distanceToSqr(position) > Math.pow(strength + zone.radius, 2) || zone.mastery > casterMastery || zone.kind == Kind.TEMPEST && MutationData.of(caster).classification(Mutation.WEATHER_MANIPULATION) != MutationClassification.OMEGA) continue;
            remove(zone);
            cleared++;
        }
        return cleared;
    }

    public static boolean wet(Entity entity) {
        if (entity.isInWaterRainOrBubble()) return true;
        WetStamp stamp = WET.get(entity);
        // A stamp counts only in the dimension where it was set and until its game-time deadline.
        return stamp != null && stamp.dimension.equals(entity.level().dimension()) && entity.level().getGameTime() < stamp.until;
    }
    /**
     * Entities still standing in water or rain keep their stamp.
     */
    static void dry(Entity entity) { if (!entity.isInWaterRainOrBubble()) WET.remove(entity); }

    static void markWet(Entity entity, int ticks) {
        WetStamp previous = WET.get(entity);
        long until = entity.level().getGameTime() + Math.max(0, ticks);
        // Repeat wetting in the same dimension can only push the deadline later. A stamp from
        // another dimension is simply replaced.
        if (previous != null && previous.dimension.equals(entity.level().dimension())) until = Math.max(until, previous.until);
        WET.put(entity, new WetStamp(entity.level().dimension(), until));
        entity.clearFire();
    }

    static boolean exposed(Entity entity) {
        // Checks sky access at the block holding the entity's eyes, so a roof above the head
        // counts as cover.
        return entity.level().canSeeSky(BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ()));
    }

    private static boolean inside(Zone zone, Vec3 position) {
        double dx = position.x - zone.center.x, dz = position.z - zone.center.z;
        // Zones are vertical cylinders: horizontal radius `radius`, half-height the larger of 6
        // and radius. With radius 4, a point 5 blocks above the center is still inside.
        return dx * dx + dz * dz <= zone.radius * zone.radius && Math.abs(position.y - zone.center.y) <= Math.max(6.0, zone.radius);
    }

    static boolean obscured(LivingEntity viewer, LivingEntity target) {
        // Within 3 blocks (squared distance 9) fog never hides a target. Beyond that, fog hides it
        // if either the viewer or the target stands in a fog zone of the same level.
        if (viewer.distanceToSqr(target) <= 9.0) return false;
        return ZONES.values().stream().anyMatch(zone -> zone.kind == Kind.FOG && zone.level == viewer.level() && (inside(zone, viewer.position()) || inside(zone, target.position())));
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        // Server side only. Cancels a mob picking a new target through fog by replacing the
        // pending target with null.
        if (!event.getEntity().level().isClientSide() && event.getNewAboutToBeSetTarget() != null && obscured(event.getEntity(), event.getNewAboutToBeSetTarget())) event.setNewAboutToBeSetTarget(null);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Iterates a copy because advance may remove zones.
        for (Zone zone : new ArrayList<>(ZONES.values())) advance(zone, zone.level.getGameTime());
        // Drops stamps for removed entities and for stamps whose deadline has passed in the
        // entity's current level.
        WET.entrySet().removeIf(entry -> entry.getKey().isRemoved() || entry.getKey().level().getGameTime() >= entry.getValue().until);
    }

    /**
     * Resets all shared state so ids restart at 1 on the next server start.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ZONES.clear(); OWNED.clear(); WET.clear(); nextId = 0; }

    static void advance(Zone zone, long now) {
        ServerPlayer owner = zone.owner.get();
        // Any loss of a usable caster, a dimension change or reaching ends removes the zone at
        // once, on every tick.
        if (owner == null || !owner.isAlive() || owner.hasDisconnected() || owner.isSpectator() || owner.serverLevel() != zone.level || now >= zone.ends) { remove(zone); return; }
        MutationData data = MutationData.of(owner);
        if (!data.mutant() || !data.owns(Mutation.WEATHER_MANIPULATION) || data.energy() == 0 || !zone.ability.available(data, Mutation.WEATHER_MANIPULATION)) { remove(zone); return; }
        // All other work runs only every 5 ticks, counted from the zone's birth tick.
        if ((now - zone.born) % 5 != 0) return;

        if (zone.kind == Kind.HURRICANE || zone.kind == Kind.DASH) zone.center = owner.position();
        else if (zone.kind == Kind.PRESSURE) {
            // A PRESSURE zone follows its locked target. It ends when that target is missing, not
            // eligible, out of the ability's range from the caster, or out of the caster's line of
            // sight.
            if (!(zone.level.getEntity(zone.target) instanceof LivingEntity lock) || !MutationEffects.eligible(owner, lock) || owner.distanceToSqr(lock) > Math.pow(WeatherSettings.range(zone.ability), 2) || !owner.hasLineOfSight(lock)) { remove(zone); return; }
            zone.center = lock.position();
        } else if (zone.kind == Kind.TORNADO || zone.kind == Kind.FLOOD) {
            // Drift per 5-tick step: FLOOD 1.25 blocks, TORNADO 0.55.
            Vec3 next = zone.center.add(zone.direction.scale(zone.kind == Kind.FLOOD ? 1.25 : 0.55));
            // The zone moves only if a ray half a block up hits no collider, the new center stays
            // within range of the cast origin, and its chunk is loaded. Otherwise direction is
            // zeroed, so the zone stays put for the rest of its life.
            if (zone.level.clip(new ClipContext(zone.center.add(0, .5, 0), next.add(0, .5, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).getType() == HitResult.Type.MISS && next.distanceToSqr(zone.origin) <= Math.pow(WeatherSettings.range(zone.ability), 2) && zone.level.hasChunkAt(BlockPos.containing(next))) zone.center = next;
            else zone.direction = Vec3.ZERO;
        }

        // DASH samples damage on every 5-tick step; other kinds sample every 20 ticks.
        boolean sample = zone.kind == Kind.DASH || now >= zone.nextSample;
        if (sample) zone.nextSample = now + 20;
        // The box matches inside()'s extents and serves as a coarse prefilter before the exact
        // cylinder test.
        AABB box = new AABB(zone.center, zone.center).inflate(zone.radius, Math.max(6.0, zone.radius), zone.radius);
        List<LivingEntity> found = zone.level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && !entity.isSpectator() && inside(zone, entity.position()));
        found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(zone.center)));
        int maxTargets = CharacterConfig.i("weather.maxTargetsPerZone");
        // Nearest entities first, so the weather.maxTargetsPerZone cap keeps the closest ones.
        List<LivingEntity> targets = found.subList(0, Math.min(maxTargets, found.size()));
        // The pass runs through EnergyPowers.captureBudgetRemaining, and the value it returns
        // replaces the zone's stored budget.
        zone.captureRemaining = EnergyPowers.captureBudgetRemaining(zone.captureRemaining, () -> {
            for (LivingEntity candidate : targets) {
                boolean open = exposed(candidate);
                // Wetting and fog retargeting happen before the eligibility check below, so they
                // reach every entity found. RAIN, THUNDERHEAD and TEMPEST wet only entities under
                // open sky; FLOOD wets regardless.
                if ((zone.kind == Kind.RAIN || zone.kind == Kind.THUNDERHEAD || zone.kind == Kind.TEMPEST) && open) markWet(candidate, (int) (20 * CharacterConfig.d("weather.wetLingerSeconds")));
                if (zone.kind == Kind.FLOOD) markWet(candidate, (int) (20 * CharacterConfig.d("weather.floodWetSeconds")));
                if (zone.kind == Kind.FOG && candidate instanceof Mob mob && mob.getTarget() != null && obscured(mob, mob.getTarget())) mob.setTarget(null);
                // Skips ineligible entities and anything but the locked target of a PRESSURE zone.
                // HAIL, THUNDERHEAD, BLIZZARD and TEMPEST affect only entities under open sky.
                if (!MutationEffects.eligible(owner, candidate) || zone.kind == Kind.PRESSURE && !candidate.getUUID().equals(zone.target) || (zone.kind == Kind.HAIL || zone.kind == Kind.THUNDERHEAD || zone.kind == Kind.BLIZZARD || zone.kind == Kind.TEMPEST) && !open) continue;

                switch (zone.kind) {
                    case TORNADO -> {
                        // side is the horizontal perpendicular of the pull, giving an inward pull
                        // of 0.20, a swirl of 0.12 and a lift of 0.18.
                        Vec3 pull = zone.center.subtract(candidate.position()); Vec3 side = new Vec3(-pull.z, 0, pull.x).normalize();
                        WeatherPowers.motion(candidate, pull.normalize().scale(.20).add(side.scale(.12)).add(0, .18, 0));
                    }
                    case HURRICANE, TEMPEST -> {
                        // Pushes outward at 0.18 with a 0.14 sideways swirl.
                        Vec3 out = candidate.position().subtract(zone.center).normalize(); Vec3 side = new Vec3(-out.z, 0, out.x);
                        WeatherPowers.motion(candidate, out.scale(.18).add(side.scale(.14)));
                    }
                    // The motion passed cancels horizontal velocity and any upward velocity.
                    // Math.min keeps a falling entity's vertical part at 0.
                    case PRESSURE -> { MutationEffects.effect(candidate, MobEffects.MOVEMENT_SLOWDOWN, 8, 9); WeatherPowers.motion(candidate, new Vec3(-candidate.getDeltaMovement().x, Math.min(0, -candidate.getDeltaMovement().y), -candidate.getDeltaMovement().z)); }
                    case FLOOD -> WeatherPowers.motion(candidate, zone.direction.scale(.30).add(0, .05, 0));
                    case RAIN, FOG, HAIL, THUNDERHEAD, THERMAL_HEAT, DASH -> {}
                    case BLIZZARD, THERMAL_COLD -> WeatherPowers.cold(candidate, 35, 1);
                }
                // TEMPEST chills on top of its hurricane push.
                if (zone.kind == Kind.TEMPEST) WeatherPowers.cold(candidate, 35, 1);
                // Damage happens only on sample passes of zones that deal damage. Once spent
                // tracks maxTargets distinct entities, new entities take no damage.
                if (!sample || zone.totalDamage <= 0 || zone.spent.size() >= maxTargets && !zone.spent.containsKey(candidate.getUUID())) continue;
                // Each sample deals an equal share: totalDamage 30 over a 100-tick duration gives
                // ceil(100/20)=5 shares of 6. DASH deals its whole total in one hit.
                double share = zone.kind == Kind.DASH ? zone.totalDamage : zone.totalDamage / Math.max(1, (int) Math.ceil(zone.duration / 20.0)); String element;
                element = switch (zone.kind) {
                    case HAIL, BLIZZARD, THERMAL_COLD -> "cold";
                    case THUNDERHEAD, DASH -> "lightning";
                    // The element rotates each second of the zone's age: 0 is lightning, 1 is
                    // cold, 2 is pressure. At age 40 ticks, 2 mod 3 picks pressure.
                    case TEMPEST -> (((now - zone.born) / 20L) % 3L == 0L ? "lightning" : ((now - zone.born) / 20L) % 3L == 1L ? "cold" : "pressure");
                    case PRESSURE -> "pressure";
                    case THERMAL_HEAT -> "heat";
                    default -> "wind";
                };
                // Capped by what this entity has left, so no entity takes more than totalDamage
                // over the zone's life.
                double amount = Math.min(zone.remaining(candidate), share);
                if (amount > 0 && element.equals("lightning")) {
                    Vec3 from = candidate.position().add(0, 10, 0); var contact = ShieldCombat.intercept(zone.level, owner, from, candidate.getBoundingBox().getCenter(), .20f, true);
                    // A shield that intercepts the bolt from 10 blocks above absorbs it. The
                    // effect is drawn to the contact point and no damage is recorded.
                    if (contact != null) { ShieldCombat.impact(contact); WeatherNetwork.effect(owner, WeatherNetwork.FxKind.LIGHTNING, from, contact.point(), 8); continue; }
                }
                if (amount > 0 && WeatherPowers.damage(owner, candidate, element, (float) amount)) {
                    // spent grows only when WeatherPowers.damage reports the hit landed.
                    zone.spent.merge(candidate.getUUID(), amount, Double::sum); MutationManager.award(owner, Mutation.WEATHER_MANIPULATION, "weather_zone", 2);
                    if (element.equals("lightning")) WeatherNetwork.effect(owner, WeatherNetwork.FxKind.LIGHTNING, candidate.position().add(0, 10, 0), candidate.getBoundingBox().getCenter(), 8);
                }
            }
        });
        // Clients are resynced with the ticks left, at most every 10 ticks.
        if (now >= zone.nextSync) { zone.nextSync = now + 10; WeatherNetwork.zone(zone, (int) (zone.ends - now)); }
    }

    /**
     * Per-cast state: fixed settings read at creation, plus the moving center, sampling and sync
     * deadlines, and the damage dealt per entity UUID.
     */
    static final class Zone {
        final int id; final WeakReference<ServerPlayer> owner; final ServerLevel level; final Kind kind; final Ability ability; final int mastery; final int duration; final long born; final long ends; final double radius; final double totalDamage; final UUID target; final Map<UUID, Double> spent = new HashMap<>(); double captureRemaining; final Vec3 origin; Vec3 center, direction; long nextSample, nextSync;
        Zone(ServerPlayer owner, Kind kind, Ability ability, Vec3 origin, Vec3 direction, UUID target) {
            // The id comes from the shared counter. Mastery and damage are fixed when the zone is
            // cast. Duration is at least 1 tick. nextSample and nextSync start at born, so the
            // first pass samples and syncs at once.
            this.id = ++nextId; this.owner = new WeakReference<>(owner); this.level = owner.serverLevel(); this.kind = kind; this.ability = ability; this.mastery = MutationData.of(owner).level(Mutation.WEATHER_MANIPULATION); this.origin = origin; this.center = origin; this.direction = direction; this.target = target; this.born = level.getGameTime(); this.duration = Math.max(1, WeatherSettings.ticks(ability)); this.ends = born + duration; this.radius = WeatherSettings.radius(ability); this.totalDamage = WeatherSettings.damage(ability, mastery); this.captureRemaining = WeatherSettings.integer(ability, "energy"); this.nextSample = born; this.nextSync = born;
        }
        double remaining(LivingEntity entity) { return Math.max(0, totalDamage - spent.getOrDefault(entity.getUUID(), 0.0)); }
    }
}
