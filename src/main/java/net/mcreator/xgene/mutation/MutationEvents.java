/*
 * Applies X-gene mutation effects by reacting to server-side game events. Player lifecycle events
 * restore flight states, sync data and appearance to clients, and drop per-player runtime state.
 * The server tick advances shared subsystems and settles pending claw wounds, and the player tick
 * charges energy upkeep, rewrites attribute modifiers and runs each power's tick. Melee works in
 * two phases: LivingIncomingDamageEvent handlers scale the damage and record boosted hits in HITS,
 * then LivingDamageEvent.Pre takes that record to award progress and queue a Wound. HITS and
 * WOUNDS are static state shared by all players and cleared when the server stops.
 */
package net.mcreator.xgene.mutation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.WeakHashMap;

import net.mcreator.xgene.XgeneMod;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "xgene")
public final class MutationEvents {
	/**
	 * Each id names one attribute modifier slot, so modifier() can find and replace its earlier
	 * value instead of stacking a new one every tick.
	 */
	private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("xgene", "3ba1531f-fe1b-42bb-bc9b-1bdf4f9d304e");
	private static final ResourceLocation AGILITY = ResourceLocation.fromNamespaceAndPath("xgene", "c2c76ba9-0534-4db9-95f9-5f1d5135dc64");
	private static final ResourceLocation STEEL = ResourceLocation.fromNamespaceAndPath("xgene", "51a5e93c-f475-472b-949e-8c82c4ed7d6e");
	private static final ResourceLocation STRENGTH = ResourceLocation.fromNamespaceAndPath("xgene", "7d37aaee-7819-411e-b64e-41dabe76943f");
	private static final ResourceLocation KNOCKBACK = ResourceLocation.fromNamespaceAndPath("xgene", "28d7432f-8601-4ff1-835d-862297d17a6c");
	// Melee hits boosted by mutations, resolved once the damage is actually dealt
	private static final WeakHashMap<LivingEntity, Hit> HITS = new WeakHashMap<>();
	// Pending delayed claw bleed damage
	private static final List<Wound> WOUNDS = new ArrayList<>();
	/**
	 * The source is kept so damage() can check by identity that it is handling the same hit, and
	 * clawLevel is the claw gene's level at the moment the bonus was applied.
	 */
	private record Hit(DamageSource source, ServerPlayer attacker, List<Mutation> mutations, int clawLevel) {}
	/**
	 * expire is measured on the MutationManager.now clock, and gene is checked again when the
	 * wound comes due.
	 */
	private record Wound(ServerPlayer attacker, LivingEntity target, Mutation gene, float damage, long expire) {}

 /**
  * MutationManager.initialize runs before the two network syncs, so the client receives the state
  * it sets up.
  */
 @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer player) { MutationFlight.restoreOnLogin(player); PsychicPowers.restoreFlightOnLogin(player);
	SolarFlight.restoreOnLogin(player); MutationManager.initialize(player); MutationNetwork.sync(player); MutationNetwork.appearance(player); } }
	/**
	 * Invisibility and celestial buffs are ended before discard, because the runtime being
	 * discarded is what records which effect and buffs belong to the mutation.
	 */
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer player) { endInvisibility(player, MutationRuntime.of(player)); CelestialPowers.clearBuffs(player, MutationRuntime.of(player)); MutationRuntime.discard(player); } }
	/**
	 * The mutation compound (NBT type 10) is carried from the old entity's PlayerPersisted tag
	 * into the new one only when present, and copied so the two players never share one tag
	 * object.
	 */
	@SubscribeEvent public static void clonePlayer(PlayerEvent.Clone e) { CompoundTag old = e.getOriginal().getPersistentData().getCompound("PlayerPersisted"); if (old.contains("xgene:mutation_data", 10))
		MutationData.child(e.getEntity().getPersistentData(), "PlayerPersisted").put("xgene:mutation_data", old.getCompound("xgene:mutation_data").copy());
		// The original entity's runtime is dropped whichever way the copy went, since that entity
		// is being replaced.
		if (e.getOriginal() instanceof ServerPlayer original) MutationRuntime.discard(original); }
	/**
	 * Same restore and sync as login, without initialize, because the mutation data came across in
	 * clonePlayer.
	 */
	@SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { if (e.getEntity() instanceof ServerPlayer player) { MutationFlight.restoreOnLogin(player); PsychicPowers.restoreFlightOnLogin(player);
	SolarFlight.restoreOnLogin(player); MutationNetwork.sync(player); MutationNetwork.appearance(player); } }
	/**
	 * Position-bound and timed state is reset; clearing lastPosition keeps trackMovement from
	 * counting the jump between dimensions as distance run. Toggled powers are kept.
	 */
	@SubscribeEvent public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer player) { MutationRuntime rt = MutationRuntime.of(player);
		rt.returnPoint = null; rt.rapidUntil = 0L; rt.stopHolding(); rt.lastPosition = null; rt.movementAbility = null; rt.frenzyRemaining = 0; rt.lungeUntil = 0L;
		rt.slamUntil = 0L; rt.solarNovaAt = 0L; rt.sparkingBoomAt = 0L;
		MutationNetwork.sync(player); MutationNetwork.appearance(player); } }
	/**
	 * Sends the target's look only to the new viewer, and only when both are players.
	 */
	@SubscribeEvent public static void startTracking(PlayerEvent.StartTracking e) { if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof ServerPlayer target) MutationNetwork.appearance(viewer, target); }

 /**
  * Overworld game time serves as the one shared clock for the global subsystems.
  */
 @SubscribeEvent public static void serverTick(ServerTickEvent.Post e) { MutationProjectiles.tick(); CelestialShots.tick(e.getServer().overworld().getGameTime());
	PsychicPowers.tickServer(e.getServer().overworld().getGameTime()); TieredPowers.tickServer(e.getServer()); FlameStrip.tick(e.getServer().overworld().getGameTime()); OpticBeamCombat.tick(e.getServer().overworld().getGameTime());
		// Apply expired wounds; drop ones whose attacker or target is gone
		WOUNDS.removeIf(w -> { ServerPlayer player = w.attacker(); var target = w.target(); if (!player.isAlive() || player.hasDisconnected()
			|| !target.isAlive() || target.level() != player.level()) return true; if (MutationManager.now(player) < w.expire()) return false; MutationData data = MutationData.of(player);
		// An expired wound is always removed, but it deals its stored damage only if the attacker
		// is still a mutant with that gene at level 4 or more. Wounds are queued 40 ticks after
		// the hit.
		if (data.mutant() && data.level(w.gene()) >= 4) MutationEffects.hurt(player, target, w.damage()); return true; }); }
	/**
	 * Clearing the static collections stops entities from a finished server run being held or
	 * ticked in the next one.
	 */
	@SubscribeEvent public static void stopped(ServerStoppedEvent e) { WOUNDS.clear(); HITS.clear(); MutationProjectiles.clear(); CelestialShots.clear(); FlameStrip.clear(); OpticBeamCombat.clear(); PsychicPowers.clear(); }
	/**
	 * The same teardown as logout, plus an appearance resync because the player stays online.
	 */
	static void clearActive(ServerPlayer player) { endInvisibility(player, MutationRuntime.of(player)); CelestialPowers.clearBuffs(player, MutationRuntime.of(player)); MutationRuntime.discard(player); MutationNetwork.appearance(player); }
	/**
	 * Runs on the server only, and skips dead players entirely.
	 */
	@SubscribeEvent public static void playerTick(PlayerTickEvent.Post e) { if (!(e.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
	// Spectators count as non-mutants here, so they lose toggles and all modifiers below.
	MutationData data = MutationData.of(player); MutationRuntime rt = MutationRuntime.of(player); boolean mutant = data.mutant() && !player.isSpectator();
		// Drops any toggled power the player no longer qualifies for and notifies CelestialPowers
		// for each one; appearance is resent only if something was removed.
		if (rt.toggled.removeIf(g -> { if (!mutant || data.level(g) < g.toggle().unlockLevel()) { CelestialPowers.deactivated(player, g); return true; }
			return false; })) MutationNetwork.appearance(player);
		// The effect is compared by identity with the instance the mutation applied, so an expired
		// or replaced invisibility effect also ends the mutation's invisibility.
		if (!mutant || !data.owns(Mutation.INVISIBILITY) || player.getEffect(MobEffects.INVISIBILITY) != rt.invisibility) endInvisibility(player, rt);
		// The energy block runs once every 20 ticks of the player's own tick count, which is once
		// per second.
		long now = MutationManager.now(player); boolean magnetic = rt.toggled.contains(Mutation.MAGNETISM); if (player.tickCount % 20 == 0 && !player.isSpectator()) {
				// Energy upkeep of toggled powers, charged once per second
				int upkeep = TieredPowers.drain(player) + (rt.toggled.contains(Mutation.DIAMOND_SKIN) || rt.toggled.contains(Mutation.ORGANIC_STEEL) ? 2 : 0)
							+ (magnetic ? MagneticSettings.fieldUpkeep(data.level(Mutation.MAGNETISM)) : 0) + CelestialPowers.drain(rt); int before = data.energy(); if (mutant && !magnetic && now >= data.tag.getLong("regenAt") && !OpticBeamCombat.isClashing(player)) CharacterProgression.regenerateEnergy(player, data, upkeep > 0 || rt.held != null || !rt.psychicSustained.isEmpty() || EnergyPowers.sustained(player) || WeatherPowers.sustained(player) || MagneticPowers.sustained(player) || ElementalPowers.sustained(player) || PhasingPowers.phased(player) || PhasingPowers.airWalking(player));
			// Sunlight gain is added before upkeep is taken. When energy reads zero with powers
			// still on, a copy of the set is iterated to deactivate each power, and then the set
			// is cleared.
			if (mutant) { int gain = CelestialPowers.sunlight(player, rt); data.energy(data.energy() + gain); if (gain > 0) MutationManager.award(player, Mutation.SUNSPOT, "sunlight", 1); } data.energy(data.energy() - upkeep); if (data.energy() == 0 && !rt.toggled.isEmpty()) { for (Mutation g : EnumSet.copyOf(rt.toggled)) CelestialPowers.deactivated(player, g); rt.toggled.clear(); MutationNetwork.appearance(player); MutationManager.hint(player, "Mutation energy depleted."); }
		// The client is synced only when energy ended the second at a different value than it
		// started.
		if (before != data.energy()) MutationNetwork.sync(player); } Mutation active = TieredPowers.activeSpeed(player); MagneticField.updateFlight(player); int speed = active == null ? 0 : data.level(active);
		// Diamond and steel levels apply only while toggled, and agility applies whenever the
		// player is a mutant.
		int diamond = rt.toggled.contains(Mutation.DIAMOND_SKIN) ? data.level(Mutation.DIAMOND_SKIN) : 0, steel = rt.toggled.contains(Mutation.ORGANIC_STEEL) ? data.level(Mutation.ORGANIC_STEEL) : 0,
						agility = mutant ? data.level(Mutation.ENHANCED_AGILITY) : 0;
		// The amount is always 0, so this only removes any leftover modifier with this id;
		// TieredPowers.tick then runs with the base speed.
		modifier(player, Attributes.MOVEMENT_SPEED, SPEED, "X-gene super speed", 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// Organic steel slows by 15% only at levels 1 to 3.
		TieredPowers.tick(player, now); modifier(player, Attributes.MOVEMENT_SPEED, STEEL, "X-gene steel weight", steel > 0 && steel < 4 ? -.15 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// Adds a flat 3 attack damage from organic steel level 2 upward.
		modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, "X-gene steel strength", steel >= 2 ? 3 : 0, AttributeModifier.Operation.ADD_VALUE);
		// Agility gives a flat 8% speed bonus at any level above zero.
		modifier(player, Attributes.MOVEMENT_SPEED, AGILITY, "X-gene agility", agility > 0 ? .08 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// Diamond 5 and steel 5 do not stack, with diamond taking priority; agility and sunspot
		// add on top. For example, diamond 5, agility 5 and sunspot on give 0.65 + 0.18 + 0.25 =
		// 1.08.
		modifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK, "X-gene knockback resistance", (diamond >= 5 ? .65 : steel >= 5 ? .35 : 0)
						+ (agility >= 5 ? .18 : 0) + (rt.toggled.contains(Mutation.SUNSPOT) ? .25 : 0), AttributeModifier.Operation.ADD_VALUE);
		// Non-mutants reach this point with every level at zero, so the modifiers above have
		// already been stripped before powers stop and the method returns. Claw and sunspot looks
		// are resent every 40 ticks.
		if (!mutant) { PsychicPowers.stopAll(player, rt); CelestialPowers.clearBuffs(player, rt); rt.solarNovaAt = 0; rt.sparkingBoomAt = 0; rt.stopHolding(); rt.lastPosition = null; return; } if (now % 40 == 0 && (ClawPowers.active(player) != null || CelestialPowers.active(player, Mutation.SUNSPOT))) MutationNetwork.appearance(player); MutationVisuals.tick(player, rt, now);
	// Level 3 or higher invisibility leaves cloud puffs every 5 ticks while sprinting.
	CelestialPowers.tick(player, now); PsychicPowers.tickPlayer(player, now); if (MagneticField.active(player)) MagneticField.tick(player); if (rt.invisibility != null && data.level(Mutation.INVISIBILITY) >= 3 && player.isSprinting() && now % 5 == 0)
		MutationEffects.burst(player, ParticleTypes.CLOUD, player.position().add(0, .12, 0), 2, .08); if (diamond >= 2 && player.hasEffect(MobEffects.POISON)) player.removeEffect(MobEffects.POISON);
	// Agility 4 or more gives Jump Boost amplifier 1; agility 1 to 3, or super speed 4 or more,
	// gives amplifier 0. A 25-tick effect refreshed every 20 ticks never lapses, and jump() uses
	// the same formula.
	int leap = agility >= 4 ? 2 : agility <= 0 && speed < 4 ? 0 : 1; if (leap > 0 && player.tickCount % 20 == 0) MutationEffects.effect(player, MobEffects.JUMP, 25, leap - 1);
	// Fire resistance lasts 7 ticks and is refreshed every 5 ticks, so it holds until
	// fireResistanceUntil.
	if (data.level(Mutation.PYROKINESIS) >= 2 && now < rt.fireResistanceUntil && player.tickCount % 5 == 0)
		MutationEffects.effect(player, MobEffects.FIRE_RESISTANCE, 7, 0); trackMovement(player, rt, speed, agility, now); if (rt.movementAbility != null) { if (now >= rt.movementDeadline)
		rt.movementAbility = null; else if (player.position().subtract(rt.movementStart).horizontalDistanceSqr() >= 1) { Ability ability = rt.movementAbility;
		rt.movementAbility = null; MutationManager.award(player, ability == Ability.DASH ? (active == null ? Mutation.SUPER_SPEED : active) : Mutation.ENHANCED_AGILITY, ability.name(), 2); } }
	// These ticks run after attributes and movement tracking have been updated for this tick.
	Regeneration.tick(player, data, rt, now); MutationAbilities.tickHeld(player, data, rt, now); OpticControl.tick(player, data, rt, now); tickClawAttacks(player, data, rt, now); MutationAbilities.tickSlam(player, data, rt, now); }
	// Replaces the transient modifier only when its amount changes; zero removes it
	private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, String name, double amount, AttributeModifier.Operation op) { AttributeInstance instance = player.getAttribute(attribute); if (instance == null) return;
		// An identical amount returns early and leaves the modifier untouched. The modifier is
		// transient, so it is never saved with the player and is rebuilt by the tick.
		AttributeModifier old = instance.getModifier(id); if (old != null && old.amount() == amount) return; if (old != null) instance.removeModifier(id); if (amount != 0) instance.addTransientModifier(new AttributeModifier(id, amount, op)); }
	/**
	 * The first call after lastPosition is cleared only records the position.
	 */
	private static void trackMovement(ServerPlayer player, MutationRuntime rt, int superSpeed, int agility, long now) { Vec3 position = player.position(); Vec3 old = rt.lastPosition; rt.lastPosition = position; if (old == null) return; double distance = position.subtract(old).horizontalDistance();
		// Steps of 0.015 blocks or less, and jumps of 2 or more (16 with super speed), are ignored
		// as noise or teleports, as is riding, flying, gliding or the knockback window. Only
		// sprinting on the ground adds distance.
		if (distance > .015 && distance < (superSpeed > 0 ? 16 : 2) && !player.isPassenger() && !player.getAbilities().flying && !player.isFallFlying() && now >= rt.movementExcludedUntil) { rt.lastActivity = now; if (player.isSprinting() && player.onGround()) { if (superSpeed > 0) rt.distance += distance; if (agility > 0) rt.agilityDistance += distance; } }
		// Awards progress every 18 blocks and keeps the remainder, so 19.5 blocks leaves 1.5
		// toward the next award.
		if (rt.distance >= 18) { rt.distance -= 18; if (superSpeed > 0 && TieredPowers.activeSpeed(player) != null) MutationManager.award(player, TieredPowers.activeSpeed(player), "running", 2); }
		// Agility needs 28 blocks per award, with the same carry-over of the remainder.
		if (rt.agilityDistance >= 28) { rt.agilityDistance -= 28; if (agility > 0) MutationManager.award(player, Mutation.ENHANCED_AGILITY, "running", 2); }
		if (superSpeed >= 2 && player.isSprinting() && distance > .18 && now % 5 == 0) MutationEffects.burst(player, MutationEffects.BLUE, position, 4, .19);
		// Cloud puffs mark upward motion during the knockback exclusion window.
		if (player.getDeltaMovement().y > .12 && now < rt.movementExcludedUntil && now % 4 == 0) MutationEffects.burst(player, ParticleTypes.CLOUD, position, 2, .14); }
	/**
	 * Cancels a lunge or frenzy whose gene is no longer claws or has fallen below level 3 or level
	 * 5.
	 */
	static void tickClawAttacks(ServerPlayer player, MutationData data, MutationRuntime rt, long now) { if (!ClawPowers.isClaws(rt.lungeGene) || data.level(rt.lungeGene) < 3) rt.lungeUntil = 0; if (!ClawPowers.isClaws(rt.frenzyGene) || data.level(rt.frenzyGene) < 5) rt.frenzyRemaining = 0;
		// Picks the nearest visible entity within 1.35 blocks whose slightly inflated box touches
		// the player's. The lunge ends at the first contact even if the hurt call fails.
		if (now < rt.lungeUntil) { LivingEntity near = MutationEffects.nearbyVisible(player, 1.35).stream().filter(t -> t.getBoundingBox().inflate(.3).intersects(player.getBoundingBox().inflate(.6)))
			.min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null); if (near != null) { rt.lungeUntil = 0; if (MutationEffects.hurt(player, near, ClawPowers.attackDamage(player, 4))) { slash(player, near);
		// Frenzy strikes fire every 11 ticks until frenzyRemaining runs out.
		MutationManager.award(player, rt.lungeGene, "LUNGE", 3); } } } if (rt.frenzyRemaining > 0 && now >= rt.frenzyNext) { LivingEntity target = rt.frenzyTarget;
		// Aborts on a missing target, another dimension, an ineligible target, more than 5 blocks
		// away (25 squared) or no line of sight. frenzyStrike is post-incremented to choose the
		// blade shown.
		if (target == null || target.level() != player.level() || !MutationEffects.eligible(player, target) || player.distanceToSqr(target) > 25 || !player.hasLineOfSight(target)) { rt.frenzyRemaining = 0; rt.frenzyTarget = null; return; } if (MutationEffects.hurt(player, target, ClawPowers.attackDamage(player, 3))) { MutationNetwork.clawStrike(player, data.clawBlade(rt.frenzyStrike++)); slash(player, target);
		// Progress is awarded once per frenzy. The count drops even when a strike fails, so a
		// frenzy always ends.
		if (!rt.frenzyAwarded) { MutationManager.award(player, rt.frenzyGene, "FRENZY", 5); rt.frenzyAwarded = true; } } rt.frenzyRemaining--; if (rt.frenzyRemaining == 0) rt.frenzyTarget = null; rt.frenzyNext = now + 11; } }
	/**
	 * Visual and sound only; it deals no damage.
	 */
	private static void slash(ServerPlayer player, LivingEntity target) { MutationVisuals.at(player, MutationVisuals.Kind.CLAW_SLASH, target.getBoundingBox().getCenter(), .7, 6); MutationEffects.burst(player, ParticleTypes.SWEEP_ATTACK, target.getBoundingBox().getCenter(), 1, .04); MutationEffects.sound(player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.35f); }

 /**
  * LOWEST priority means this sees the event after other handlers. A field cancels projectiles
  * when the config allows it, and direct living hits that are neither projectile-typed nor
  * psychic; the player's own damage never counts.
  */
 @SubscribeEvent(priority = EventPriority.LOWEST) public static void attack(LivingIncomingDamageEvent e) {
		// An active magnetic field blocks projectiles (if configured) and direct melee
		if (e.getEntity() instanceof ServerPlayer player && MagneticField.active(player) && e.getSource().getDirectEntity() != player
			&& (e.getSource().getDirectEntity() instanceof Projectile && CharacterConfig.b("shields.stopProjectiles")
			|| e.getSource().getDirectEntity() instanceof LivingEntity && !e.getSource().is(DamageTypeTags.IS_PROJECTILE) && !PsychicProtection.psychic(e.getSource()))) { e.setCanceled(true);
			// Returns early so a blocked hit updates no activity or fire state.
			if (e.getSource().getEntity() instanceof ServerPlayer attacker) endInvisibility(attacker, MutationRuntime.of(attacker)); return; }
		// Taking any fire damage sets fireSuppressedUntil to 100 ticks from now.
		if (e.getEntity() instanceof ServerPlayer player && e.getSource().is(DamageTypeTags.IS_FIRE)) MutationRuntime.of(player).fireSuppressedUntil = MutationManager.now(player) + 100;
		// Any damage dealt by a player marks that player active. Non-melee damage ends
		// invisibility here, while melee is left to hurtEvent and meleeAttempt so the stealth
		// bonus can apply first.
		if (e.getSource().getEntity() instanceof ServerPlayer player && !e.getEntity().level().isClientSide()) { MutationRuntime rt = MutationRuntime.of(player); rt.lastActivity = MutationManager.now(player);
			if (!e.getSource().is(DamageTypes.PLAYER_ATTACK)) endInvisibility(player, rt); } }
	/**
	 * An active magnetic field stops every item pickup.
	 */
	@SubscribeEvent public static void fieldPickup(ItemEntityPickupEvent.Pre e) { if (e.getPlayer() instanceof ServerPlayer player && MagneticField.active(player))
		e.setCanPickup(TriState.FALSE); }
	/**
	 * True only for the mutation's own invisibility instance, while crouching, for a mutant with
	 * invisibility level 3 or more.
	 */
	private static boolean sneakingInvisible(ServerPlayer player) { MobEffectInstance effect = MutationRuntime.of(player).invisibility;
		return effect != null && player.getEffect(MobEffects.INVISIBILITY) == effect && player.isCrouching() && MutationData.of(player).mutant() && MutationData.of(player).level(Mutation.INVISIBILITY) >= 3; }
	/**
	 * Cancels step game events, so sneaking invisible players send no step vibrations.
	 */
	@SubscribeEvent public static void stealthFootstep(VanillaGameEvent e) { if (e.getVanillaEvent() == GameEvent.STEP
		&& e.getCause() instanceof ServerPlayer player && sneakingInvisible(player)) e.setCanceled(true); }
	/**
	 * Halves the detection range multiplier for these players.
	 */
	@SubscribeEvent public static void stealthVisibility(LivingEvent.LivingVisibilityEvent e) { if (e.getEntity() instanceof ServerPlayer player && sneakingInvisible(player)) e.modifyVisibility(.5); }

	/**
	 * Handles the defender's mitigation first, then the attacker's melee boosts.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST) public static void hurtEvent(LivingIncomingDamageEvent e) {
		if (e.getEntity() instanceof ServerPlayer player) { MutationRuntime rt = MutationRuntime.of(player); MutationData data = MutationData.of(player);
			// When both skins are toggled, diamond's level is used.
			int shield = rt.toggled.contains(Mutation.DIAMOND_SKIN) ? data.level(Mutation.DIAMOND_SKIN)
						: rt.toggled.contains(Mutation.ORGANIC_STEEL) ? data.level(Mutation.ORGANIC_STEEL) : 0;
			// Level 4 or higher leaves 60% of the damage, lower levels 80%, so 10 becomes 6 or 8.
			// Damage that bypasses resistance is exempt, and progress is awarded only when the
			// source has an entity.
			if (data.mutant() && shield > 0 && !e.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE)) { e.setAmount(e.getAmount() * (shield >= 4 ? .6f : .8f));
				if (rt.toggled.contains(Mutation.DIAMOND_SKIN)) { MutationVisuals.follow(player, MutationVisuals.Kind.DIAMOND_HIT, .7, 8);
					MutationEffects.burst(player, ParticleTypes.END_ROD, player.getBoundingBox().getCenter(), 4, .35);
					if (e.getSource().getEntity() != null) MutationManager.award(player, Mutation.DIAMOND_SKIN, "resisted", 2); }
				else { MutationVisuals.at(player, MutationVisuals.Kind.METAL_IMPACT, player.getBoundingBox().getCenter(), .5, 6);
					if (e.getSource().getEntity() != null) MutationManager.award(player, Mutation.ORGANIC_STEEL, "resisted", 2); } }
			// Brace halves the next hit and stores part of it as a Diamond Strike charge
			if (data.mutant() && data.level(Mutation.DIAMOND_SKIN) >= Ability.BRACE.unlock && e.getAmount() > 0 && MutationManager.now(player) < rt.braceUntil
						&& !e.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE)) { float absorbed = e.getAmount() * .5f; e.setAmount(e.getAmount() - absorbed);
				// Brace works on the amount already reduced by the skin; for example 10 at diamond
				// 4 becomes 6, brace absorbs 3 and the charge is 3 (capped at 4). Clearing
				// braceUntil makes it single-use, and the strike window lasts 100 ticks.
				rt.braceUntil = 0; rt.diamondCharge = Math.min(4, absorbed); rt.diamondStrikeUntil = MutationManager.now(player) + 100;
				MutationEffects.burst(player, ParticleTypes.END_ROD, player.getBoundingBox().getCenter(), 18, .4);
				MutationManager.award(player, Mutation.DIAMOND_SKIN, Ability.BRACE.name(), 3);
				MutationManager.hint(player, "Brace absorbed the hit. Diamond Strike charged for five seconds."); } }
		// The boost side applies only to direct player melee with positive damage against an
		// eligible target.
		if (e.getSource().getEntity() instanceof ServerPlayer attacker && e.getSource().is(DamageTypes.PLAYER_ATTACK) && e.getAmount() > 0
						&& MutationEffects.eligible(attacker, e.getEntity())) { MutationData data = MutationData.of(attacker); if (!data.mutant()) return; MutationRuntime rt = MutationRuntime.of(attacker);
			// The claw bonus costs 2 energy through spend. If that empties energy, toggled powers
			// are shut off the same way as in upkeep.
			long now = MutationManager.now(attacker); var used = new ArrayList<Mutation>(); Mutation gene = ClawPowers.active(attacker); int clawLevel = gene == null ? 0 : data.level(gene); if (clawLevel > 0 && MutationManager.spend(data, now, 2, true)) {
				e.setAmount(e.getAmount() + ClawPowers.meleeBonus(attacker, clawLevel)); used.add(gene); MutationNetwork.sync(attacker); if (data.energy() == 0) { for (Mutation active : EnumSet.copyOf(rt.toggled)) CelestialPowers.deactivated(attacker, active); rt.toggled.clear(); MutationNetwork.appearance(attacker); } }
			// Diamond Strike adds 5, or 7 at level 5, plus the stored charge, then uses up the
			// window; level 5 with a charge of 3 adds 10.
			int diamond = data.level(Mutation.DIAMOND_SKIN); if (diamond >= 3 && now < rt.diamondStrikeUntil) { e.setAmount(e.getAmount()
							+ (diamond >= 5 ? 7 : 5) + rt.diamondCharge); rt.diamondStrikeUntil = 0; rt.diamondCharge = 0; MutationVisuals.at(attacker, MutationVisuals.Kind.DIAMOND_HIT, e.getEntity().getBoundingBox().getCenter(), .75, 10); used.add(Mutation.DIAMOND_SKIN); }
			// Only mutation invisibility at level 3 or more adds 3, or 5 at level 5. Invisibility
			// then ends in every case. A hit is recorded only if something boosted it, keyed
			// weakly by the victim and replacing any earlier pending record for that victim.
			int invisible = data.level(Mutation.INVISIBILITY); if (rt.invisibility != null && invisible >= 3) { e.setAmount(e.getAmount()
							+ (invisible >= 5 ? 5 : 3)); used.add(Mutation.INVISIBILITY); } endInvisibility(attacker, rt); if (!used.isEmpty()) HITS.put(e.getEntity(), new Hit(e.getSource(), attacker, used, clawLevel)); } }
	// Awards the boosting mutations once the hit lands and starts a claw wound at level 4+
	@SubscribeEvent(priority = EventPriority.LOWEST) public static void damage(LivingDamageEvent.Pre e) { Hit hit = HITS.remove(e.getEntity());
		if (hit == null || hit.source() != e.getSource() || e.getNewDamage() <= 0) return; ServerPlayer player = hit.attacker();
		// Diamond Skin earns 5 per landed hit, and other boosts earn 3.
		for (Mutation used : hit.mutations()) MutationManager.award(player, used, "melee", used == Mutation.DIAMOND_SKIN ? 5 : 3);
		Mutation claw = hit.mutations().stream().filter(ClawPowers::isClaws).findFirst().orElse(null); if (claw == null) return; slash(player, e.getEntity());
		// Each target carries at most one wound at a time. It deals 2 damage with metal claws,
		// otherwise 1, 40 ticks later.
		if (hit.clawLevel() >= 4 && WOUNDS.stream().noneMatch(w -> w.target() == e.getEntity())) WOUNDS.add(new Wound(player, e.getEntity(), claw, ClawPowers.metal(player) ? 2 : 1, MutationManager.now(player) + 40)); }

	/**
	 * Invisibility is removed one tick late so that hurtEvent still sees rt.invisibility and can
	 * add the stealth bonus to this swing.
	 */
	@SubscribeEvent public static void meleeAttempt(AttackEntityEvent e) { if (e.getEntity() instanceof ServerPlayer player) { MutationRuntime rt = MutationRuntime.of(player); rt.lastActivity = MutationManager.now(player);
		if (rt.invisibility != null) XgeneMod.queueServerWork(1, () -> endInvisibility(player, rt)); } }
	/**
	 * Only the recorded instance is removed, so invisibility from another source is left in place.
	 */
	private static void endInvisibility(ServerPlayer player, MutationRuntime rt) { if (rt.invisibility == null) return; if (player.getEffect(MobEffects.INVISIBILITY) == rt.invisibility) player.removeEffect(MobEffects.INVISIBILITY); rt.invisibility = null; MutationEffects.burst(player, ParticleTypes.CLOUD, player.getBoundingBox().getCenter(), 7, .27); }
	@SubscribeEvent public static void knockback(LivingKnockBackEvent e) {
		// Knockback from an optic beam hit is cancelled. A player who is knocked back gets a
		// 16-tick window in which trackMovement ignores their motion.
		if (OpticBeamCombat.isApplyingHit(e.getEntity())) { e.setCanceled(true); return; } if (e.getEntity() instanceof ServerPlayer player)
		MutationRuntime.of(player).movementExcludedUntil = MutationManager.now(player) + 16; }
	/**
	 * Jump adds visuals only, using the same amplifier formula as the Jump Boost in playerTick.
	 */
	@SubscribeEvent public static void jump(LivingEvent.LivingJumpEvent e) { if (!(e.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
		MutationData data = MutationData.of(player); if (!data.mutant()) return; MutationRuntime.of(player);
		int agility = data.level(Mutation.ENHANCED_AGILITY); var active = TieredPowers.activeSpeed(player); int superSpeed = active == null ? 0 : data.level(active); int amp = agility >= 4 ? 2 : agility <= 0 && superSpeed < 4 ? 0 : 1;
		if (amp == 0) return;
		MutationVisuals.at(player, MutationVisuals.Kind.LEAP, player.position(), .65, 10); MutationEffects.burst(player, ParticleTypes.CLOUD, player.position(), 4, .18); }
	/**
	 * landSlam receives the raw fall distance for every mutant fall, before any reduction here.
	 */
	@SubscribeEvent public static void fall(LivingFallEvent e) { if (!(e.getEntity() instanceof ServerPlayer player)) return; MutationData data = MutationData.of(player); if (!data.mutant()) return;
		MutationAbilities.landSlam(player, e.getDistance()); MutationRuntime rt = MutationRuntime.of(player);
		// Agility 4 or more cuts fall damage by 70%, level 2 or more by 40%; an advanced speed
		// gene at level 5 ensures at least 50%. For example, agility 4 multiplies the fall damage
		// by 0.3.
		int agility = data.level(Mutation.ENHANCED_AGILITY); float reduction = agility >= 4 ? .7f : agility >= 2 ? .4f : 0;
		if (SpeedControl.advanced(TieredPowers.activeSpeed(player)) && data.level(TieredPowers.activeSpeed(player)) >= 5) reduction = Math.max(reduction, .5f);
		// The landing visual appears only for falls over 3 blocks and not while flight is waiting
		// for touchdown.
		if (reduction > 0 && e.getDistance() > 3 && !MutationFlight.awaitingTouchdown(player))
			MutationVisuals.at(player, MutationVisuals.Kind.LAND, player.position(), 1.4, 10); if (reduction > 0) e.setDamageMultiplier(e.getDamageMultiplier() * (1 - reduction));
		// Landing progress needs a fall over 4 blocks and activity within the last 400 ticks.
		if (agility >= 2 && e.getDistance() > 4 && MutationManager.now(player) - rt.lastActivity <= 400) MutationManager.award(player, Mutation.ENHANCED_AGILITY, "landing", 2); }

	/**
	 * Poison is refused only while Diamond Skin is toggled at level 2 or more; playerTick also
	 * strips poison that is already on under the same level rule.
	 */
	@SubscribeEvent public static void poison(MobEffectEvent.Applicable e) { if (e.getEntity() instanceof ServerPlayer player && e.getEffectInstance().getEffect() == MobEffects.POISON) {
			MutationData data = MutationData.of(player); if (data.mutant() && data.level(Mutation.DIAMOND_SKIN) >= 2 && MutationRuntime.of(player).toggled.contains(Mutation.DIAMOND_SKIN)) e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY); } }
}
