/*
 * Decides which shield, if any, each server player projects, and uses it to stop projectiles,
 * beams and incoming damage. shield() picks the largest active power shield, intercept() tests a
 * movement segment against every player's sphere and vibranium shield and keeps the earliest
 * contact, and deflect() then destroys, returns or reflects the projectile while impact() plays
 * the hit feedback. Three event handlers drive this: a player tick that catches projectiles about
 * to cross a sphere, a projectile-impact handler that checks the path before the hit lands, and a
 * damage handler that cancels blockable hits. FEEDBACK is a per-owner cooldown shared by every
 * path and emptied when the server stops.
 */
package net.mcreator.xgene.mutation;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

// Shields intercept projectiles and beams that cross their surface.
@EventBusSubscriber(modid = "xgene")
public final class ShieldCombat {
    /**
     * Besides building the barrier shields, these radii are reused by resistedHit, which rebuilds
     * a contact point for damage already resisted.
     */
    static final double PSYCHIC_RADIUS = 2.3;
    static final double ENERGY_RADIUS = 1.25;
    enum Kind { MAGNETIC, TELEKINETIC, ENERGY, CYCLONE }
    enum Special { NONE, PARRY, ORBIT, ARSENAL, VIBRANIUM }

    record Shield(ServerPlayer owner, Kind kind, double radius, Special special) {
        Shield(ServerPlayer owner, Kind kind, double radius) { this(owner, kind, radius, Special.NONE); }
    }
    /**
     * fraction is the position along the tested segment, 0 at its start and 1 at its end, and it
     * is used to keep the earliest of several contacts; metallic is only read for vibranium
     * impacts.
     */
    record Contact(Shield shield, Vec3 point, double fraction, boolean metallic) {
        Contact(Shield shield, Vec3 point, double fraction) { this(shield, point, fraction, false); }
    }

    /**
     * Holds, for each shield owner, the MutationManager.now value before which impact feedback is
     * skipped, so a stream of hits does not spam visuals; weak keys let entries go once a player
     * object is no longer referenced.
     */
    private static final Map<ServerPlayer, Long> FEEDBACK = new WeakHashMap<>();
    private static final TagKey<DamageType> BLOCKABLE = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "shield_blockable"));

    private ShieldCombat() { }

    /**
     * Returns null for dead, spectating or non-mutant players and for players with zero energy,
     * and otherwise returns the largest active power shield. For example, with a telekinetic
     * barrier (2.3) and an energy barrier (1.25) both up, the telekinetic shield wins. A result
     * with a radius of zero or less counts as no shield.
     */
    static Shield shield(ServerPlayer player) {
        MutationData data = MutationData.of(player);
        if (!player.isAlive() || player.isSpectator() || !data.mutant() || data.energy() == 0) return null;
        Shield strongest = null;
        if (MagneticField.active(player)) strongest = new Shield(player, Kind.MAGNETIC, MagneticField.radius());
        if (PsychicProtection.canCast(player) && Ability.BARRIER.available(data, Mutation.TELEKINESIS)
                && PsychicPowers.active(player, Ability.BARRIER)) strongest = larger(strongest,
                new Shield(player, Kind.TELEKINETIC, PSYCHIC_RADIUS));
        if (Ability.ENERGY_BARRIER.available(data, Mutation.ENERGY_MANIPULATION)
                && EnergyPowers.active(player, "barrier")) strongest = larger(strongest, new Shield(player, Kind.ENERGY, ENERGY_RADIUS));
        if (WeatherPowers.shielded(player)) strongest = larger(strongest,
                new Shield(player, Kind.CYCLONE, WeatherSettings.radius(Ability.WEATHER_CYCLONE_SHIELD)));
        return strongest != null && strongest.radius > 0.0 ? strongest : null;
    }

    /**
     * The test is strictly greater, so on equal radii the shield checked earlier in shield() is
     * kept.
     */
    private static Shield larger(Shield current, Shield candidate) {
        return current == null || candidate.radius > current.radius ? candidate : current;
    }

    static Contact intercept(ServerLevel level, Entity source, Vec3 start, Vec3 end, float extra, boolean beam) {
        return intercept(level, source, start, end, extra, beam, false);
    }

    /**
     * Finds the earliest shield crossing on the segment from start to end across all players, or
     * null when the config switch for beams or projectiles is off or nothing is crossed. The
     * source player is skipped so that nobody blocks their own shot. extra, clamped to be
     * non-negative, widens every radius, for example by half a projectile's width.
     */
    static Contact intercept(ServerLevel level, Entity source, Vec3 start, Vec3 end, float extra, boolean beam, boolean metal) {
        if (!CharacterConfig.b(beam ? "shields.stopBeams" : "shields.stopProjectiles")) return null;
        Contact best = null;
        Vec3 ray = end.subtract(start);
        for (ServerPlayer player : level.players()) {
            if (player == source) continue;
            Shield shield = shield(player);
            if (!beam) {
                // The magnetic projectile shield is first queried without a point to get its
                // radius, then queried again at the computed crossing point, and it replaces the
                // power shield only when it is both present there and larger.
                Shield armoured = MagneticPowers.projectileShield(player, metal, null);
                if (armoured != null) {
                    double fraction = contactFraction(player.getBoundingBox().getCenter(),
                            armoured.radius + Math.max(0.0F, extra), start, ray);
                    if (Double.isFinite(fraction)
                            && MagneticPowers.projectileShield(player, metal, start.add(ray.scale(fraction))) != null
                            && (shield == null || armoured.radius > shield.radius)) shield = armoured;
                }
            }
            if (shield != null) {
                double fraction = contactFraction(player.getBoundingBox().getCenter(),
                        shield.radius + Math.max(0.0F, extra), start, ray);
                if (Double.isFinite(fraction) && (best == null || fraction < best.fraction))
                    best = new Contact(shield, start.add(ray.scale(fraction)), fraction, metal);
            }
            // The vibranium shield is tested on its own geometry and competes for the earliest
            // contact even when a power shield was found; a hit on it is reported as a fixed
            // 1.3-radius magnetic shield tagged VIBRANIUM.
            double shieldFraction = VibraniumShield.contact(player, start, ray, Math.max(0.0F, extra));
            if (Double.isFinite(shieldFraction) && (best == null || shieldFraction < best.fraction)) {
                best = new Contact(new Shield(player, Kind.MAGNETIC, 1.3, Special.VIBRANIUM),
                        start.add(ray.scale(shieldFraction)), shieldFraction, metal);
            }
        }
        return best;
    }

    // Solves the smallest boundary fraction of a finite ray.
    static double contactFraction(Vec3 centre, double radius, Vec3 start, Vec3 ray) {
        // Solves |relative + t*ray|² = radius² for t, i.e. length*t² + 2*projection*t + distance =
        // 0, and takes the smaller root. Example: centre at the origin, radius 1, start (3,0,0),
        // ray (-4,0,0) gives projection -12, distance 8, length 16, a discriminant of 16 and a
        // fraction of (12-4)/16 = 0.5, which is the point (1,0,0).
        Vec3 relative = start.subtract(centre);
        double projection = relative.dot(ray);
        double distance = relative.lengthSqr() - radius * radius;
        double length = ray.lengthSqr();
        // A near-zero ray means no movement, so it never reports a contact.
        if (length < 1.0E-9) return Double.POSITIVE_INFINITY;
        // A start already inside the sphere counts as contact at fraction 0 only while the ray
        // points inward or sideways; rays leaving from inside pass.
        if (distance <= 0.0) return projection <= 0.0 ? 0.0 : Double.POSITIVE_INFINITY;
        // From outside, a ray that is not moving toward the centre can never enter.
        if (projection >= 0.0) return Double.POSITIVE_INFINITY;
        double discriminant = projection * projection - length * distance;
        if (discriminant < 0.0) return Double.POSITIVE_INFINITY;
        double fraction = (-projection - Math.sqrt(discriminant)) / length;
        // A root beyond 1 means the segment ends before reaching the boundary.
        return fraction >= 0.0 && fraction <= 1.0 ? fraction : Double.POSITIVE_INFINITY;
    }

    /**
     * When a shield lies on the beam path, the trace is replaced by one that ends at the contact
     * point, and impact runs once for that contact.
     */
    static MutationEffects.Trace clipBeam(ServerLevel level, Entity source, Vec3 start,
                                           MutationEffects.Trace trace, float extra) {
        Contact contact = intercept(level, source, start, trace.end(), extra, true);
        if (contact == null) return trace;
        impact(contact);
        return new MutationEffects.Trace(contact.point, null, null, true);
    }

    /**
     * Vibranium contacts are handed to VibraniumShield entirely and skip the shared cooldown.
     * Arsenal and orbit side effects run on every contact, before the cooldown check, so only the
     * visuals are rate-limited.
     */
    static void impact(Contact contact) {
        ServerPlayer owner = contact.shield.owner;
        if (contact.shield.special == Special.VIBRANIUM) {
            VibraniumShield.impact(owner, contact.point, contact.metallic);
            return;
        }
        if (contact.shield.special == Special.ARSENAL) MagneticOffense.intercept(owner);
        if (contact.shield.special == Special.ORBIT) MagneticPowers.consumeShard(owner);
        long now = MutationManager.now(owner);
        // The Long.MIN_VALUE default lets an owner's first hit always pass; after that, feedback
        // waits five MutationManager.now steps.
        if (now < FEEDBACK.getOrDefault(owner, Long.MIN_VALUE)) return;
        FEEDBACK.put(owner, now + 5L);
        if (contact.shield.kind == Kind.ENERGY || contact.shield.kind == Kind.TELEKINETIC) {
            Vec3 outward = contact.point.subtract(owner.getBoundingBox().getCenter()).normalize();
            // A contact exactly at the centre has no direction, so the owner's look direction is
            // used.
            if (outward.lengthSqr() == 0.0) outward = owner.getLookAngle();
            MutationVisuals.emit(owner, contact.shield.kind == Kind.ENERGY
                            ? MutationVisuals.Kind.ENERGY_SHIELD_HIT
                            : MutationVisuals.Kind.PSYCHIC_BARRIER_HIT,
                    owner.position(), outward, contact.shield.radius, 16, owner.getId());
        } else {
            MutationVisuals.emit(owner, MutationVisuals.Kind.ENERGY_PULSE,
                    contact.point, Vec3.ZERO, 0.35, 7, -1);
            MutationEffects.burst(owner, EnergyColour.particle(owner, MutationEffects.SILVER), contact.point, 6, 0.13);
        }
    }

    /**
     * Any kind other than ENERGY takes the psychic radius. The contact point is placed on the
     * sphere facing the damage source, or along the look direction when the source position is
     * unknown.
     */
    static void resistedHit(ServerPlayer player, Kind kind, DamageSource source) {
        Vec3 centre = player.getBoundingBox().getCenter(), origin = source.getSourcePosition();
        Vec3 outward = origin == null ? player.getLookAngle() : origin.subtract(centre).normalize();
        double radius = kind == Kind.ENERGY ? ENERGY_RADIUS : PSYCHIC_RADIUS;
        impact(new Contact(new Shield(player, kind, radius), centre.add(outward.scale(radius)), 0.0));
    }

    /**
     * Returns true when the projectile was destroyed, returned or reflected, and the caller then
     * cancels its impact. The power shield comes first, the vibranium shield only applies when the
     * player faces the projectile, and a larger magnetic projectile shield overrides either.
     */
    static boolean deflect(ServerPlayer player, Projectile projectile, Vec3 point) {
        Shield shield = shield(player);
        if (shield == null && VibraniumShield.facing(player, projectile.position()))
            shield = new Shield(player, Kind.MAGNETIC, 1.3, Special.VIBRANIUM);
        Shield metal = MagneticPowers.projectileShield(player, MagneticMaterials.projectile(projectile), point);
        if (metal != null && (shield == null || metal.radius > shield.radius)) shield = metal;
        if (shield == null || !CharacterConfig.b("shields.stopProjectiles")) return false;
        if (projectile.getOwner() == player) return false;
        Vec3 centre = player.getBoundingBox().getCenter();
        // Accepts points up to radius plus the full projectile width from the centre, e.g. 2.3 +
        // 0.5 = 2.8, which is looser than the half width used by the crossing tests.
        if (centre.distanceToSqr(point) > Math.pow(shield.radius + projectile.getBbWidth(), 2.0)) return false;
        Vec3 outward = point.subtract(centre).normalize();
        // If the point sits at the centre, the reversed motion of the projectile serves as the
        // outward direction.
        if (outward.lengthSqr() < 1.0E-6) outward = projectile.getDeltaMovement().normalize().reverse();
        // Projectiles already moving outward are left alone, so a projectile that was just
        // reflected is not caught again.
        if (projectile.getDeltaMovement().dot(outward) >= 0.0) return false;
        impact(new Contact(shield, point, 0.0, MagneticMaterials.projectile(projectile)));
        // A thrown vibranium projectile is captured by a plain magnetic shield and recalled by
        // every other shield, and it is never discarded or reflected.
        if (projectile instanceof VibraniumThrown thrown) {
            if (shield.kind == Kind.MAGNETIC && shield.special != Special.VIBRANIUM) thrown.capture(player);
            else thrown.recall();
            return true;
        }
        if (shield.special == Special.VIBRANIUM) {
            projectile.discard();
            return true;
        }
        // Energy, orbit and arsenal shields destroy the projectile; the others reflect it.
        if (shield.kind == Kind.ENERGY || shield.special == Special.ORBIT || shield.special == Special.ARSENAL) {
            projectile.discard();
            return true;
        }
        // Reflects at 70% of the incoming speed with a floor of 0.4, so 3.0 becomes 2.1 and 0.3
        // becomes 0.4. The projectile is placed at least 0.6 outside the contact point so it does
        // not touch the shield again at once.
        double speed = Math.max(0.4, projectile.getDeltaMovement().length() * 0.7);
        projectile.setPos(point.add(outward.scale(Math.max(0.6, projectile.getBbWidth() + 0.2))));
        projectile.shoot(outward.x, outward.y, outward.z, (float) speed, 0.0F);
        if (projectile instanceof AbstractHurtingProjectile charged) charged.accelerationPower = 0.1D;
        // Once the defender owns it, both intercept and the tick filter skip it for that player's
        // own shield.
        projectile.setOwner(player);
        // Flags the entity so that its new motion is sent to clients.
        projectile.hurtMarked = true;
        return true;
    }

    // Deflects nearby projectiles whose next movement would cross the shield,
    // unless a block lies between them and the crossing point.
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Here the vibranium shield counts only while the player is actively blocking, and the
        // magnetic radius is queried as if for a metal projectile; deflect later re-checks the
        // real material at the point.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Shield shield = shield(player);
        if (shield == null && VibraniumShield.blocking(player))
            shield = new Shield(player, Kind.MAGNETIC, 1.3, Special.VIBRANIUM);
        Shield metal = MagneticPowers.projectileShield(player, true, null);
        if (metal != null && (shield == null || metal.radius > shield.radius)) shield = metal;
        if (shield == null || !CharacterConfig.b("shields.stopProjectiles")) return;
        Vec3 centre = player.getBoundingBox().getCenter();
        // The search box reaches 8 blocks past the shield, so only projectiles that could
        // plausibly reach it are tested, and the player's own projectiles are excluded.
        for (Projectile projectile : player.serverLevel().getEntitiesOfClass(Projectile.class,
                new AABB(centre, centre).inflate(shield.radius + 8.0),
                candidate -> candidate.isAlive() && candidate.getOwner() != player)) {
            Vec3 start = projectile.position();
            // The ray is this tick's motion, so only crossings within the next step count; the
            // radius is widened by half the projectile's width.
            double fraction = contactFraction(centre, shield.radius + projectile.getBbWidth() / 2.0F,
                    start, projectile.getDeltaMovement());
            if (!Double.isFinite(fraction)) continue;
            Vec3 point = start.add(projectile.getDeltaMovement().scale(fraction));
            if (player.serverLevel().clip(new ClipContext(start, point,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile)).getType() != HitResult.Type.MISS) continue;
            deflect(player, projectile, point);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void projectile(ProjectileImpactEvent event) {
        // Highest priority lets the shield cancel the impact before other handlers act on it.
        // Passing the owner as the source means a shooter's own shield never stops their own shot.
        if (!(event.getProjectile().level() instanceof ServerLevel level)) return;
        Projectile projectile = event.getProjectile();
        Contact intercepted = intercept(level, projectile.getOwner(), projectile.position(),
                event.getRayTraceResult().getLocation(), projectile.getBbWidth() / 2.0F, false,
                MagneticMaterials.projectile(projectile));
        if (intercepted != null && deflect(intercepted.shield.owner, projectile, intercepted.point)) {
            event.setCanceled(true);
            return;
        }
        // If no shield on the path deflected it, a projectile that hits a player directly gets one
        // more chance against that player's shields at the hit location.
        if (event.getRayTraceResult() instanceof EntityHitResult result
                && result.getEntity() instanceof ServerPlayer player
                && deflect(player, projectile, result.getLocation())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingIncomingDamageEvent event) {
        // Self-inflicted damage and damage that bypasses invulnerability are never blocked.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().getEntity() == player
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        DamageSource source = event.getSource();
        Vec3 origin = source.getSourcePosition();
        if (origin == null && source.getEntity() != null) origin = source.getEntity().position();
        boolean attack = source.getDirectEntity() instanceof Projectile || source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(BLOCKABLE) || source.getEntity() instanceof Guardian
                || source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK);
        // A vibranium shield facing the origin cancels melee as well as projectile and beam
        // damage. Its metal flag comes from the projectile, from the attacker's weapon, or from
        // active metallic claws.
        if (attack && VibraniumShield.facing(player, origin)) {
            boolean metal = source.getDirectEntity() instanceof Projectile projectile
                    && MagneticMaterials.projectile(projectile);
            if (source.getEntity() instanceof LivingEntity attacker) {
                metal |= MagneticMaterials.weapon(attacker, 1000)
                        || attacker instanceof ServerPlayer offender && ClawPowers.active(offender) != null
                        && ClawPowers.metal(offender);
            }
            VibraniumShield.impact(player, player.getBoundingBox().getCenter()
                    .add(player.getLookAngle().scale(0.6)), metal);
            event.setCanceled(true);
            return;
        }
        Shield shield = shield(player);
        if (shield == null) return;
        // Power shields never stop melee: damage tagged as a projectile but dealt directly by a
        // living entity does not count, and a player who has no power shield falls through.
        boolean projectile = source.getDirectEntity() instanceof Projectile
                || source.is(DamageTypeTags.IS_PROJECTILE) && !(source.getDirectEntity() instanceof LivingEntity);
        boolean beam = source.is(BLOCKABLE) || source.getEntity() instanceof Guardian;
        if (projectile && CharacterConfig.b("shields.stopProjectiles") || beam && CharacterConfig.b("shields.stopBeams")) {
            event.setCanceled(true);
            Vec3 contact = source.getSourcePosition(), centre = player.getBoundingBox().getCenter();
            // The feedback point lies on the sphere toward the source, or at the centre when the
            // source position is unknown.
            contact = contact == null ? centre : centre.add(contact.subtract(centre).normalize().scale(shield.radius));
            impact(new Contact(shield, contact, 0.0));
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { FEEDBACK.clear(); }
}
