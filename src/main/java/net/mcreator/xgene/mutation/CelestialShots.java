/*
 * Sparkle shots queued by launch sit in one shared list, and tick moves them forward, dropping
 * each shot whose advance returns false. On its launch tick a shot appears at the owner's muzzle
 * and travels up to 16 blocks in 1.5-block steps. Each step traces entities and blocks and checks
 * for shield interception. A shot ends on a hit, a shield, an unloaded chunk or spent range. It
 * also ends when its owner stops qualifying, and that cancels rounds still waiting to fire.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.phys.Vec3;

/**
 * Jubilee's sparkle shots. Each shot is stepped once per tick and rechecks that its owner is still
 * alive, connected, in the same level and able to use Jubilee.
 */
final class CelestialShots {

    private static final ResourceKey<DamageType> SPARK_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("xgene", "sparkles"));
    private static final List<Shot> ACTIVE = new ArrayList<>();
    private static final int[] COLOURS = {0xFF65D9, 0x43D9FF, 0xECFF54, 0xFF733F, 0xB36BFF, 0x66FF8A, 0xFFEBC0};

    private CelestialShots() {}

    /**
     * Solar Blast goes to SolarBeam and queues nothing; Triple Sparkles queues three rounds and
     * any other ability queues one.
     */
    static void launch(ServerPlayer player, Ability ability, int level) {
        if (ability == Ability.SOLAR_BLAST) { SolarBeam.cast(player); return; }
        long now = MutationManager.now(player);
        int rounds = ability == Ability.TRIPLE_SPARKLES ? 3 : 1;
        for (int i = 0; i < rounds; i++) {
            // Rounds fire 0, 2 and 5 ticks after launch.
            ACTIVE.add(new Shot(player, ability, level, i, now + (i == 0 ? 0 : i == 1 ? 2 : 5)));
        }
    }

    /**
     * Drops every queued and in-flight shot for all players at once.
     */
    static void clear() { ACTIVE.clear(); }

    static void tick(long now) {
        ACTIVE.removeIf(shot -> !shot.advance(now));
    }

    /**
     * level is fixed at launch and sets damage, while the unlock requirement is checked against
     * current data on every step.
     */
    private static final class Shot {
        final ServerPlayer owner;
        final ServerLevel world;
        final Ability ability;
        final int level, index, colour;
        final long launchAt;
        Vec3 position;
        Vec3 direction;
        double remaining;

        Shot(ServerPlayer owner, Ability ability, int level, int index, long launchAt) {
            this.owner = owner;
            this.world = owner.serverLevel();
            this.ability = ability;
            this.level = level;
            this.index = index;
            // Each shot keeps one randomly chosen trail colour for its whole flight.
            this.colour = COLOURS[owner.getRandom().nextInt(COLOURS.length)];
            this.launchAt = launchAt;
            // With 1.5-block steps, 16 blocks take ten full steps and a final 1.0-block step,
            // after which remaining is -0.5 and the shot ends.
            this.remaining = 16.0;
        }

        boolean advance(long now) {
            Mutation mutation = Mutation.JUBILEE;
            MutationData data = MutationData.of(owner);
            // This check runs before the launchAt test, so a round that has not fired yet is also
            // cancelled.
            if (!owner.isAlive() || owner.hasDisconnected() || owner.isSpectator() || owner.level() != world
                    || !data.mutant() || data.level(mutation) < ability.unlock) return false;
            if (now < launchAt) return true;
            // Aim is fixed on the first live step. The outer rounds of Triple Sparkles turn by
            // -0.025 and +0.025 about the vertical axis, and the muzzle is offset 0.20 sideways
            // along a horizontal perpendicular.
            if (position == null) {
                owner.swing(InteractionHand.MAIN_HAND);
                direction = owner.getLookAngle().yRot(ability == Ability.TRIPLE_SPARKLES
                        ? (index - 1) * 0.025F : 0.0F);
                Vec3 side = new Vec3(-direction.z, 0.0, direction.x).normalize().scale(0.20);
                // Muzzle sits slightly below and to the side of the eyes.
                position = owner.getEyePosition().add(0.0, -0.15, 0.0).add(side);
            }
            Vec3 next = position.add(direction.scale(Math.min(1.5, remaining)));
            if (!world.hasChunkAt(BlockPos.containing(next))) return false;
            MutationEffects.Trace trace = MutationEffects.trace(owner, position, next,
                    entity -> CelestialPowers.enemy(owner, entity), 0.2F);
            // The shield test covers only the traced segment, so a shield in front of the hit
            // point stops the shot first.
            ShieldCombat.Contact screen = ShieldCombat.intercept(world, owner, position,
                    trace.end(), 0.2F, false);
            if (screen != null) {
                ShieldCombat.impact(screen);
                MutationEffects.burst(owner, MutationEffects.SILVER, screen.point(), 8, 0.15);
                return false;
            }
            // Trail segment for this step.
            MutationVisuals.emit(world, MutationVisuals.Kind.SPARKLE_PROJECTILE, position, trace.end().subtract(position),
                    ability == Ability.TRIPLE_SPARKLES ? 0.22 : 0.25, 2, -1, colour);
            position = trace.end();
            remaining -= 1.5;
            // On impact or when range runs out, a struck block is chipped. A struck target takes
            // sparkles-type damage: 3 (4 at level 5) from Triple Sparkles, 4 (6 at level 5) from
            // other shots. The award is granted only if hurt returns true.
            if (trace.impacted() || remaining <= 0.0) {
                MutationVisuals.emit(world, MutationVisuals.Kind.FIREWORK_IMPACT, position, direction,
                        0.7, 12, -1, colour);
                if (trace.block() != null) IceWallBlock.chip(world, trace.block().getBlockPos());
                if (trace.target() != null) {
                    float damage = ability == Ability.TRIPLE_SPARKLES
                            ? (level >= 5 ? 4.0F : 3.0F) : (level >= 5 ? 6.0F : 4.0F);
                    DamageSource source = new DamageSource(world.registryAccess()
                            .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(SPARK_DAMAGE),
                            owner, owner);
                    if (trace.target().hurt(source, damage)) {
                        MutationManager.award(owner, mutation, ability.name(), 3);
                    }
                }
                return false;
            }
            return true;
        }
    }
}
