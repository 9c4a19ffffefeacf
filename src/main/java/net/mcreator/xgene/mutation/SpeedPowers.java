/*
 * Implements the Super and Sonic Speed abilities Speed Tornado, Speed Vortex and Electrical
 * Discharge, and a running-charge meter kept as speedCharge in the mutation tag within 0 to 100.
 * Every server player tick, sample compares the position with the previous tick's and turns valid
 * ground or water running distance into charge. input checks the player, then fires discharge or
 * hands storms to SpeedStorms.create, and only after success spends energy, sets cooldowns and
 * syncs. Discharge needs a full meter and empties it.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class SpeedPowers {
    /**
     * One baseline sample per player; the weak keys let a player that is no longer referenced drop
     * out. clear and server stop also empty it.
     */
    private static final Map<ServerPlayer, Sample> SAMPLES = new WeakHashMap<>();
    private record Sample(Vec3 position, ResourceKey<Level> dimension, long tick) {}

    private SpeedPowers() {}

    public static boolean handles(Ability ability) {
        return ability == Ability.SPEED_TORNADO || ability == Ability.SPEED_VORTEX
                || ability == Ability.SPEED_DISCHARGE;
    }

    /**
     * Reads are clamped, so a missing tag gives 0 and a stored value of 120 reads as 100.
     */
    public static double charge(MutationData data) {
        return Math.max(0, Math.min(100.0, data.tag.getDouble("speedCharge")));
    }

    /**
     * Writes are clamped too: 99.5 plus 2 stores 100.
     */
    static void charge(ServerPlayer player, double value) {
        MutationData.of(player).tag.putDouble("speedCharge",
                Math.max(0, Math.min(100.0, value)));
    }

    static double growth(int level) {
        return CharacterRules.mutationGrowth(level, 5,
                CharacterConfig.d("progression.mutationScalingAboveFive"));
    }

    /**
     * Wrong abilities, forms that are not advanced, unavailable abilities, dead or spectator
     * players and non-mutants return without a hint; the later checks send a hint.
     */
    static void input(ServerPlayer player, Mutation active, Ability ability) {
        var data = MutationData.of(player);
        if (!handles(ability) || !SpeedControl.advanced(active)
                || !active.abilities.contains(ability)
                || !ability.available(data, active) || !player.isAlive()
                || player.isSpectator() || !data.mutant()) return;
        // The selected gene is not enough; a Super or Sonic Speed form must be switched on.
        if (!SpeedControl.advanced(TieredPowers.activeSpeed(player))) {
            MutationManager.hint(player, "Activate Super Speed or Sonic Speed first.");
            return;
        }
        long now = MutationManager.now(player);
        if (now < data.readyAt(ability)) {
            MutationManager.hint(player, ability.title + " is on cooldown.");
            return;
        }
        if (data.energy() < ability.energy) {
            MutationManager.hint(player, ability.title + " needs " + ability.energy
                    + " mutation energy.");
            return;
        }

        if (ability == Ability.SPEED_DISCHARGE) {
            // A meter at 63.7 shows as 63/100 in the hint because of the int cast.
            if (charge(data) < 100.0) {
                MutationManager.hint(player, "Running charge: " + (int) charge(data)
                        + "/100. Run fast to recharge Electrical Discharge.");
                return;
            }
            discharge(player, active);
            charge(player, 0);
        } else if (!SpeedStorms.create(player, active, ability)) {
            return;
        }
        MutationManager.spend(data, now, ability.energy, true);
        if (ability != Ability.SPEED_DISCHARGE) {
            // Cooldown comes in seconds from the level and is stored as an absolute tick: 20 ticks
            // per second.
            data.cooldown(ability, now + 20L * ability.cooldown(data.level(active)));
        }
        MutationManager.award(player, active, ability.name(), 2);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.serverLevel().playSound(null, player.blockPosition(),
                ability == Ability.SPEED_DISCHARGE ? SoundEvents.LIGHTNING_BOLT_IMPACT
                        : SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, .6F, 1.1F);
        MutationManager.hint(player, ability.title + " released.");
        MutationNetwork.sync(player);
    }

    private static void discharge(ServerPlayer player, Mutation active) {
        double radius = CharacterConfig.d("speedCombat.dischargeRadius");
        // Base damage from config times growth at the gene's level.
        float damage = (float) (CharacterConfig.d("speedCombat.dischargeDamage")
                * growth(MutationData.of(player).level(active)));
        EnergyPowers.captureBudgetRemaining(20, () -> {
            // Hits at most 32 visible entities in the radius. A shield between the player's eyes
            // and an entity's center takes the impact instead, and that entity is skipped.
            for (LivingEntity entity : MutationEffects.nearbyVisible(player, radius)
                    .stream().limit(32).toList()) {
                ShieldCombat.Contact contact = ShieldCombat.intercept(player.serverLevel(), player,
                        player.getEyePosition(), entity.getBoundingBox().getCenter(), 0.2F, true);
                if (contact != null) {
                    ShieldCombat.impact(contact);
                    continue;
                }
                MutationEffects.energyHurt(player, entity, damage);
            }
        });
        MutationVisuals.at(player, MutationVisuals.Kind.DISCHARGE, player.position(), radius, 18);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) sample(player, MutationManager.now(player));
    }

    static void sample(ServerPlayer player, long now) {
        var data = MutationData.of(player);
        Mutation speed = TieredPowers.activeSpeed(player);
        // Without an active advanced form or with zero energy, the baseline is dropped, so
        // measuring starts fresh next time.
        if (!SpeedControl.advanced(speed) || data.energy() == 0) {
            SAMPLES.remove(player);
            return;
        }
        Sample previous = SAMPLES.get(player);
        // Allows at most one sample per tick, so repeated calls in one tick cannot add charge
        // twice.
        if (previous != null && now <= previous.tick) return;
        // The new baseline is stored before the checks below, so a rejected tick (flight,
        // sneaking, a gap of more than 2 ticks, a dimension change) still moves the baseline and
        // the next tick measures from there.
        SAMPLES.put(player, new Sample(player.position(), player.level().dimension(), now));
        if (previous == null || previous.dimension != player.level().dimension()
                || now - previous.tick > 2 || player.isPassenger()
                || player.getAbilities().flying || player.isFallFlying()
                || player.isShiftKeyDown()
                || (!player.onGround() && !SpeedSurface.onWater(player))
                || now < MutationRuntime.of(player).movementExcludedUntil) return;

        Vec3 delta = player.position().subtract(previous.position);
        double distance = delta.horizontalDistance();
        double minimum = CharacterConfig.d("speedCombat.minimumRunningDistance");
        // The ceiling is five times the movement speed attribute, kept between 12 and 128; an
        // attribute of 0.4 gives 2, raised to 12.
        double maximum = Math.min(128, Math.max(12,
                player.getAttributeValue(Attributes.MOVEMENT_SPEED) * 5));
        if (distance < minimum || distance > maximum || Math.abs(delta.y) > 3) return;
        double previousCharge = charge(data);
        // Each tick adds distance times the per-block rate, limited by the per-tick cap.
        charge(player, previousCharge + Math.min(
                CharacterConfig.d("speedCombat.chargePerTickLimit"),
                distance * CharacterConfig.d("speedCombat.chargePerBlock")));
        // Since && binds before ||, this syncs on every tenth tick or when the meter first reaches
        // 100, and only if the charge changed.
        if ((now % 10 == 0 || previousCharge < 100.0
                && charge(data) >= 100.0)
                && charge(data) != previousCharge) MutationNetwork.sync(player);
    }

    static void clear(ServerPlayer player) {
        SAMPLES.remove(player);
        SpeedStorms.clear(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        SAMPLES.clear();
    }
}
