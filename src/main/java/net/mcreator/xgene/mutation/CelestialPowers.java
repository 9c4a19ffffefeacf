/*
 * Runs the two celestial toggles on the server. Each player tick refreshes short stat effects
 * while Jubilee or Sunspot is on, fires any Sparking Boom or Solar Nova whose tick has come, and
 * drops stale punch records. Two damage listeners add bare-hand melee damage and, once damage
 * lands, play punch visuals, strike back at Jubilee attackers and grant awards. State is shared
 * through each player's MutationRuntime (toggled set, tracked buffs, burst timestamps, per-target
 * punch counts) and MutationData (levels, cooldowns). prepareForm must run before a form is
 * switched on, so that the other forms go through deactivated and get their cooldown and cleanup.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumSet;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Server-side behaviour for Jubilee and Sunspot: form toggles, stat buffs, bare-hand punch effects
 * and the timed Sparking Boom and Solar Nova bursts.
 */
@EventBusSubscriber(modid = "xgene")
public final class CelestialPowers {

    /**
     * Forms exclude one another: prepareForm switches the rest off when one of these is activated.
     */
    private static final EnumSet<Mutation> FORMS = EnumSet.of(
            Mutation.DIAMOND_SKIN, Mutation.ORGANIC_STEEL, Mutation.JUBILEE, Mutation.SUNSPOT);

    private CelestialPowers() {}

    /**
     * Target filter shared by bursts, punches, retaliation and sparkle shots. Armour stands and
     * any OwnableEntity are never targets, and every other entity is decided by
     * MutationEffects.eligible.
     */
    static boolean enemy(ServerPlayer player, LivingEntity entity) {
        return !(entity instanceof ArmorStand) && !(entity instanceof OwnableEntity)
                && MutationEffects.eligible(player, entity);
    }

    /**
     * True only while the player is alive, not spectating, a mutant, at or above the toggle's
     * unlock level, and has the mutation in the toggled set. A toggle left in the set after the
     * player loses levels therefore does nothing.
     */
    static boolean active(ServerPlayer player, Mutation mutation) {
        MutationData data = MutationData.of(player);
        return player.isAlive() && !player.isSpectator() && data.mutant()
                && data.level(mutation) >= mutation.toggle().unlock && MutationRuntime.of(player).toggled.contains(mutation);
    }

    /**
     * Returns at once for anything that is not a form. Otherwise each other toggled form is
     * removed and passed to deactivated, so its cooldown and cleanup run as if it had been
     * switched off by hand.
     */
    static void prepareForm(ServerPlayer player, Mutation activated) {
        if (!FORMS.contains(activated)) return;
        MutationRuntime runtime = MutationRuntime.of(player);
        for (Mutation form : FORMS) {
            if (form != activated && runtime.toggled.remove(form)) deactivated(player, form);
        }
    }

    static void deactivated(ServerPlayer player, Mutation mutation) {
        MutationRuntime runtime = MutationRuntime.of(player);
        // Leaving Sunspot or Jubilee starts the toggle's cooldown.
        if (mutation == Mutation.SUNSPOT || mutation == Mutation.JUBILEE) {
            MutationData data = MutationData.of(player);
            // The cooldown value is multiplied by 20 to give ticks, so a cooldown of 30 at the
            // current level ends 600 ticks after now.
            data.cooldown(mutation.toggle(), MutationManager.now(player) + 20L * mutation.toggle().cooldown(data.level(mutation)));
            clearBuffs(player, runtime);
        }
        if (mutation == Mutation.SUNSPOT) {
            // Stopping flight and clearing the pending Nova and the glow keeps them from going on
            // after the form ends.
            SolarFlight.stop(player, runtime);
            runtime.solarNovaAt = 0L;
            runtime.solarGlowUntil = 0L;
        }
        if (mutation == Mutation.JUBILEE) runtime.fireworkHits.clear();
    }

    /**
     * Jubilee costs 4 and Sunspot 3, and the two are summed: both toggled give 7, neither gives 0.
     * Only membership in the toggled set counts, not active().
     */
    static int drain(MutationRuntime runtime) {
        return (runtime.toggled.contains(Mutation.JUBILEE) ? 4 : 0)
                + (runtime.toggled.contains(Mutation.SUNSPOT) ? 3 : 0);
    }

    /**
     * Returns 1 only when Sunspot is toggled in a skylit dimension during the day, with no rain at
     * the block above the player and no motion-blocking block above eye height in that column.
     * Under a roof the heightmap top is above eye Y, so the result is 0.
     */
    static int sunlight(ServerPlayer player, MutationRuntime runtime) {
        ServerLevel level = player.serverLevel();
        return runtime.toggled.contains(Mutation.SUNSPOT) && level.dimensionType().hasSkyLight()
                && level.isDay() && !level.isRainingAt(player.blockPosition().above())
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, player.blockPosition().getX(),
                player.blockPosition().getZ()) <= player.getEyeY() ? 1 : 0;
    }

    static void tick(ServerPlayer player, long now) {
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        boolean jubilee = active(player, Mutation.JUBILEE);
        boolean sunspot = active(player, Mutation.SUNSPOT);

        SolarFlight.update(player, sunspot);
        // With neither form usable, buffs are removed and a pending Solar Nova is dropped. This
        // also covers a toggle still in the set whose level requirement is no longer met.
        if (!jubilee && !sunspot) {
            clearBuffs(player, runtime);
            runtime.solarNovaAt = 0L;
        } else if (now % 5L == 0L) {
            buff(player, runtime, MobEffects.DAMAGE_BOOST, 0);
            if (jubilee) buff(player, runtime, MobEffects.MOVEMENT_SPEED, 1);
            if (sunspot) buff(player, runtime, MobEffects.DAMAGE_RESISTANCE, data.level(Mutation.SUNSPOT) >= 5 ? 1 : 0);
        }

        // Jubilee's ambient chime.
        if (jubilee && now % 60L == 0L) player.serverLevel().playSound(null,
                player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.14F, 1.7F);

        // Forget per-target punch counts after 1200 ticks without a hit.
        runtime.fireworkHits.values().removeIf(hit -> now - hit.lastHit() > 1_200L);

        // Swings the off hand exactly 4 ticks before a scheduled Sparking Boom: with the boom set
        // for tick 1004, the swing happens at tick 1000.
        if (runtime.sparkingBoomAt - now == 4L) player.swing(InteractionHand.OFF_HAND);
        // Zero means nothing is scheduled. The timestamp is cleared before the level check, so a
        // boom that fails the check is dropped rather than retried.
        if (runtime.sparkingBoomAt > 0L && now >= runtime.sparkingBoomAt) {
            runtime.sparkingBoomAt = 0L;
            if (data.mutant() && data.level(Mutation.JUBILEE) >= 3) sparkingBoom(player);
        }
        if (runtime.solarNovaAt > 0L && now >= runtime.solarNovaAt) {
            runtime.solarNovaAt = 0L;
            if (sunspot && data.level(Mutation.SUNSPOT) >= 5) solarBurst(player, true);
        }
    }

    /**
     * Keeps a 25-tick effect at the given amplifier and records in celestialBuffs the instance it
     * applied, so that clearBuffs removes only effects granted here.
     */
    private static void buff(ServerPlayer player, MutationRuntime runtime, Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        MobEffectInstance ours = runtime.celestialBuffs.get(effect);
        // An effect from another source at an equal or higher amplifier is left alone and is not
        // tracked.
        if (current != null && current != ours && current.getAmplifier() >= amplifier) return;
        boolean absent = current == null;
        player.addEffect(new MobEffectInstance(effect, 25, amplifier, false, false, true));
        // The result is tracked only when the effect was absent or was ours. Over a weaker foreign
        // effect the new one is still applied but not recorded, so clearBuffs leaves it in place.
        if (absent || ours == current) runtime.celestialBuffs.put(effect, player.getEffect(effect));
    }

    static void clearBuffs(ServerPlayer player, MutationRuntime runtime) {
        runtime.celestialBuffs.forEach((effect, instance) -> {
            // Removes an effect only if the player still holds the recorded instance and it has at
            // most 25 ticks left, so a longer effect from elsewhere survives.
            if (player.getEffect(effect) == instance && instance.getDuration() <= 25) player.removeEffect(effect);
        });
        runtime.celestialBuffs.clear();
    }

    /**
     * Radius is 6 at Jubilee level 5 and 5 below it, with damage of 8 or 6 for each enemy that is
     * visible and passes the filter.
     */
    private static void sparkingBoom(ServerPlayer player) {
        int level = MutationData.of(player).level(Mutation.JUBILEE);
        int hits = 0;
        for (LivingEntity enemy : MutationEffects.nearbyVisible(player, level >= 5 ? 6.0 : 5.0)) {
            if (!enemy(player, enemy) || !MutationEffects.hurt(player, enemy, level >= 5 ? 8.0F : 6.0F)) continue;
            hits++;
            // Healing stream from each struck enemy back to the user.
            MutationVisuals.emit(player, MutationVisuals.Kind.FIREWORK_HEAL, enemy.getBoundingBox().getCenter(),
                    player.getBoundingBox().getCenter().subtract(enemy.getBoundingBox().getCenter()), 0.3, 12, -1);
        }
        // Heals 4 for each enemy actually hurt, so three hits give 12 health and no hits give
        // none. The burst visual plays either way.
        player.heal(4 * hits);
        // Central firework burst around the user.
        MutationVisuals.at(player, MutationVisuals.Kind.FIREWORK_BOOM, player.position(), level >= 5 ? 6.0 : 5.0, 20);
        if (hits > 0) MutationManager.award(player, Mutation.JUBILEE, Ability.SPARKING_BOOM.name(), 5);
    }

    /**
     * stronger selects the Solar Nova values (radius 7, damage 9, push 1.45) over the flare's (5,
     * 6, 0.9), and the award is named after whichever of the two was cast.
     */
    static void solarBurst(ServerPlayer player, boolean stronger) {
        // The 16-tick glow is set and synced through MutationNetwork.appearance before any damage
        // is dealt.
        MutationRuntime.of(player).solarGlowUntil = MutationManager.now(player) + 16L;
        MutationNetwork.appearance(player);
        boolean hit = false;
        for (LivingEntity enemy : MutationEffects.nearbyVisible(player, stronger ? 7.0 : 5.0)) {
            if (!enemy(player, enemy) || !MutationEffects.hurt(player, enemy, stronger ? 9.0F : 6.0F)) continue;
            MutationEffects.push(enemy, enemy.position().subtract(player.position()),
                    stronger ? 1.45 : 0.9, 0.25);
            // Solar beam from the user onto each struck enemy.
            SolarBeam.ray(player, player.position().add(0.0, 1.0, 0.0),
                    enemy.getBoundingBox().getCenter(), stronger ? 0.2 : 0.14, 8);
            hit = true;
        }
        MutationVisuals.at(player, MutationVisuals.Kind.SOLAR_BURST, player.position(), stronger ? 7.0 : 5.0, 24);
        SolarBeam.spokes(player, stronger);
        MutationEffects.sound(player, SoundEvents.BEACON_DEACTIVATE, 0.85F);
        if (hit) MutationManager.award(player, Mutation.SUNSPOT,
                stronger ? Ability.SOLAR_NOVA.name() : Ability.SOLAR_FLARE.name(), 5);
    }

    /**
     * Accepts player and mob melee damage types, including the no-aggro mob variant. Other damage
     * types do not count.
     */
    private static boolean melee(DamageSource source) {
        return source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO);
    }

    /** Bare-hand damage bonus while Jubilee or Sunspot is active. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void punchBonus(LivingIncomingDamageEvent event) {
        // At LOWEST priority the flat bonus is added after other listeners have changed the
        // amount. It applies only to positive player-attack damage, dealt with an empty main hand,
        // against a valid enemy.
        if (event.getAmount() <= 0F || !event.getSource().is(DamageTypes.PLAYER_ATTACK)
                || !(event.getSource().getEntity() instanceof ServerPlayer player)
                || !player.getMainHandItem().isEmpty() || !enemy(player, event.getEntity())) return;
        // Jubilee is checked first, so if both forms were active only Jubilee's +2 (+3 at level 5)
        // would apply. Sunspot needs level 2 to give the same bonus.
        if (active(player, Mutation.JUBILEE)) {
            event.setAmount(event.getAmount()
                    + (MutationData.of(player).level(Mutation.JUBILEE) >= 5 ? 3 : 2));
        } else if (active(player, Mutation.SUNSPOT)
                && MutationData.of(player).level(Mutation.SUNSPOT) >= 2) {
            event.setAmount(event.getAmount()
                    + (MutationData.of(player).level(Mutation.SUNSPOT) >= 5 ? 3 : 2));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void successfulHit(LivingDamageEvent.Pre event) {
        // Reads the damage left after reductions, so a fully absorbed hit produces no visuals,
        // awards or retaliation.
        if (event.getNewDamage() <= 0F || !melee(event.getSource())) return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer player && active(player, Mutation.SUNSPOT)) {
            MutationManager.award(player, Mutation.SUNSPOT, "solar_resilience", 2);
        }
        // The clip from the attacker's eyes toward the box centre finds nothing when the eyes are
        // inside the box, which is why it falls back to the centre.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && attacker.getMainHandItem().isEmpty() && enemy(attacker, victim)) {
            // Emit from the struck face of the victim's hitbox.
            Vec3 impact = victim.getBoundingBox().clip(attacker.getEyePosition(),
                    victim.getBoundingBox().getCenter()).orElse(victim.getBoundingBox().getCenter());
            if (active(attacker, Mutation.JUBILEE)) {
                fireworksPunch(attacker, victim, impact);
            } else if (active(attacker, Mutation.SUNSPOT)
                    && MutationData.of(attacker).level(Mutation.SUNSPOT) >= 2) {
                MutationVisuals.at(attacker, MutationVisuals.Kind.SOLAR_IMPACT, impact, 0.7, 10);
                MutationVisuals.at(attacker, MutationVisuals.Kind.SOLAR_IMPACT, attacker.getEyePosition()
                        .add(attacker.getLookAngle().scale(0.6)).add(0.0, -0.35, 0.0), 0.25, 4);
                MutationEffects.push(victim, victim.position().subtract(attacker.position()), 0.3, 0.05);
                MutationManager.award(attacker, Mutation.SUNSPOT, "solar_strike", 3);
            }
        }
        // Jubilee retaliation: any living melee attacker that passes the filter takes 2 (3 at
        // level 5) indirect magic damage credited to the victim. The visual plays whether or not
        // that damage lands.
        if (victim instanceof ServerPlayer player && active(player, Mutation.JUBILEE)
                && event.getSource().getEntity() instanceof LivingEntity attacker && enemy(player, attacker)) {
            float damage = MutationData.of(player).level(Mutation.JUBILEE) >= 5 ? 3.0F : 2.0F;
            attacker.hurt(player.damageSources().indirectMagic(player, player), damage);
            MutationVisuals.at(player, MutationVisuals.Kind.FIREWORK_IMPACT, attacker.getBoundingBox().getCenter(), 0.65, 10);
        }
    }

    /**
     * Plays the punch burst and knocks the target back. Other visible enemies within 2 blocks of
     * the impact take 2 (3 at level 5) splash damage. Then the target's blindness counter
     * advances.
     */
    private static void fireworksPunch(ServerPlayer player, LivingEntity target, Vec3 impact) {
        int level = MutationData.of(player).level(Mutation.JUBILEE);
        MutationVisuals.at(player, MutationVisuals.Kind.FIREWORK_IMPACT, impact, 2.0, 12);
        MutationEffects.push(target, target.position().subtract(player.position()), 0.3, 0.05);
        // Splash damage to nearby enemies; only the punched target counts toward blindness.
        for (LivingEntity nearby : MutationEffects.nearby(player, impact, 2.0)) {
            if (nearby == target || !enemy(player, nearby) || !player.hasLineOfSight(nearby)) continue;
            if (MutationEffects.hurt(player, nearby, level >= 5 ? 3.0F : 2.0F)) {
                MutationEffects.push(nearby, nearby.position().subtract(impact), 0.3, 0.05);
            }
        }
        MutationRuntime runtime = MutationRuntime.of(player);
        long now = MutationManager.now(player);
        // A target with no record starts at zero hits and readiness 0, so its first third punch
        // can always blind.
        BlindHits hits = runtime.fireworkHits.getOrDefault(target.getUUID(),
                new BlindHits(0, 0L, now));
        // The count runs 1, 2, 0. Every third punch wraps to 0 and blinds if the 120-tick lockout
        // has passed. For example, a third punch at tick 500 blinds and sets ready to 620; a third
        // punch at 560 resets the count without blinding.
        int count = (hits.hits() + 1) % 3;
        long readyAt = hits.ready();
        if (count == 0 && now >= readyAt) {
            MutationEffects.effect(target, MobEffects.BLINDNESS, level >= 5 ? 60 : 40, 0);
            readyAt = now + 120L;
        }
        runtime.fireworkHits.put(target.getUUID(), new BlindHits(count, readyAt, now));
        MutationManager.award(player, Mutation.JUBILEE, "firework_punch", 3);
    }

    /**
     * Per-target punch state: hits in the current cycle of three, the tick from which blindness
     * can apply again, and the tick of the latest punch, which the 1200-tick expiry in tick
     * measures from.
     */
    record BlindHits(int hits, long ready, long lastHit) {}
}
