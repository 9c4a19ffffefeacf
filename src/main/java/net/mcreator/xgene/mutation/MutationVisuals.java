/*
 * Turns ability casts and ongoing states into visual-effect messages sent through MutationNetwork.
 * Every path ends in the level overload of emit, which sets the effect colour through EnergyColour
 * and adds a random seed. The player overload fills in the player's colour; at places an effect at
 * a fixed point, and follow attaches it to the player's entity id. cast plays the psychic pose,
 * then maps the ability to an effect kind and size. tick renews aura-style effects from
 * MutationRuntime state every 8 ticks.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side emitters for mutation visual effects sent to clients.
 */
public final class MutationVisuals {
    /**
     * Size of a magnetic cast while magnetism is not toggled; while it is toggled, the field
     * radius is used instead.
     */
    static final double MAGNETIC_CAST_RADIUS = 1.6;

    private MutationVisuals() {
    }

    /** Visual effect shapes available to mutation abilities. */
    public enum Kind {
        HEAL, RECOVERY, CLAW_SLASH, CLAW_EXTEND, SPEED, DASH, FIRE_CAST, FIRE_IMPACT, FIRE_WAVE,
        FIRE_BURST, ICE_CAST, ICE_IMPACT, FROST_NOVA, FREEZE, ICE_WALL, TELEPORT, RETURN_MARK,
        OPTIC_CHARGE, OPTIC_IMPACT, DIAMOND, DIAMOND_HIT, STEEL, SLAM, VANISH,
        LIGHTNING, DISCHARGE,
        PSYCHIC, PSYCHIC_WAVE, MAGNETIC, MAGNETIC_PULSE, METAL_IMPACT, SONIC, SONIC_BURST,
        LEAP, LAND, SPARKLE_PROJECTILE, FIREWORK_IMPACT, FIREWORK_CHARGE, FIREWORK_BOOM,
        FIREWORK_HEAL, SPARKLING, SOLAR_PROJECTILE, SOLAR_IMPACT, SOLAR_AURA, SOLAR_CHARGE,
        SOLAR_BURST, PHYSICAL_BARRIER, PSYCHIC_FLIGHT, PSYCHIC_GRIP, PSYCHIC_CRUSH,
        MENTAL_SHIELD, MENTAL_IMPACT, MENTAL_CONFUSION, MENTAL_WAVE, SONIC_FIELD, SOLAR_BEAM,
        ENERGY_LIGHT, GENERATED_BOLT, GENERATED_BEAM, ENERGY_PULSE, ENERGY_SHIELD,
        ENERGY_INTAKE, ENERGY_STREAM, GENERATED_FLIGHT, ENERGY_SHIELD_HIT, PSYCHIC_BARRIER_HIT,
        FLIGHT_TOUCHDOWN, SOLAR_TOUCHDOWN, WIND_TOUCHDOWN;

        /**
         * True for the three touchdown kinds, so callers can treat them as one group.
         */
        public boolean flightTouchdown() {
            return this == FLIGHT_TOUCHDOWN || this == SOLAR_TOUCHDOWN || this == WIND_TOUCHDOWN;
        }
    }

    static void emit(ServerLevel level, Kind kind, Vec3 origin, Vec3 facing, double scale,
                     int duration, int attachment, int primaryColour) {
        // Each effect carries a new random long from the level's generator, and its colour passes
        // through EnergyColour.forEffect together with the kind.
        MutationNetwork.visual(new MutationNetwork.VisualEffect(kind, level.dimension(), origin,
                facing, (float) scale, duration, attachment, EnergyColour.forEffect(kind, primaryColour),
                level.random.nextLong()));
    }

    static void emit(ServerPlayer player, Kind kind, Vec3 origin, Vec3 facing, double scale,
                     int duration, int attachment) {
        // Uses the player's level and the player's energy colour.
        emit(player.serverLevel(), kind, origin, facing, scale, duration, attachment, EnergyColour.of(player));
    }

    static void at(ServerPlayer player, Kind kind, Vec3 origin, double scale, int duration) {
        // Attachment -1 leaves the effect at origin, facing where the player looks.
        emit(player, kind, origin, player.getLookAngle(), scale, duration, -1);
    }

    static void follow(ServerPlayer player, Kind kind, double scale, int duration) {
        // Attachment is the player's entity id, with origin at the player's feet and facing the
        // look direction.
        emit(player, kind, player.position(), player.getLookAngle(), scale, duration, player.getId());
    }

    /**
     * Plays the psychic pose for psychic casts and sends the cast's visual effect, if it has one.
     */
    static void cast(ServerPlayer player, Ability ability) {
        // The pose runs first and does not depend on the visual below. Group 0 is for telekinetic
        // casts (60 ticks for crush, 12 otherwise) with the flag false. Group 1 is for mental
        // casts (16 ticks) and group 2 for overload (18 ticks), both with the flag true.
        switch (ability) {
            case PUSH, PULL, THROW, CRUSH, LEVITATE, PSYCHIC_WAVE ->
                    PsychicNetwork.psychicPose(player, 0, ability == Ability.CRUSH ? 60 : 12, false);
            case MIND_SENSE, MIND_READING, PSYCHIC_PAIN, CONFUSION, ILLUSION, DOMINATION ->
                    PsychicNetwork.psychicPose(player, 1, 16, true);
            case OVERLOAD -> PsychicNetwork.psychicPose(player, 2, 18, true);
            default -> {
            }
        }
        Kind kind = switch (ability) {
            case PSYCHIC_WAVE -> Kind.PSYCHIC_WAVE;
            case RECOVERY -> Kind.RECOVERY;
            case LUNGE, DASH -> Kind.DASH;
            case FIREBOLT -> Kind.FIRE_CAST;
            case ICE_SHARD -> Kind.ICE_CAST;
            case FLAME_WAVE -> Kind.FIRE_WAVE;
            case FLAME_BURST -> Kind.FIRE_BURST;
            case FROST_NOVA -> Kind.FROST_NOVA;
            case DIAMOND_STRIKE, BRACE -> Kind.DIAMOND;
            case VANISH -> Kind.VANISH;
            case DISCHARGE -> Kind.DISCHARGE;
            case ATTRACT, METAL, METAL_RUBBLE -> Kind.MAGNETIC;
            case REPEL, MAGNETIC_PULSE -> Kind.MAGNETIC_PULSE;
            case SONIC -> Kind.SONIC;
            case SONIC_BURST -> Kind.SONIC_BURST;
            case LEAP -> Kind.LEAP;
            default -> null;
        };
        // Abilities without a kind have already had their pose played; nothing more is sent.
        if (kind == null) return;
        // Read for the sonic cases; level 5 or more enlarges sonic to 10 and sonic burst to 7.
        int sonic = MutationData.of(player).level(Mutation.SONIC_SCREAM);
        double scale = switch (ability) {
            case PSYCHIC_WAVE, REPEL, MAGNETIC_PULSE -> 8;
            case FLAME_WAVE -> 6;
            case FLAME_BURST, FROST_NOVA -> 5;
            case DISCHARGE -> 6;
            // Magnetic casts match the field radius while magnetism is toggled, and otherwise use
            // 1.6.
            case ATTRACT, METAL, METAL_RUBBLE ->
                    MutationRuntime.of(player).toggled.contains(Mutation.MAGNETISM) ?
                            MagneticField.radius() : MAGNETIC_CAST_RADIUS;
            case SONIC -> sonic >= 5 ? 10 : 6;
            case SONIC_BURST -> sonic >= 5 ? 7 : 5;
            default -> 0.8;
        };
        // Magnetic casts follow the player for 16 ticks; every other kind is placed at the
        // player's position.
        if (kind == Kind.MAGNETIC) follow(player, kind, scale, 16);
        else at(player, kind, player.position(), scale, 16);
    }

    static void tick(ServerPlayer player, MutationRuntime state, long time) {
        // Runs only every 8 ticks and not at all while the player is invisible. Most effects here
        // last 8 ticks, so each renewal arrives as the previous one ends.
        if (time % 8 != 0 || player.isInvisible()) return;
        // Diamond strike or brace shows the diamond effect at the larger 0.65 scale, even without
        // Diamond Skin toggled.
        boolean diamond = time < state.diamondStrikeUntil || time < state.braceUntil;
        if (state.toggled.contains(Mutation.DIAMOND_SKIN) || diamond)
            follow(player, Kind.DIAMOND, diamond ? 0.65 : 0.5, 8);
        if (state.toggled.contains(Mutation.ORGANIC_STEEL)) follow(player, Kind.STEEL, 0.5, 8);
        if (state.toggled.contains(Mutation.JUBILEE))
            follow(player, Kind.SPARKLING, MutationData.of(player).level(Mutation.JUBILEE) >= 5 ? 0.85 : 0.65, 8);
        // The solar aura lasts 16 ticks, so each renewal overlaps the previous aura.
        if (state.toggled.contains(Mutation.SUNSPOT)) follow(player, Kind.SOLAR_AURA, 0.6, 16);
        // The speed trail needs an active speed power and horizontal movement with squared speed
        // above 0.015, about 0.12 blocks per tick.
        if (TieredPowers.activeSpeed(player) != null && player.getDeltaMovement().horizontalDistanceSqr() > 0.015)
            follow(player, Kind.SPEED, 0.5, 8);
        if (state.held == Ability.CHARGED) follow(player, Kind.OPTIC_CHARGE, 0.3, 8);
        // The return mark shows only before returnUntil and only in the dimension where it was
        // set, and it is placed at the stored point rather than at the player.
        if (state.returnPoint != null && time < state.returnUntil &&
                state.returnDimension == player.level().dimension())
            at(player, Kind.RETURN_MARK, state.returnPoint, 0.65, 8);
    }
}
