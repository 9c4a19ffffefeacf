/*
 * Keeps temporary client-side block light that power visuals and cosmic players cast. pulse, line
 * and visual record leases in PENDING, keyed by packed block position. Each tick, tick drops
 * expired leases, publishes their strengths as a new immutable sources map, and asks the level's
 * light engine to recheck every cell whose strength differs. The light engine reads emission,
 * which only answers for the block-light listener bound by ready. ready binds state to the current
 * client level and wipes everything through clear whenever that level instance changes.
 */
package net.mcreator.xgene.mutation.client;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.MutationVisuals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Temporary client-side block light cast by power visuals and cosmic players.
 * Short-lived leases per cell are published each tick as an emission table for the
 * current level's block light engine, read through {@link #emission}, and cells whose
 * strength changed are relit. Nothing here touches block state.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class EnergyLights {
    /** Cell to brightness, replaced whole so readers never see a torn table. */
    private static volatile Map<Long, Integer> sources = Map.of();
    /** The engine the table was read for; emissions from any other one vanish. */
    private static volatile LayerLightEventListener engine;

    /**
     * The level the leases and the published table belong to; it is null until ready binds one and
     * again after clear.
     */
    private static ClientLevel world;

    /** A cell's light strength and the game time it expires at. */
    private record Lease(int strength, long expires) {}

    /**
     * This caps how many distinct cells can be leased at once, while refreshing an already-leased
     * cell is never refused.
     */
    private static final int MAX_POINTS = 192;
    private static final java.util.Map<Long, Lease> PENDING = new java.util.HashMap<>();

    private EnergyLights() {}

    /** Extra block light at the cell for the given engine; zero for any other engine. */
    public static int emission(Object engine, long cell) {
        // The comparison is by identity, so another level's listener, or a null one after clear,
        // reads zero, and so does an unleased cell.
        return engine == EnergyLights.engine ? sources.getOrDefault(cell, 0) : 0;
    }

    /** Drop every source and settle the neighbourhood. */
    public static void clear() {
        // The old table is captured and replaced before any recheck, so the engine reads zero at
        // those cells and removes their light.
        var gone = sources;
        sources = Map.of();
        PENDING.clear();
        // Cells are rechecked only against the bound world, since their positions belong to it.
        if (world != null) for (long cell : gone.keySet()) world.getChunkSource()
            .getLightEngine()
            .checkBlock(BlockPos.of(cell));
        // Unbinding both world and engine makes the next ready call rebind to whatever level is
        // current.
        world = null;
        engine = null;
    }

    /**
     * Binds to the current client level, resetting all state when the level instance
     * changes. False while no level is loaded.
     */
    private static boolean ready() {
        var level = Minecraft.getInstance().level;
        if (level == null) return false;
        // Levels are compared by identity, so a new level instance first clears and relights the
        // old world's cells, then binds its own block-light listener.
        if (world != level) {
            clear();
            world = level;
            engine = level.getChunkSource().getLightEngine().getLayerListener(LightLayer.BLOCK);
        }
        return true;
    }

    /** Hold a temporary light (the overlapping strongest of the live ones) this many ticks. */
    public static void pulse(Vec3 position, int strength, int ttl) {
        // Summing the coordinates rejects a NaN or infinite value on any axis in one check.
        if (!ready() || strength <= 0 || !Double.isFinite(position.x + position.y + position.z)) return;
        // Lights more than 64 blocks from the camera are skipped.
        if (position.distanceToSqr(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()) > 64.0 * 64.0)
            return;
        var cell = BlockPos.containing(position);
        // Cells in unloaded chunks or outside the build height are skipped.
        if (!world.hasChunkAt(cell) || world.isOutsideBuildHeight(cell)) return;
        // A fully opaque cell is moved to the first neighbour that lets light through;
        // with no such neighbour the light is dropped.
        if (world.getBlockState(cell).getLightBlock(world, cell) >= 15) {
            var vacant = cell;
            // Neighbours are tried in Direction.values order, and a neighbour in an unloaded chunk
            // is passed over.
            for (var direction : Direction.values()) {
                var neighbour = cell.relative(direction);
                if (world.hasChunkAt(neighbour)
                    && world.getBlockState(neighbour).getLightBlock(world, neighbour) < 15) {
                    vacant = neighbour;
                    break;
                }
            }
            // vacant still being the original cell means no neighbour qualified.
            if (vacant == cell) return;
            cell = vacant;
        }
        // An existing lease keeps the stronger light and the later expiry; new cells
        // are refused once the cap is reached.
        var key = cell.asLong();
        // The lifetime is clamped to 2–80 ticks; for example, ttl 1 at game time 1000 expires at
        // 1002.
        var deadline = world.getGameTime() + Math.min(80, Math.max(2, ttl));
        var held = PENDING.get(key);
        if (held == null && PENDING.size() >= MAX_POINTS) return;
        // Strength is capped at 15; for example, a lease of 10 until 1005 pulsed with strength 14
        // and ttl 3 at time 1000 becomes 14 until 1005.
        PENDING.put(
            key,
            new Lease(
                Math.max(held == null ? 0 : held.strength, Math.min(15, strength)),
                Math.max(held == null ? 0L : held.expires, deadline)));
    }

    /** Lights points along a segment, spaced at most about three blocks apart. */
    static void line(Vec3 from, Vec3 to, int strength, int ttl) {
        // The segment is cut into ceil(distance / 3) steps clamped to 1–24, and both ends are lit;
        // for example, 10 blocks gives 4 steps and 5 points 2.5 apart, while beyond 72 blocks the
        // spacing exceeds three because of the cap.
        var steps = Math.min(24, Math.max(1, (int) Math.ceil(from.distanceTo(to) / 3.0)));
        for (int i = 0; i <= steps; i++) pulse(from.lerp(to, i / (double) steps), strength, ttl);
    }

    /**
     * Light for one power visual: beams, lightning, projectiles and energy light
     * along their path, everything else at a single point just above the origin.
     */
    static void visual(MutationVisuals.Kind kind, Vec3 from, Vec3 offset, float range, int ticks) {
        // Brightness per visual kind; kinds not listed cast no light.
        int intensity = switch (kind) {
            case LIGHTNING, DISCHARGE, SOLAR_BEAM, SOLAR_BURST, SOLAR_AURA, SOLAR_CHARGE -> 15;
            case FIRE_CAST, FIRE_BURST, FIRE_IMPACT, FIRE_WAVE, GENERATED_FLIGHT -> 15;
            case SOLAR_PROJECTILE, SPARKLE_PROJECTILE, FIREWORK_CHARGE, FIREWORK_BOOM, FIREWORK_IMPACT, SPARKLING, OPTIC_CHARGE, OPTIC_IMPACT, SOLAR_IMPACT -> 14;
            case PSYCHIC, PSYCHIC_WAVE, TELEPORT, RETURN_MARK, PSYCHIC_GRIP, PSYCHIC_CRUSH -> 12;
            case MAGNETIC, MAGNETIC_PULSE, ICE_CAST, ICE_IMPACT, FROST_NOVA, FREEZE, ICE_WALL -> 11;
            // For ENERGY_LIGHT the range value doubles as brightness, clamped to 1–15.
            case ENERGY_LIGHT -> Math.max(1, Math.min(15, (int) range));
            case RECOVERY, HEAL, FIREWORK_HEAL -> 9;
            case MENTAL_SHIELD, MENTAL_IMPACT, MENTAL_CONFUSION, MENTAL_WAVE -> 9;
            case SONIC, SONIC_BURST, SONIC_FIELD, PHYSICAL_BARRIER -> 8;
            default -> 0;
        };
        if (intensity == 0) return;
        // Visual light lasts at most 4 ticks, and pulse raises anything below 2, including zero,
        // to 2.
        var ttl = Math.min(4, ticks);
        switch (kind) {
            // Path kinds light the segment from the origin along the offset, so the offset is a
            // relative vector.
            case SOLAR_PROJECTILE, SPARKLE_PROJECTILE -> line(from, from.add(offset), intensity, ttl);
            case SOLAR_BEAM, LIGHTNING, ENERGY_LIGHT -> line(from, from.add(offset), intensity, ttl);
            default -> pulse(from.add(0, .7, 0), intensity, ttl);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Each tick, players are pulsed before expiry runs, so their 3-tick leases keep renewing
        // and lapse within three ticks once a player stops qualifying; nothing advances while
        // paused.
        if (!ready() || Minecraft.getInstance().isPaused()) return;

        // Cosmic players glow while alive, not spectating and visible.
        for (var player : world.players()) if (MutationClient.cosmic(player.getUUID()) && player.isAlive()
            && !player.isSpectator()
            && !player.isInvisible()) pulse(player.position()
                .add(0, 1, 0), 15, 3);
        var now = world.getGameTime();
        // A lease expiring exactly at the current time is already dropped.
        PENDING.values().removeIf(lease -> lease.expires <= now);

        // Relight only cells whose strength changed since the last table, plus a
        // rotating twentieth of the held cells each tick.
        var present = new HashMap<Long, Integer>();
        PENDING.forEach((cell, lease) -> present.put(cell, lease.strength));
        var previous = sources;
        // The immutable snapshot is published before the rechecks below, so the engine reads the
        // new strengths while relighting.
        sources = Map.copyOf(present);
        var lightEngine = world.getChunkSource().getLightEngine();
        // Cells that were dropped or changed strength are rechecked.
        for (var stale : previous.entrySet()) if (!stale.getValue().equals(present.get(stale.getKey()))) lightEngine
            .checkBlock(BlockPos.of(stale.getKey()));
        // New or changed cells are rechecked, so a changed cell is checked by both loops.
        for (var fresh : present.entrySet()) if (!fresh.getValue().equals(previous.get(fresh.getKey()))) lightEngine
            .checkBlock(BlockPos.of(fresh.getKey()));
        // floorMod keeps negative packed positions in the 0–19 range, so each held cell is
        // rechecked once every 20 ticks.
        for (long cell : present.keySet()) if (Math.floorMod(cell, 20) == now % 20) lightEngine
            .checkBlock(BlockPos.of(cell));
    }
}
