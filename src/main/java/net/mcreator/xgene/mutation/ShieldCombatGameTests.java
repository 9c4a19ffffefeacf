/*
 * Game tests for shield combat that run the real beam, projectile, damage and psychic code against
 * a shielded fake player and assert on what happens. Each test builds an attacker and a defender
 * with fighter(), turns on one shield with activate(), and then drives the mutation code directly
 * with explicit tick times taken from MutationManager.now. Every test body sits in try/finally, so
 * runtime state and entities are discarded even when an assertion throws. Only after that cleanup
 * does it call succeed.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class ShieldCombatGameTests {
	/**
	 * FakePlayer with a random UUID, so each fighter is a separate identity. Survival mode lets
	 * damage apply, and no gravity keeps it from falling during the test. hasDisconnected returns
	 * false, so code that checks for connection treats the fighter as online. canHarmPlayer
	 * returns !isAlliedTo, so two fighters on no shared team can hurt each other.
	 */
	private static final class Fighter extends FakePlayer {
		Fighter(ServerLevel level) {
			super(level, new GameProfile(UUID.randomUUID(), "ShieldTest"));
			setGameMode(GameType.SURVIVAL);
			setNoGravity(true);
		}

		@Override
		public boolean hasDisconnected() {
			return false;
		}

		@Override
		public boolean canHarmPlayer(Player other) {
			return !isAlliedTo(other);
		}
	}

	/**
	 * Places the fighter at the block centre (0.5, 163, 0.5) relative to the test structure, plus
	 * the offset. Yaw 0 and pitch 0 face it along +Z, which puts a defender built with offset (0,
	 * 0, d) straight ahead. All eleven listed mutations are granted as OMEGA, with XP equal to
	 * threshold(5). The mastery test treats that value as level five.
	 */
	private static Fighter fighter(GameTestHelper helper, Vec3 offset) {
		Fighter fighter = new Fighter(helper.getLevel());
		fighter.setPos(helper.absoluteVec(new Vec3(0.5, 163, 0.5)).add(offset));
		fighter.setYRot(0);
		fighter.setXRot(0);
		MutationData data = MutationData.of(fighter);
		for (Mutation mutation : new Mutation[]{Mutation.MAGNETISM, Mutation.TELEKINESIS, Mutation.TELEPATHY, Mutation.ENERGY_MANIPULATION, Mutation.WEATHER_MANIPULATION, Mutation.OPTIC_BLASTS, Mutation.ELECTROKINESIS, Mutation.SUNSPOT, Mutation.JUBILEE, Mutation.PYROKINESIS, Mutation.CRYOKINESIS}) {
			data.grant(mutation);
			data.classification(mutation, MutationClassification.OMEGA);
			data.setXp(mutation, mutation.threshold(5));
		}
		data.energy(100);
		return fighter;
	}

	/**
	 * The runtime is discarded first so a shield from the previous loop iteration cannot still be
	 * active. Energy is refilled and the "cooldowns" tag is removed so an earlier activation
	 * cannot block this one.
	 */
	private static void activate(Fighter fighter, ShieldCombat.Kind kind) {
		MutationRuntime.discard(fighter);
		MutationData data = MutationData.of(fighter);
		data.energy(100);
		data.tag.remove("cooldowns");
		// MAGNETIC is switched on by adding it straight to the toggled set. The other kinds select
		// their mutation first and then go through that power's normal input or toggle path.
		switch (kind) {
			case MAGNETIC -> MutationRuntime.of(fighter).toggled.add(Mutation.MAGNETISM);
			case TELEKINETIC -> {
				data.selected(Mutation.TELEKINESIS);
				PsychicPowers.toggle(fighter, Ability.BARRIER);
			}
			case ENERGY -> {
				data.selected(Mutation.ENERGY_MANIPULATION);
				EnergyPowers.input(fighter, Ability.ENERGY_BARRIER, 0);
			}
			case CYCLONE -> {
				data.selected(Mutation.WEATHER_MANIPULATION);
				WeatherPowers.input(fighter, Ability.WEATHER_CYCLONE_SHIELD);
			}
		}
	}

	/**
	 * Runtime state is discarded before the entity, so nothing keyed on the fighter is left behind
	 * after it is removed.
	 */
	private static void cleanup(Fighter... fighters) {
		for (Fighter fighter : fighters) {
			MutationRuntime.discard(fighter);
			fighter.discard();
		}
	}

	/**
	 * Looks up the xgene "telekinetic" or "psychic" damage type, attributed to the fighter. Both
	 * registry lookups throw if the type is not registered.
	 */
	private static DamageSource psychic(Fighter fighter, boolean telekinetic) {
		final ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", telekinetic ? "telekinetic" : "psychic"));
		return new DamageSource(fighter.serverLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), fighter);
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void allCombatShieldsClipBeamsAndInterceptProjectiles(GameTestHelper helper) {
		// The defender stands 8 blocks ahead on +Z. Only the defender is added to the level, so
		// entity searches can find it.
		Fighter fighter = fighter(helper, Vec3.ZERO);
		Fighter defender = fighter(helper, new Vec3(0, 0, 8));
		helper.getLevel().addNewPlayer(defender);
		try {
			MutationData.of(defender).selected(Mutation.TELEPATHY);
			// The mind shield is toggled first to show that it does not count as a ShieldCombat
			// shield. The loop below replaces it through activate().
			PsychicPowers.toggle(defender, Ability.MIND_SHIELD);
			helper.assertTrue(ShieldCombat.shield(defender) == null, "The telepathic mind shield does not become a physical projectile barrier");
			for (ShieldCombat.Kind kind : ShieldCombat.Kind.values()) {
				activate(defender, kind);
				ShieldCombat.Shield shield = ShieldCombat.shield(defender);
				helper.assertTrue(shield != null && shield.kind() == kind, "Requested shield is active");
				Vec3 eyes = fighter.getEyePosition();
				// The beam runs 15 blocks along +Z, so it would pass through the defender 8 blocks
				// away. With the fighter at relative z 0.5 and the defender at 8.5, the clipped
				// end must fall below 7.6, short of the hitbox.
				Vec3 beamEnd = eyes.add(0, 0, 15);
				MutationEffects.Trace trace = MutationEffects.trace(fighter, eyes, beamEnd, entity -> true, 0.2F);
				MutationEffects.Trace clipped = ShieldCombat.clipBeam(helper.getLevel(), fighter, eyes, trace, 0.2F);
				helper.assertTrue(clipped.target() == null && clipped.end().z < defender.getZ() - 0.9 && clipped.impacted(), kind + " stops a beam at its surface before the protected player's hitbox");
				// The trace is built from the defender's own eyes. The == check means clipBeam
				// must hand back this same object untouched when the beam belongs to the shield's
				// owner.
				MutationEffects.Trace outgoing = new MutationEffects.Trace(defender.getEyePosition().add(0, 0, 12), null, null, false);
				helper.assertTrue(ShieldCombat.clipBeam(helper.getLevel(), defender, defender.getEyePosition(), outgoing, 0.2F) == outgoing, "A shield does not block its owner's outgoing beam");
				// The arrow moves 10 blocks per tick toward the defender. The impact event is
				// fired directly with the defender as the hit, so the test covers the collision
				// itself rather than the path taken to reach it.
				Arrow arrow = new Arrow(helper.getLevel(), eyes.x, eyes.y, eyes.z, new ItemStack(Items.ARROW), null);
				arrow.setOwner(fighter);
				arrow.setDeltaMovement(0, 0, 10);
				ProjectileImpactEvent event = new ProjectileImpactEvent(arrow, new EntityHitResult(defender, defender.getEyePosition()));
				ShieldCombat.projectile(event);
				helper.assertTrue(event.isCanceled(), kind + " intercepts a fast vanilla projectile's actual collision");
				// The energy kind must remove the arrow. The other kinds must make the defender
				// the owner and reverse the Z velocity.
				helper.assertTrue(kind == ShieldCombat.Kind.ENERGY ? arrow.isRemoved() : arrow.getOwner() == defender && arrow.getDeltaMovement().z < 0, "Energy Barrier stops a projectile; the other shields reflect it outward");
				arrow.discard();
				// The arrow inside the damage source is a throwaway at the origin and is never
				// added to the level. Only the arrow damage type and the 8 damage matter here.
				LivingIncomingDamageEvent damageEvent = new LivingIncomingDamageEvent(defender, new DamageContainer(fighter.damageSources().arrow(new Arrow(helper.getLevel(), 0, 0, 0, new ItemStack(Items.ARROW), null), fighter), 8));
				ShieldCombat.attack(damageEvent);
				helper.assertTrue(damageEvent.isCanceled(), "Projectile damage has a final shield check");
				// The pool is drained only after the other checks. The next iteration's activate()
				// refills it, so this step must stay last in the loop body.
				MutationData.of(defender).energy(0);
				helper.assertTrue(ShieldCombat.intercept(helper.getLevel(), fighter, eyes, beamEnd, 0.2F, true) == null, "An empty energy pool cannot keep a shield collision active");
			}
		} finally {
			cleanup(fighter, defender);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", batch = "shield_combat_clock", timeoutTicks = 100)
	public static void realOpticSolarEnergyAndElementalAttacksStopAtBarrier(GameTestHelper helper) {
		// The attacker is offset 0.9 sideways. With a player half-width of 0.3, its beams miss the
		// defender's hitbox, so only the shield lies between attacker and zombie.
		Fighter fighter = fighter(helper, new Vec3(0.9, 0, 0));
		Fighter defender = fighter(helper, new Vec3(0, 0, 8));
		helper.getLevel().addNewPlayer(defender);
		activate(defender, ShieldCombat.Kind.ENERGY);
		// A zombie with no AI and no gravity stays 12 blocks down the firing line, behind the
		// shield. Every check compares its health for exact equality with the starting value.
		Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
		zombie.setNoAi(true);
		zombie.setNoGravity(true);
		zombie.setPos(fighter.position().add(0, 0, 12));
		helper.getLevel().addFreshEntity(zombie);
		float health = zombie.getHealth();
		MutationData data = MutationData.of(fighter);
		long now = MutationManager.now(fighter);
		try {
			OpticBeamCombat.cast(fighter, Ability.OPTIC, 5, true, true);
			// Optic beams advance on an explicit clock, so the beam is ticked 5 ticks after cast
			// time.
			OpticBeamCombat.tick(now + 5L);
			helper.assertTrue(zombie.getHealth() == health, "The real Optic Beam implementation stops before damaging a target behind the shield");
			SolarBeam.cast(fighter);
			helper.assertTrue(zombie.getHealth() == health, "Solar Beam uses the same shield boundary");
			data.selected(Mutation.ENERGY_MANIPULATION);
			EnergyPowers.input(fighter, Ability.ENERGY_BEAM, 0);
			EnergyPowers.tick(fighter, now);
			helper.assertTrue(zombie.getHealth() == health, "Generated Energy Beam is stopped rather than merely reduced");
			// The held Energy Beam is ended and energy refilled before the bolt is fired. Each
			// later ability likewise starts from a full pool.
			MutationRuntime.of(fighter).stopHolding();
			data.energy(100);
			EnergyPowers.input(fighter, Ability.ENERGY_BOLT, 0);
			// Seven ticks at now+2 to now+14 give the bolt time to sweep the whole path.
			for (int i = 2; i <= 14; i += 2) EnergyPowers.tick(fighter, now + i);
			helper.assertTrue(zombie.getHealth() == health, "Generated bolts are intercepted on their swept path");
			for (Ability ability : new Ability[]{Ability.FIREBOLT, Ability.ICE_SHARD, Ability.METAL}) {
				MutationProjectiles.launch(fighter, ability, 5);
				// Each projectile type gets 18 shared ticks to fly past the shield distance before
				// the next one launches.
				for (int i = 0; i < 18; i++) MutationProjectiles.tick();
			}
			CelestialShots.launch(fighter, Ability.TRIPLE_SPARKLES, 5);
			for (int i = 0; i < 20; i++) CelestialShots.tick(now + i);
			helper.assertTrue(zombie.getHealth() == health, "Fire, ice, metal and sparkle projectiles cannot pass through the energy shield");
			data.selected(Mutation.ELECTROKINESIS);
			data.energy(100);
			// Electric is bound to slot 0 so that the slot-0 press on the next line fires it.
			data.bind(Mutation.ELECTROKINESIS, 0, Ability.ELECTRIC);
			MutationAbilities.input(fighter, 0, true);
			data.selected(Mutation.WEATHER_MANIPULATION);
			data.energy(100);
			WeatherPowers.input(fighter, Ability.WEATHER_CHAIN_LIGHTNING);
			helper.assertTrue(zombie.getHealth() == health, "Electric Bolt and atmospheric chain arcs also stop at intervening shield surfaces");
			// The zombie is moved 0.9 beside the defender for the lightning check. The bolt is
			// aimed at the zombie directly, not traced from the attacker.
			zombie.setPos(defender.position().add(0.9, 0, 0));
			WeatherPowers.lightning(fighter, zombie, 7.0F);
			helper.assertTrue(zombie.getHealth() == health, "Vertical atmospheric lightning stops at the shield before reaching an entity inside it");
			zombie.setPos(fighter.position().add(0, 0, 12));
			MutationRuntime.discard(defender);
			// Discarding the defender's runtime turns the barrier off. invulnerableTime is reset
			// so damage immunity cannot hide the hit that should now land.
			zombie.invulnerableTime = 0;
			SolarBeam.cast(fighter);
			helper.assertTrue(zombie.getHealth() < health, "A real attack hits again after the barrier is switched off");
		} finally {
			zombie.discard();
			// Optic beams, mutation projectiles and celestial shots are cleared through static
			// calls, so they must be cleared explicitly or they would carry into later tests.
			OpticBeamCombat.clear(fighter);
			MutationProjectiles.clear();
			CelestialShots.clear();
			cleanup(fighter, defender);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void magnetismComparesTheRelevantEarnedPsychicMastery(GameTestHelper helper) {
		Fighter fighter = fighter(helper, Vec3.ZERO);
		Fighter defender = fighter(helper, new Vec3(0, 0, 5));
		MutationData data = MutationData.of(fighter);
		MutationData defenderData = MutationData.of(defender);
		// The defender's Magnetism is set to threshold(10). The attacker keeps the Telepathy level
		// from fighter(), and Telekinesis is raised to threshold(15), which puts the field between
		// the two.
		defenderData.setXp(Mutation.MAGNETISM, Mutation.MAGNETISM.threshold(10));
		activate(defender, ShieldCombat.Kind.MAGNETIC);
		data.setXp(Mutation.TELEKINESIS, Mutation.TELEKINESIS.threshold(15));
		data.selected(Mutation.TELEPATHY);
		try {
			helper.assertTrue(!PsychicProtection.target(fighter, defender, Mutation.TELEPATHY) && PsychicProtection.target(fighter, defender, Mutation.TELEKINESIS), "Mastery-ten Magnetism blocks Telepathy five while allowing Telekinesis fifteen");
			LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(defender, new DamageContainer(psychic(fighter, false), 4.0F));
			PsychicProtection.incoming(event);
			helper.assertTrue(event.isCanceled(), "Weak psychic damage is stopped at the attack stage");
			LivingIncomingDamageEvent telekineticEvent = new LivingIncomingDamageEvent(defender, new DamageContainer(psychic(fighter, true), 4.0F));
			PsychicProtection.incoming(telekineticEvent);
			MutationEvents.attack(telekineticEvent);
			// The telekinetic source must pass both PsychicProtection.incoming and
			// MutationEvents.attack uncancelled.
			helper.assertTrue(!telekineticEvent.isCanceled(), "The magnetic melee protection does not accidentally reject stronger telekinesis");
			data.setXp(Mutation.TELEPATHY, Mutation.TELEPATHY.threshold(10));
			// At 10 versus 10, equal mastery must be allowed, so the comparison is strict.
			helper.assertTrue(PsychicProtection.target(fighter, defender, Mutation.TELEPATHY), "Equal earned mastery is not classified as weaker");
			data.setXp(Mutation.TELEPATHY, 0);
			helper.assertTrue(!PsychicProtection.target(fighter, defender, Mutation.TELEPATHY) && PsychicProtection.canCast(fighter), "Omega potential does not replace earned mastery or disable casting on unrelated targets");
			// With the defender's energy at zero, targeting must succeed again.
			defenderData.energy(0);
			helper.assertTrue(PsychicProtection.target(fighter, defender, Mutation.TELEPATHY), "Depleted magnetic fields cannot disrupt psychics");
		} finally {
			cleanup(fighter, defender);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void magneticProtectionCancelsTrackedMentalIllusions(GameTestHelper helper) throws Exception {
		Fighter fighter = fighter(helper, Vec3.ZERO);
		Fighter defender = fighter(helper, new Vec3(0, 0, 5));
		MutationData.of(defender).setXp(Mutation.MAGNETISM, Mutation.MAGNETISM.threshold(10));
		try {
			// Both calls register effects with the defender passed first. The test then reads the
			// static MENTAL map by reflection, which is why the method declares throws Exception.
			PsychicNetwork.illusion(defender, fighter, defender.position(), 100);
			PsychicNetwork.vision(defender, fighter, MutationVisuals.Kind.MENTAL_CONFUSION, defender.position(), 60);
			Field field = PsychicNetwork.class.getDeclaredField("MENTAL");
			field.setAccessible(true);
			Map<?, ?> map = (Map<?, ?>) field.get(null);
			helper.assertTrue(map.containsKey(defender), "Private illusion and confusion effects are tracked by their real caster");
			activate(defender, ShieldCombat.Kind.MAGNETIC);
			// The map entry must disappear after the field is switched on and tickProtection runs
			// once.
			PsychicNetwork.tickProtection(MutationManager.now(fighter));
			helper.assertTrue(!map.containsKey(defender), "A stronger field cancels already-active private psychic effects and sends their removal");
		} finally {
			cleanup(fighter, defender);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void magneticActivationBreaksExistingGripCrushAndPsychicDebuffs(GameTestHelper helper) {
		Fighter fighter = fighter(helper, Vec3.ZERO);
		Fighter defender = fighter(helper, new Vec3(0, 0, 5));
		helper.getLevel().addNewPlayer(defender);
		MutationData data = MutationData.of(fighter);
		MutationData.of(defender).setXp(Mutation.MAGNETISM, Mutation.MAGNETISM.threshold(10));
		data.selected(Mutation.TELEKINESIS);
		long now = MutationManager.now(fighter);
		try {
			// Grip uses slot 0 and must lock onto the defender standing 5 blocks ahead.
			PsychicPowers.startGrip(fighter, 0);
			helper.assertTrue(MutationRuntime.of(fighter).gripTarget == defender, "Grip works before magnetic protection is activated");
			MutationRuntime.of(defender).toggled.add(Mutation.MAGNETISM);
			// The selected gene is switched to Telepathy at mastery 20 before the tick. Breaking
			// the grip therefore has to be judged on Telekinesis mastery, not on the selected
			// gene.
			data.setXp(Mutation.TELEPATHY, Mutation.TELEPATHY.threshold(20));
			data.selected(Mutation.TELEPATHY);
			PsychicPowers.tickServer(now);
			helper.assertTrue(MutationRuntime.of(fighter).gripTarget == null, "Activating the field breaks weak Telekinesis even if the caster selects a stronger Telepathy gene");
			MutationRuntime.of(defender).toggled.clear();
			data.selected(Mutation.TELEKINESIS);
			helper.assertTrue(PsychicPowers.cast(fighter, Ability.CRUSH, 5), "Crush starts without a field");
			MutationRuntime.of(defender).toggled.add(Mutation.MAGNETISM);
			PsychicPowers.tickPlayer(fighter, now + 1L);
			helper.assertTrue(MutationRuntime.of(fighter).crushTarget == null, "Field activation interrupts weak crushing");
			MutationRuntime.of(defender).toggled.clear();
			defender.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
			// The defender gets an ordinary Slowness 0 lasting 150 ticks. The psychic Slowness 3
			// for 60 ticks is then applied over it.
			defender.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 150, 0));
			PsychicProtection.effect(fighter, defender, Mutation.TELEKINESIS, MobEffects.MOVEMENT_SLOWDOWN, 60, 3);
			data.selected(Mutation.TELEPATHY);
			MutationRuntime.of(defender).toggled.add(Mutation.MAGNETISM);
			PsychicProtection.tickEffects(now + 10L);
			// The expected duration of 140 is 150 minus the 10 ticks passed to tickEffects.
			helper.assertTrue(defender.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 0 && defender.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration() == 140, "Psychic cleanup restores the remaining ordinary potion instead of cleansing unrelated effects");
		} finally {
			cleanup(fighter, defender);
		}
		helper.succeed();
	}
}
