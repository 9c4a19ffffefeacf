/*
 * Runs the magnetism mutation's active abilities on the server: it checks and charges each key
 * press, runs the chosen technique, and keeps the timed effects and held channels going each tick.
 * A press flows input → MagneticSources.cast → perform, and energy and cooldown are charged only
 * when that chain reports SUCCESS. Per-player timers, orbit shards and the current channel live in
 * a Session held in SESSIONS. CONTROLLED records which player holds each controlled entity, so
 * magnetic and telekinetic users can contest it. Events for ticks, damage, logout, death,
 * dimension change and server stop keep both maps in step through clear.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MagneticPowers {
    /**
     * Keys are held weakly, so an entry can also vanish once its player object is collected; tick
     * removes a session once nothing in it is still running.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
    /**
     * Maps a controlled entity to the player whose channel holds it; the weak keys let dead or
     * unloaded entities drop out without an explicit release.
     */
    private static final Map<Entity, ServerPlayer> CONTROLLED = new WeakHashMap<>();

    static final class Session {
        ResourceKey<Level> dimension;
        /**
         * All of these are absolute times in MutationManager.now ticks; an ability counts as
         * active while now is below its value.
         */
        long parryUntil, orbitUntil, aegisUntil, channelEnds, nextPay, nextDamage;
        int shards;
        Ability channel;
        Entity target;
        double damageRemaining, captureRemaining;
        MagneticZones.Zone cataclysmZone;
        /**
         * Message for feedback that perform may set; input resets it to null before each cast so
         * an old message is never shown again.
         */
        String result;
    }

    private MagneticPowers() {}

    /**
     * Records the dimension at creation; tick compares it against the player's current dimension
     * and wipes the session on a mismatch.
     */
    private static Session session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(player, p -> {
            Session session = new Session();
            session.dimension = p.level().dimension();
            return session;
        });
    }

    /**
     * && binds tighter than ||, so this is true for an open channel here or for any sustained
     * state reported by zones, sources or biology.
     */
    public static boolean sustained(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        return session != null && session.channel != null || MagneticZones.maintained(player)
                || MagneticSources.pending(player) || MagneticBiology.sustained(player);
    }

    /**
     * Checks run in order: ownership and selection, Forge charge keep, recast, passive, unlock,
     * hold refresh, orbit release, cooldown, energy, and only then the cast.
     */
    static void input(ServerPlayer player, Ability ability, int slot) {
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        long now = MutationManager.now(player);
        Session session = session(player);
        if (!(MagneticSettings.handles(ability) || ability == Ability.METAL || ability == Ability.METAL_RUBBLE)
                || !data.mutant() || !data.owns(Mutation.MAGNETISM) || data.selected() != Mutation.MAGNETISM || !player.isAlive()
                || player.isSpectator()) return;
        // Pressing Forge while it is charging keeps the charge alive.
        if ((MagneticOffense.charging(player) && ability == Ability.MAG_FORGE)) {
            MagneticOffense.keep(player, slot);
            return;
        }
        // A recast handled by MagneticOffense ends the press before any cost or cooldown check.
        if (MagneticOffense.recast(player, ability)) return;
        if (ability.passive()) {
            notice(player, "This is a passive ability. Its presentation is controlled in the menu.");
            return;
        }
        if (!ability.available(data, Mutation.MAGNETISM)) {
            notice(player, MagneticSettings.omegaOnly(ability)
                    && data.classification(Mutation.MAGNETISM) != MutationClassification.OMEGA
                    ? "This magnetic technique requires Omega classification."
                    : ability.title + " unlocks at mastery " + ability.unlockLevel() + ".");
            return;
        }
        // Repeated input for the ability already held in this slot only refreshes the hold.
        if (runtime.held == ability && runtime.heldSlot == slot) {
            runtime.refreshHold(now);
            return;
        }

        // Pressing Orbit again while shards remain releases them.
        if (ability == Ability.MAG_ORBIT && session.shards > 0 && now < session.orbitUntil) {
            int shards = session.shards;
            session.shards = 0;
            MagneticShots.release(player, shards);
            MagneticNetwork.effect(player, MagneticNetwork.Kind.ORBIT, player.position(), player.position(), 2.1, 0, -1, 0);
            feedback(player, ability, "Released " + shards + " magnetic shard(s).");
            return;
        }
        // readyAt holds an absolute tick, compared with the same clock that cooldown writes to
        // below.
        if (now < data.readyAt(ability)) { notice(player, ability.title + " is on cooldown."); return; }
        int cost = MagneticSettings.integer(ability, "energy");
        if (data.energy() < cost) { notice(player, ability.title + " needs " + cost + " mutation energy."); return; }
        session.result = null;
        MagneticSources.Result result = MagneticSources.Result.FAILED;
        // The cast runs inside a lambda, which can only capture effectively final locals, so the
        // result is passed out through this holder; it starts at FAILED in case the callback never
        // sets it.
        AtomicReference<MagneticSources.Result> resolved = new AtomicReference<>(result);
        EnergyPowers.captureBudgetRemaining(cost,
                () -> resolved.set(MagneticSources.cast(player, ability, slot, () -> perform(player, ability, slot, session, now))));
        result = resolved.get();
        // Any result other than SUCCESS leaves energy, cooldown and mastery untouched, so a failed
        // aim costs nothing.
        if (result != MagneticSources.Result.SUCCESS) return;
        MutationManager.spend(data, now, cost, true);
        // Cooldowns are stated in seconds and stored in ticks: a cooldown of 8 at the current
        // level gives now + 160. Iron Grasp skips this because released sets its cooldown when the
        // grasp ends.
        if (ability != Ability.MAG_IRON_GRASP) data.cooldown(ability,
                now + 20L * ability.cooldown(data.level(Mutation.MAGNETISM)));
        MutationManager.award(player, Mutation.MAGNETISM, ability.name(), 2);
        feedback(player, ability, session.result == null ? ability.title + " cast." : session.result);
    }

    /**
     * Returns whether the technique took effect; false goes back through MagneticSources.cast and
     * stops input from charging the player. Paths that fail send their own notice first.
     */
    private static boolean perform(ServerPlayer player, Ability ability, int inputSlot, Session session, long now) {
        if (ability == Ability.MAG_SENSING_PULSE) {
            int count = MagneticSense.pulse(player);
            session.result = count == 0 ? "Magnetic Scan found no nearby fields."
                    : "Magnetic Scan picked up " + count + " nearby fields.";
            return true;
        }
        MutationData data = MutationData.of(player);
        int level = data.level(Mutation.MAGNETISM);
        double range = MagneticSettings.range(ability);
        // The aim reach is at least one block even when the configured range is zero or negative.
        MutationEffects.Trace trace = MutationEffects.aim(player, Math.max(1, range), 0.3F);
        LivingEntity target = trace.target();
        switch (ability) {
            case METAL, METAL_RUBBLE -> {
                MutationProjectiles.launch(player, ability, level);
                MagneticNetwork.effect(player, MagneticNetwork.Kind.EXTRACTION, player.getEyePosition().add(player.getLookAngle().scale(0.4)), player.getEyePosition(), 0.4, 8, player.getId(), 2);
                return true;
            }
            case MAG_HEMIC_INTERFERENCE, MAG_VASCULAR_GRASP, MAG_CRIMSON_DOMINION -> {
                return MagneticBiology.cast(player, ability, inputSlot);
            }
            case MAG_WEAPON_TUG -> {
                if (target == null || !MagneticMaterials.weapon(target, level)) { notice(player, "Aim at an enemy with an eligible metallic weapon."); return false; }
                MagneticStatus.tug(player, target, MagneticSettings.ticks(ability));
                tether(player, target); return true;
            }
            case MAG_PARRY -> {
                // With Electromagnetic Perception unlocked, the parry window is lengthened by a
                // configured number of ticks, and the visual effect gets the same length.
                int bonus = Ability.MAG_EM_PERCEPTION.available(data, Mutation.MAGNETISM)
                        ? CharacterConfig.i("magnetism.perception.parryBonusTicks") : 0;
                session.parryUntil = now + MagneticSettings.ticks(ability) + bonus;
                MagneticNetwork.effect(player, MagneticNetwork.Kind.PARRY, player.position(), player.getLookAngle(), MagneticSettings.radius(ability), MagneticSettings.ticks(ability) + bonus, -1, 0); return true;
            }
            case MAG_ORBIT -> {
                // Casting Orbit always resets to three shards, even if some were left from before.
                session.shards = 3; session.orbitUntil = now + MagneticSettings.ticks(ability);
                MagneticNetwork.effect(player, MagneticNetwork.Kind.ORBIT, player.position(), player.position(), MagneticSettings.radius(ability), MagneticSettings.ticks(ability), -1, session.shards); return true;
            }
            case MAG_SNARE -> {
                if (target == null || !MagneticMaterials.armored(target, level) || !MagneticMaterials.eligible(player, target, true)) { notice(player, "Ferrous Snare needs eligible metallic armor."); return false; }
                double resistance = MagneticMaterials.resistance(player, target);
                if (resistance >= CharacterConfig.d("magnetism.control.resistThreshold")) { notice(player, "That target resists the magnetic restraint."); return false; }
                // Resistance shortens the snare in proportion: 60 ticks at resistance 0.25 give
                // 45; at 0.95 the 3 ticks come out are raised to the 4-tick floor.
                MagneticStatus.snare(player, target, Math.max(4, (int) (MagneticSettings.ticks(ability) * (1 - resistance))));
                // Snare damage is physical, so its source names the player as both direct and
                // causing entity.
                damage(player, target, (float) MagneticSettings.damage(ability, level), false);
                MagneticNetwork.effect(player, MagneticNetwork.Kind.SNARE, player.position(), target.position(), 1, MagneticSettings.ticks(ability), target.getId(), 0); return true;
            }
            case MAG_FORGE -> { return MagneticOffense.beginCharge(player, inputSlot); }
            case MAG_FORTRESS -> { return MagneticOffense.beginArsenal(player); }
            case MAG_RAILGUN -> { railgun(player, session, level); return true; }
            case MAG_AEGIS -> {
                session.aegisUntil = now + MagneticSettings.ticks(ability);
                MagneticNetwork.effect(player, MagneticNetwork.Kind.AEGIS, player.position(), player.position(), 1.15, MagneticSettings.ticks(ability), -1, 0); return true;
            }
            case MAG_IRON_GRASP -> {
                // Shields are pulled first; a claimed grasp target still starts the channel.
                boolean pulled = ShieldMagnetism.pull(player, range, false);
                Entity grasp = controlTarget(player, range);
                if (grasp != null && claim(player, grasp)) {
                    startChannel(player, session, ability, inputSlot, grasp, now);
                    MagneticLift.acquire(grasp, "grasp:" + player.getUUID());
                    return true;
                }
                if (pulled) { data.cooldown(ability, now + 20L * ability.cooldown(level)); return true; }
                notice(player, "Aim at a controllable metal-armored entity or eligible dropped metal object.");
                return false;
            }
            case MAG_FERROUS_CIRCULATION -> {
                if (target == null || !MagneticBiology.eligible(player, target) || MagneticMaterials.resistance(player, target) >= CharacterConfig.d("magnetism.control.resistThreshold")) {
                    notice(player, "Aim at a visible, unprotected living enemy."); return false; }
                // The channel has a damage pool and a capture budget: tickChannel deals a third of
                // the ability's damage per second until the pool or the channel time runs out.
                startChannel(player, session, ability, inputSlot, target, now);
                session.damageRemaining = MagneticSettings.damage(ability, level);
                session.captureRemaining = MagneticSettings.integer(ability, "energy"); return true;
            }
            case MAG_EMP, MAG_LOCKDOWN -> {
                int affected = MagneticDisruption.pulse(player, MagneticSettings.radius(ability), MagneticSettings.ticks(ability));
                // Only Lockdown destabilizes opposing constructs; EMP reports zero for them.
                int disrupted = ability == Ability.MAG_LOCKDOWN ? MagneticConstructs.destabilize(player, MagneticSettings.radius(ability)) : 0;
                session.result = ability.title + ": " + affected + " compatible system(s), " + disrupted + " opposing section(s) disrupted.";
                MagneticNetwork.effect(player, MagneticNetwork.Kind.EMP, player.position(), player.position(), MagneticSettings.radius(ability), 40, -1, ability == Ability.MAG_LOCKDOWN ? 3 : 1); return true;
            }
            case MAG_DOMINION, MAG_POLAR_REVERSAL, MAG_MAELSTROM -> {
                // A null zone means the per-player area limit was reached.
                if (MagneticZones.create(player, ability) == null) { notice(player, "Your magnetic area-effect limit is reached."); return false; }
                return true;
            }
            case MAG_CATACLYSM -> {
                MagneticZones.Zone zone = MagneticZones.create(player, ability);
                if (zone == null) { notice(player, "Your magnetic area-effect limit is reached."); return false; }
                // Cataclysm channels with no target; its zone is stored so released can drop it if
                // the charge does not finish.
                startChannel(player, session, ability, inputSlot, null, now);
                session.cataclysmZone = zone;
                // Overrides the channel end that startChannel set: a charge time of 3 seconds ends
                // the charge 60 ticks after the cast.
                session.channelEnds = now + Math.round(20 * CharacterConfig.d("magnetism.cataclysm.chargeSeconds"));
                session.result = "Geomagnetic Cataclysm charging: keep holding the key for three seconds. Damage interrupts the charge.";
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * Picks the nearest thing on the aim ray, either the traced entity or a dropped metal item,
     * and returns null unless the winner is eligible for metallic control.
     */
    private static Entity controlTarget(ServerPlayer player, double range) {
        MutationEffects.Trace trace = MutationEffects.aim(player, range, 0.3F);
        Entity best = trace.target();
        double bestDistance = best == null ? Double.POSITIVE_INFINITY : player.distanceToSqr(best);
        // Eligible dropped metal items in view around the aim ray are candidates as well.
        AABB cone = new AABB(player.getEyePosition(), trace.end()).inflate(0.5);
        for (ItemEntity item : player.serverLevel().getEntitiesOfClass(ItemEntity.class, cone,
                candidate -> MagneticMaterials.eligible(player, candidate, true) && player.hasLineOfSight(candidate))) {
            // An item wins only if its padded box crosses the aim ray and it is closer than the current pick.
            if (item.getBoundingBox().inflate(0.4).clip(player.getEyePosition(), trace.end()).isPresent()
                    && player.distanceToSqr(item) < bestDistance) {
                best = item;
                bestDistance = player.distanceToSqr(item);
            }
        }
        return best == null || !MagneticMaterials.eligible(player, best, true) ? null : best;
    }

    /**
     * Turns a cast into a held channel: any earlier hold is stopped first, and energy payments and
     * damage ticks first fall due one second (20 ticks) after the cast.
     */
    private static void startChannel(ServerPlayer player, Session session, Ability ability, int inputSlot, Entity target, long now) {
        MutationRuntime runtime = MutationRuntime.of(player);
        runtime.stopHolding();
        if (session.channel != null) released(player, session.channel);
        session.channel = ability;
        session.target = target;
        session.channelEnds = now + MagneticSettings.ticks(ability);
        session.nextPay = now + 20L;
        session.nextDamage = now + 20L;
        // The hold is anchored to the cast tick.
        runtime.held = ability; runtime.heldSlot = inputSlot; runtime.heldSince = now;
        runtime.refreshHold(now);
    }

    /**
     * Contest used for area control: it does not check eligibility or resistance and does not
     * record the entity in CONTROLLED. It fails when another holder is at least as strong, or when
     * a telekinetic grip wins; otherwise the other holder's channel is stopped.
     */
    static boolean claimArea(ServerPlayer player, Entity entity) {
        ServerPlayer current = CONTROLLED.get(entity);
        if (current != null && current != player && MagneticMaterials.controlPower(current, Mutation.MAGNETISM)
                >= MagneticMaterials.controlPower(player, Mutation.MAGNETISM)) return false;
        if (!contestTelekinesis(player, entity)) return false;
        if (current != null && current != player) MutationRuntime.of(current).stopHolding();
        return true;
    }

    /** Claims an entity for control without requiring metallic armour. */
    static boolean claimBiological(ServerPlayer player, Entity entity) { return claim(player, entity, false); }

    /**
     * The two-argument remove deletes the entry only while this player still owns it, so a player
     * who lost the entity to a stronger field cannot free it from the new owner.
     */
    static void releaseControlled(ServerPlayer player, Entity entity) { CONTROLLED.remove(entity, player); }

    private static boolean claim(ServerPlayer player, Entity entity) { return claim(player, entity, true); }

    /**
     * Eligibility and resistance are checked before any contest, so an ineligible target never
     * stops another player's hold. On equal control power the current owner keeps the entity.
     */
    private static boolean claim(ServerPlayer player, Entity entity, boolean requireMetallicArmour) {
        if (!MagneticMaterials.eligible(player, entity, requireMetallicArmour)
                || MagneticMaterials.resistance(player, entity) >= CharacterConfig.d("magnetism.control.resistThreshold")
                || !contestTelekinesis(player, entity)) return false;
        ServerPlayer current = CONTROLLED.get(entity);
        if (current != null && current != player) {
            if (MagneticMaterials.controlPower(current, Mutation.MAGNETISM) >= MagneticMaterials.controlPower(player, Mutation.MAGNETISM)) return false;
            // A stronger field takes ownership and stops the weaker channel.
            MutationRuntime.of(current).stopHolding();
        }
        CONTROLLED.put(entity, player); return true;
    }

    /**
     * Telekinetic grip contest: the magnetic side must be strictly stronger, so a tie goes to the
     * existing grip. A win stops the gripping player's hold.
     */
    private static boolean contestTelekinesis(ServerPlayer player, Entity entity) {
        ServerPlayer grip = PsychicPowers.gripOwner(entity);
        if (grip == null || grip == player) return true;
        if (MagneticMaterials.controlPower(player, Mutation.MAGNETISM)
                <= MagneticMaterials.controlPower(grip, Mutation.TELEKINESIS)) return false;
        MutationRuntime.of(grip).stopHolding();
        return true;
    }

    /** Contest used when telekinesis tries to grip an entity under magnetic control. */
    static boolean contestPsychicGrip(ServerPlayer player, Entity entity) {
        ServerPlayer owner = CONTROLLED.get(entity);
        if (owner == null || owner == player) return true;
        if (MagneticMaterials.controlPower(player, Mutation.TELEKINESIS)
                <= MagneticMaterials.controlPower(owner, Mutation.MAGNETISM)) return false;
        MutationRuntime.of(owner).stopHolding(); return true;
    }

    /**
     * Tears down the active channel: frees the controlled target and its lift, starts Iron Grasp's
     * cooldown from release time, drops an uncharged Cataclysm zone, and clears the tether and
     * circulation visuals for every ability.
     */
    static void released(ServerPlayer player, Ability ability) {
        Session session = SESSIONS.get(player);
        if (session == null || session.channel != ability) {
            // Only the currently active channel can be released.
            return;
        }
        session.channel = null;
        if (session.target != null) {
            CONTROLLED.remove(session.target, player);
            MagneticLift.release(session.target, "grasp:" + player.getUUID());
            session.target = null;
        }
        if (ability == Ability.MAG_IRON_GRASP) MutationData.of(player).cooldown(ability,
                MutationManager.now(player) + 20L * ability.cooldown(MutationData.of(player).level(Mutation.MAGNETISM)));
        if (ability == Ability.MAG_CATACLYSM && session.cataclysmZone != null && !session.cataclysmZone.charged) MagneticZones.remove(session.cataclysmZone);
        session.cataclysmZone = null;
        MagneticNetwork.effect(player, MagneticNetwork.Kind.TETHER, player.position(), player.position(), 1, 0, -1, 0);
        MagneticNetwork.effect(player, MagneticNetwork.Kind.CIRCULATION, player.position(), player.position(), 1, 0, -1, 0);
    }

    /**
     * True only while the Cataclysm channel is open on this zone and the player is still holding
     * its key.
     */
    static boolean charging(ServerPlayer player, MagneticZones.Zone zone) {
        Session session = SESSIONS.get(player);
        return session != null && session.channel == Ability.MAG_CATACLYSM && session.cataclysmZone == zone && MutationRuntime.of(player).held == Ability.MAG_CATACLYSM;
    }

    /**
     * Clears the channel directly instead of calling released, so the zone created for this
     * Cataclysm is kept.
     */
    static void finishCharge(ServerPlayer player, MagneticZones.Zone zone) {
        Session session = SESSIONS.get(player);
        if (session != null && session.cataclysmZone == zone) {
            session.channel = null; session.cataclysmZone = null;
            MutationRuntime.of(player).stopHolding();
            notice(player, "Geomagnetic Cataclysm unleashed.");
        }
    }

    private static void railgun(ServerPlayer player, Session session, int level) {
        MutationData.of(player);
        int mass = 0;
        // The damage budget is the configured base scaled by level growth and capped at the global
        // maximum budget.
        float budget = (float) Math.min(CharacterConfig.d("magnetism.maxDamageBudget"),
                (MagneticSettings.value(Ability.MAG_RAILGUN, "damageBudget")
                + (mass != 0 ? CharacterConfig.d("magnetism.railgun.materialBonus") : 0))
                * MagneticSettings.growth(level));
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(MagneticSettings.range(Ability.MAG_RAILGUN)));
        BlockHitResult block = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The shot stops at the first solid block collider; fluids are ignored.
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        ShieldCombat.Contact shield = ShieldCombat.intercept(player.serverLevel(), player, eye, end, 0.12F, false, true);
        // A shield on the path shortens the shot to its contact point, so entities behind the
        // shield are not hit.
        if (shield != null) { end = shield.point(); ShieldCombat.impact(shield); }
        Vec3 finalEnd = end;
        // The search box is padded 0.2 and each hitbox 0.15 before clipping against the shot line;
        // the hits are sorted by squared distance and cut to the nearest two.
        List<LivingEntity> targets = player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(eye, end).inflate(0.2),
                        entity -> MutationEffects.eligible(player, entity) && entity.getBoundingBox().inflate(0.15).clip(eye, finalEnd).isPresent())
                .stream().sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(2).toList();
        // The nearest target takes the full budget; the second takes budget times the configured
        // multiplier, e.g. 20 × 0.5 = 10.
        for (int i = 0; i < targets.size(); i++) damage(player, targets.get(i), budget * (i == 0 ? 1 : (float) CharacterConfig.d("magnetism.railgun.secondTargetMultiplier")), false);
        // Block damage applies only when no shield stopped the shot and it ended on a block.
        if (shield == null && block.getType() == HitResult.Type.BLOCK) MagneticConstructs.hit(player, player.serverLevel(), block.getBlockPos(), budget);
        MagneticNetwork.effect(player, MagneticNetwork.Kind.RAILGUN, eye, end, 0.12, 10, -1, mass != 0 ? 1 : 0);
        session.result = "Railgun fired using " + MagneticSources.required(Ability.MAG_RAILGUN) + " metal mass.";
        MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(-4_000_000 - player.getId(), MutationModel.METAL_ROD,
                player.level().dimension(), eye, player.getLookAngle().scale(8), 4, EnergyColour.of(player)));
    }

    /**
     * Resolves the damage type from the registry on each call; getHolderOrThrow throws if the
     * xgene type is missing. Zero or negative amounts and ineligible targets return false before
     * anything is resolved.
     */
    static boolean damage(ServerPlayer player, LivingEntity target, float amount, boolean electromagnetic) {
        if (amount <= 0 || !MutationEffects.eligible(player, target)) return false;
        var type = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene",
                electromagnetic ? "magnetic_em" : "magnetic_physical"));
        var holder = player.serverLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type);
        // Electromagnetic damage has no direct entity and only names the player as its cause;
        // physical damage names the player as both.
        return target.hurt(electromagnetic ? new DamageSource(holder, null, player) : new DamageSource(holder, player, player), amount);
    }

    /**
     * Returns the first shield that applies, or null: Arsenal against electromagnetic projectiles,
     * then Parry, then Orbit.
     */
    static ShieldCombat.Shield projectileShield(ServerPlayer player, boolean electromagnetic, Vec3 incoming) {
        MutationData data = MutationData.of(player);
        Session session = SESSIONS.get(player);
        long now = MutationManager.now(player);
        // A defensive Arsenal shields against electromagnetic projectiles regardless of session state.
        if (MagneticOffense.defensive(player) && electromagnetic) return new ShieldCombat.Shield(player, ShieldCombat.Kind.MAGNETIC, 2, ShieldCombat.Special.ARSENAL);
        // Past this point a living, non-spectator mutant with energy left is required.
        if (session == null || !player.isAlive() || player.isSpectator() || !data.mutant() || data.energy() == 0) return null;
        // Parry covers only electromagnetic projectiles coming from in front: the look vector's
        // dot with the direction to the source must exceed 0.25, about 75 degrees off centre. A
        // null incoming direction always passes.
        if (electromagnetic && now < session.parryUntil && Ability.MAG_PARRY.available(data, Mutation.MAGNETISM)
                && (incoming == null || player.getLookAngle().dot(incoming.subtract(player.getEyePosition()).normalize()) > 0.25D))
            return new ShieldCombat.Shield(player, ShieldCombat.Kind.MAGNETIC, MagneticSettings.radius(Ability.MAG_PARRY), ShieldCombat.Special.PARRY);
        // Orbit shields against any projectile kind while a shard remains.
        if (session.shards > 0 && now < session.orbitUntil && Ability.MAG_ORBIT.available(data, Mutation.MAGNETISM))
            return new ShieldCombat.Shield(player, ShieldCombat.Kind.MAGNETIC, MagneticSettings.radius(Ability.MAG_ORBIT), ShieldCombat.Special.ORBIT);
        if (electromagnetic && MagneticOffense.defensive(player))
            return new ShieldCombat.Shield(player, ShieldCombat.Kind.MAGNETIC, 2, ShieldCombat.Special.ARSENAL);
        return null;
    }

    /**
     * Each blocked hit costs one shard. The refreshed effect carries the orbit's remaining ticks,
     * or zero once the last shard is gone.
     */
    static void consumeShard(ServerPlayer player) {
        Session session = SESSIONS.get(player);
        if (session == null || session.shards <= 0) return;
        session.shards--;
        MagneticNetwork.effect(player, MagneticNetwork.Kind.ORBIT, player.position(), player.position(), 2.1,
                session.shards == 0 ? 0 : (int) (session.orbitUntil - MutationManager.now(player)), -1, session.shards);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MutationData data = MutationData.of(player);
        Session session = SESSIONS.get(player);
        long now = MutationManager.now(player);
        // Losing the mutation, dying, becoming a spectator or being in a different dimension from
        // the session wipes every magnetic state.
        if (!player.isAlive() || player.isSpectator() || !data.mutant()
                || !data.owns(Mutation.MAGNETISM) || session != null && session.dimension != player.level().dimension()) {
            clear(player); return;
        }
        // With no energy left, clear runs with false, which skips MagneticOffense.clear but still
        // drops everything else.
        if (data.energy() == 0) { clear(player, false); return; }
        MagneticSense.tick(player, now);
        // Visuals are resent every 10 ticks with a 20-tick lifetime, so each one overlaps the next
        // and the field stays visible.
        if (MagneticField.active(player) && now % 10 == 0)
            MagneticNetwork.effect(player, MagneticNetwork.Kind.FIELD, player.position(), player.position(),
                    MagneticSettings.radius(Ability.MAGNETIC_FIELD_TOGGLE), 20, -1, data.level(Mutation.MAGNETISM));
        if (session == null) return;
        // Shards are lost when the orbit expires or Orbit is no longer available.
        if (!Ability.MAG_ORBIT.available(data, Mutation.MAGNETISM) || now >= session.orbitUntil) session.shards = 0;
        if (session.shards > 0 && now % 10 == 0)
            MagneticNetwork.effect(player, MagneticNetwork.Kind.ORBIT, player.position(), player.position(), 2.1, (int) (session.orbitUntil - now), -1, session.shards);
        if (session.channel != null) tickChannel(player, data, session, now);
        // A session that has nothing left running is dropped, so SESSIONS holds only players with
        // live magnetic state.
        if (session.channel == null && session.shards == 0 && now >= session.parryUntil && now >= session.aegisUntil) SESSIONS.remove(player);
    }

    /**
     * Runs one tick of the open channel. Failed checks end the hold, and a lost hold or lost
     * ability also releases the channel.
     */
    private static void tickChannel(ServerPlayer player, MutationData data, Session session, long now) {
        MutationRuntime runtime = MutationRuntime.of(player);
        Ability ability = session.channel;
        if (runtime.held != ability || now >= runtime.heldUntil || !data.owns(Mutation.MAGNETISM) || !ability.available(data, Mutation.MAGNETISM)) {
            runtime.stopHolding(); released(player, ability); return; }
        // Cataclysm has no target, so the target checks and effects below don't apply to it.
        if (ability == Ability.MAG_CATACLYSM) return;
        Entity target = session.target;
        // Range is compared squared: a range of 12 gives a limit of 144. Only Iron Grasp requires
        // metallic armour here.
        if (target == null || !target.isAlive() || target.level() != player.level() || player.distanceToSqr(target) > Math.pow(MagneticSettings.range(ability), 2)
                || !player.hasLineOfSight(target) || !MagneticMaterials.eligible(player, target, ability == Ability.MAG_IRON_GRASP)) {
            // This stops the hold without calling released; released runs from the first check on
            // a later tick, once the hold no longer matches the channel.
            runtime.stopHolding(); return; }
        if (ability == Ability.MAG_IRON_GRASP) {
            if (MagneticMaterials.resistance(player, target) >= CharacterConfig.d("magnetism.control.resistThreshold")) {
                runtime.stopHolding(); notice(player, "The target broke your magnetic grasp."); return; }
            // Energy is paid once every 20 ticks, rounded up to whole points: 2.5 per second costs
            // 3.
            if (now >= session.nextPay) {
                session.nextPay = now + 20L;
                if (!MutationManager.spend(data, now, (int) Math.ceil(CharacterConfig.d("magnetism.grasp.energyPerSecond")), false)) {
                    runtime.stopHolding(); notice(player, "Iron Grasp stopped: energy depleted."); return; }
            }
            Vec3 destination = player.getEyePosition().add(player.getLookAngle().scale(5));
            BlockHitResult obstruction = player.level().clip(new ClipContext(player.getEyePosition(), destination, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // When a block is in the way, the target's destination is pulled back along the look
            // vector by its width plus 0.4, so it isn't pushed into the wall.
            if (obstruction.getType() == HitResult.Type.BLOCK) destination = obstruction.getLocation().subtract(player.getLookAngle().scale(target.getBbWidth() + 0.4));
            // The push is 30% of the gap each tick, so the target eases toward the point: a
            // 2-block gap gives a 0.6 push.
            MagneticMaterials.force(player, target, destination.subtract(target.getBoundingBox().getCenter()).scale(0.3));
            target.resetFallDistance();
            // Keep a lifted living target levitating.
            if (target instanceof LivingEntity living && now % 5 == 0)
                MagneticStatus.effect(player, living, MobEffects.LEVITATION, 10, 0);
            if (now % 8 == 0) tether(player, target);
        } else if (target instanceof LivingEntity living) {
            // Circulation deals a third of its damage per second and never more than the pool
            // left: damage 9 gives three hits of 3.
            if (now >= session.nextDamage && now <= session.channelEnds) {
                session.nextDamage = now + 20L;
                double amount = Math.min(session.damageRemaining, MagneticSettings.damage(ability, data.level(Mutation.MAGNETISM)) / 3D);
                // The capture budget returned for this hit is stored for the next one.
                session.captureRemaining = EnergyPowers.captureBudgetRemaining(session.captureRemaining,
                        () -> MagneticBiology.damage(player, living, (float) amount));
                session.damageRemaining -= amount;
            }
            MagneticStatus.effect(player, living, MobEffects.MOVEMENT_SLOWDOWN, 12, 3);
            MagneticStatus.effect(player, living, MobEffects.WEAKNESS, 30, 1);
            if (now % 8 == 0) MagneticNetwork.effect(player, MagneticNetwork.Kind.CIRCULATION, player.position(), living.position(), 0.8, 16, living.getId(), 0);
        }
        // Once channelEnds is reached the hold stops, and the next tick's first check releases the
        // channel.
        if (now >= session.channelEnds) runtime.stopHolding();
    }

    /**
     * Runs at high priority on incoming damage, before the amount is final, and cuts only
     * projectile damage that EnergyPowers.compatible does not match.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void aegis(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player);
        if (session == null || MutationManager.now(player) >= session.aegisUntil
                || MutationData.of(player).energy() <= 0 || !Ability.MAG_AEGIS.available(MutationData.of(player), Mutation.MAGNETISM)
                || !event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                || EnergyPowers.compatible(event.getSource(), player)) return;
        // Scales by one minus the configured reduction: 10 damage with reduction 0.4 becomes 6.
        event.setAmount((float) (event.getAmount() * (1 - CharacterConfig.d("magnetism.aegis.reduction"))));
    }

    /**
     * Runs last, after damage is final; any real damage taken while Cataclysm is still charging
     * breaks the hold. The negated test also skips a NaN amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interrupted(LivingDamageEvent.Post event) {
        if (!(event.getNewDamage() > 0) || !(event.getEntity() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player);
        if (session != null && session.channel == Ability.MAG_CATACLYSM && session.cataclysmZone != null && !session.cataclysmZone.charged) {
            MutationRuntime.of(player).stopHolding(); notice(player, "Geomagnetic Cataclysm interrupted during charging."); }
    }

    /**
     * Appends the shield-type abilities still running to a comma-delimited list; an empty list
     * starts with a comma, so Orbit alone gives ",MAG_ORBIT,".
     */
    static void snapshot(ServerPlayer player, CompoundTag tag) {
        MagneticOffense.snapshot(player, tag);
        Session session = SESSIONS.get(player);
        if (session == null) return;
        long now = MutationManager.now(player);
        String active = tag.getString("sustainedAbilities");
        if (active.isEmpty()) active = ",";
        if (session.shards > 0 && now < session.orbitUntil) active += Ability.MAG_ORBIT.name() + ",";
        if (now < session.aegisUntil) active += Ability.MAG_AEGIS.name() + ",";
        if (now < session.parryUntil) active += Ability.MAG_PARRY.name() + ",";
        tag.putString("sustainedAbilities", active);
    }

    static void clear(ServerPlayer player) { clear(player, true); }

    /**
     * Releases any open channel before the session is removed, so controlled targets and lifts are
     * freed, then clears the visuals and every other magnetic subsystem.
     */
    private static void clear(ServerPlayer player, boolean clearOffense) {
        if (clearOffense) MagneticOffense.clear(player);
        MagneticSources.clear(player);
        MagneticBiology.clear(player);
        Session session = SESSIONS.get(player);
        if (session != null && session.channel != null) { Ability channel = session.channel; MutationRuntime.of(player).stopHolding(); released(player, channel); }
        if (session != null) {
            MagneticNetwork.Kind[] kinds = {MagneticNetwork.Kind.PARRY, MagneticNetwork.Kind.ORBIT,
                    MagneticNetwork.Kind.AEGIS, MagneticNetwork.Kind.TETHER, MagneticNetwork.Kind.CIRCULATION};
            // Sends each visual with zero radius and duration.
            for (var kind : kinds) MagneticNetwork.effect(player, kind, player.position(), player.position(), 0, 0, -1, 0);
        }
        SESSIONS.remove(player); MagneticZones.clear(player); MagneticConstructs.clear(player); MagneticShots.clear(player);
        MagneticStatus.clear(player); MagneticSense.clear(player);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) clear(player); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) clear(player); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) clear(player); }
    @SubscribeEvent public static void stopping(ServerStoppingEvent event) {
        // Copies the keys first because clear removes entries from SESSIONS while the loop runs.
        for (var player : new ArrayList<>(SESSIONS.keySet())) clear(player);
        SESSIONS.clear(); CONTROLLED.clear(); MagneticSense.clear();
    }

    private static void tether(ServerPlayer player, Entity target) {
        // Tether visual from the player's eyes to the centre of the target's box, lasting 16
        // ticks; grasp repeats it every 8 ticks so it stays on screen.
        MagneticNetwork.effect(player, MagneticNetwork.Kind.TETHER, player.getEyePosition(), target.getBoundingBox().getCenter(), 1, 16, target.getId(), 0);
    }

    private static void notice(ServerPlayer player, String text) { MutationManager.hint(player, text); }

    /**
     * Plays the railgun's own sound or the common cue at half volume, shows the message, and syncs
     * mutation state to the client after each successful cast.
     */
    private static void feedback(ServerPlayer player, Ability ability, String text) {
        PsychicNetwork.pose(player, ability.held() ? 3 : 0, 20);
        player.serverLevel().playSound(null, player.blockPosition(), ability == Ability.MAG_RAILGUN
                ? SoundEvents.TRIDENT_THUNDER.value() : SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.5F, 1.2F);
        notice(player, text); MutationNetwork.sync(player);
    }
}
