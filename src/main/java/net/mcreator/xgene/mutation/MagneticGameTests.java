/*
 * Exercises the Magnetism mutation end to end in NeoForge game tests, using a fake-player caster
 * and immobile, high-health cows as measurable targets. Each test builds a caster with `caster`,
 * spawns targets with `target`, then drives abilities either through `press` (which resets energy,
 * cooldown and ammo before simulating a slot key press) or by calling the power classes directly.
 * Assertions compare energy, ammo, health lost, held channel and status effects against fixed
 * expectations. Every test ends by running `cleanup`, which clears the caster's magnetic and
 * runtime state so that no zones, grips or statuses outlive the test.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class MagneticGameTests {
	/**
	 * Every helper and test grants, binds and queries this one mutation, so changing it retargets
	 * the whole suite.
	 */
	private static final Mutation GENE = Mutation.MAGNETISM;

	/**
	 * Fake player used as the ability caster, so tests need no connected client.
	 */
	private static final class Caster extends FakePlayer {
		Caster(ServerLevel level) {
			// A random UUID per instance keeps two casters distinct, which the contest test relies
			// on when it creates a second caster in the same level.
			super(level, new GameProfile(UUID.randomUUID(), "MagneticTest"));
		}

		@Override
		public boolean hasDisconnected() {
			// Reports itself as connected, so code that checks `hasDisconnected` keeps treating
			// the caster as a live player.
			return false;
		}

		@Override
		public boolean canHarmPlayer(Player target) {
			// Lets the caster damage any player it is not allied to.
			return !isAlliedTo(target);
		}
	}

	/**
	 * Builds a caster at Omega class whose XP sits exactly on the threshold for the requested
	 * mastery, with Magnetism selected and full energy, so gates and mastery-scaled values are
	 * predictable.
	 */
	private static Caster caster(GameTestHelper test, int mastery) {
		Caster caster = new Caster(test.getLevel());
		// Position is relative to the test structure origin, which keeps runs in separate test
		// slots apart.
		caster.setPos(test.absoluteVec(new Vec3(0.5, 223, 0.5)));
		// Yaw 0 faces +Z, so targets placed at positive Z offsets and the `front` points used
		// below lie ahead of the caster, and negative Z is behind.
		caster.setYRot(0);
		caster.setXRot(3);
		MutationData data = MutationData.of(caster);
		data.grant(GENE);
		data.classification(GENE, MutationClassification.OMEGA);
		// Setting XP to `threshold(mastery)` rather than adding it makes the mastery level exact,
		// for example 5 for the basic tests and 100 for ultimates.
		data.setXp(GENE, GENE.threshold(mastery));
		data.selected(GENE);
		data.energy(100);
		return caster;
	}

	/**
	 * Spawns a cow with AI and gravity off, so it neither wanders nor falls between the cast and
	 * the assertion.
	 */
	private static LivingEntity target(Caster caster, Vec3 offset, boolean metal) {
		Cow target = EntityType.COW.create(caster.serverLevel());
		target.setNoAi(true);
		target.setNoGravity(true);
		// The base max health must be raised before `setHealth`, or the health would be clamped to
		// the default maximum. With 1000 HP, damage can be read as `1000 - getHealth()` without
		// the target dying.
		target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
		target.setHealth(1000);
		target.setPos(caster.position().add(offset));
		// An iron chestplate gives the target metal for the tests that contrast armored and
		// unarmored fields.
		if (metal)
			target.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
		caster.serverLevel().addFreshEntity(target);
		return target;
	}

	/**
	 * Simulates one key press of `ability` on slot 0 from a fixed state: energy 100, no cooldown
	 * and six stored metal. Assertions after a press therefore measure the cost of that single
	 * cast, for example 100 → 85 for Metal Rod.
	 */
	private static void press(Caster caster, Ability ability) {
		MutationData data = MutationData.of(caster);
		data.energy(100);
		data.cooldown(ability, 0);
		// Six units are enough for every cast here. Tests that check ammo usage compare against 6,
		// such as Orbit leaving 5 and Compression leaving 4.
		data.magneticAmmo(6);
		data.bind(GENE, 0, ability);
		// `true` is the press edge. Tests that need the release call `MutationAbilities.input`
		// again with `false`.
		MutationAbilities.input(caster, 0, true);
	}

	/**
	 * Entities are discarded first, then the caster's powers and runtime state are cleared, and
	 * the caster itself is discarded last. This way, clearing can still reach the live caster, and
	 * nothing keeps pointing at removed targets.
	 */
	private static void cleanup(Caster caster, Entity... entities) {
		for (Entity entity : entities)
			entity.discard();
		MagneticPowers.clear(caster);
		MutationRuntime.discard(caster);
		caster.discard();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void catalogBindingsAndOmegaGates(GameTestHelper test) {
		Caster caster = caster(test, 5);
		MutationData data = MutationData.of(caster);
		try {
			// The catalog has 29 entries, of which 26 are active. The three that are not active
			// stay out of loadouts, while Magnetic Scan must be among the active ones.
			test.assertTrue(GENE.abilities.size() == 29 && GENE.active().size() == 26
					&& GENE.active().contains(Ability.MAG_SENSING_PULSE), "Magnetic Scan is a castable loadout "
							+ "ability and the passive traits stay separate");

			data.bind(GENE, 4, Ability.MAG_SNARE);
			// The tag is copied before migration, so equality afterwards proves migration left an
			// existing custom slot-4 binding untouched.
			CompoundTag saved = data.tag.copy();
			data.migrateAbilitySlots();
			// `fromSnapshot(snapshot())` is a round trip through the synchronized form, so the
			// slot must survive it as well.
			test.assertTrue(data.tag.equals(saved) && MutationData.fromSnapshot(data.snapshot()).slot(GENE, 4)
					== Ability.MAG_SNARE, "Custom G binding survives migration and synchronization");

			data.classification(GENE, MutationClassification.ALPHA);
			// Mastery 50 is high, but the class is Alpha. Energy staying at 100 proves Lockdown
			// was refused rather than cast.
			data.setXp(GENE, GENE.threshold(50));
			MagneticPowers.input(caster, Ability.MAG_LOCKDOWN, 0);
			test.assertTrue(data.energy() == 100, "Alpha mastery cannot bypass Omega class");

			data.classification(GENE, MutationClassification.OMEGA);
			// Exactly mastery 9 sits just below the mastery-ten gate named in the message.
			data.setXp(GENE, GENE.threshold(9));
			test.assertTrue(!Ability.MAG_EM_PERCEPTION.available(data, GENE),
					"Omega class still needs earned mastery ten");
			data.setXp(GENE, GENE.threshold(100));
			// Upkeep falls from 8 at mastery 5 to 3 at mastery 100.
			test.assertTrue(Ability.MAG_CATACLYSM.available(data, GENE) && MagneticSettings.fieldUpkeep(100) == 3
					&& MagneticSettings.fieldUpkeep(5) == 8,
					"Ultimate unlock and capped field efficiency follow mastery");
			// Mastery 1000 is far above the normal range. Controls, constructs and sense range
			// must stay at fixed caps: 5, 4 and at most 64.
			test.assertTrue(MagneticSettings.controls(1000) == 5 && MagneticSettings.constructs(1000) == 4
					&& MagneticSettings.senseRange(1000) <= 64,
					"Admin mastery above 100 retains bounded workloads");
			// Cooldowns are keyed per ability, so a large value on METAL must leave METAL_RUBBLE
			// at 0.
			data.cooldown(Ability.METAL, 1234);
			test.assertTrue(data.readyAt(Ability.METAL_RUBBLE) == 0,
					"Rod and Rubble have independent cooldowns");
		} finally {
			cleanup(caster);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void scanLocatesLivingFieldsThroughWalls(GameTestHelper test) {
		Caster caster = caster(test, 5);
		LivingEntity close = target(caster, new Vec3(0, 0, 4), false);
		LivingEntity farther = target(caster, new Vec3(0, 0, 7), true);
		LivingEntity outside = target(caster, new Vec3(0, 0, 15), false);
		// The stone goes one block up and two blocks toward +Z, between the caster's eyes and
		// `close` at Z 4, which the line-of-sight check confirms.
		BlockPos wall = caster.blockPosition().offset(0, 1, 2);
		BlockState original = test.getLevel().getBlockState(wall);
		try {
			test.getLevel().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
			test.assertTrue(!caster.hasLineOfSight(close), "The ordinary mob is behind solid stone");
			// Scan radius 10 includes the targets at 4 and 7 but excludes the one at 15.
			// `orElseThrow` fails the test if either included target is missing.
			List<MagneticNetwork.Contact> contacts = MagneticSense.contacts(caster,
					caster.getBoundingBox().getCenter(), 10.0, 5);
			MagneticNetwork.Contact nearContact = contacts.stream().filter(contact -> contact.entity() == close.getId())
					.findFirst().orElseThrow();
			MagneticNetwork.Contact farContact = contacts.stream()
					.filter(contact -> contact.entity() == farther.getId()).findFirst().orElseThrow();
			// `close` is nearer and unarmored, `farther` is farther and wears iron. Arrival must
			// grow with distance, and strength must grow with metal even though that target is
			// farther away.
			test.assertTrue(nearContact.arrival() < farContact.arrival()
					&& nearContact.strength() < farContact.strength(), "Distance delays the return and metal "
							+ "increases the field strength");
			test.assertTrue(contacts.stream().noneMatch(contact -> contact.entity() == outside.getId()),
					"Scan stays inside its radius");

			MutationData data = MutationData.of(caster);
			// No stored metal and the passive sense flag off, so the cast from slot 4 must not
			// depend on either.
			data.magneticAmmo(0);
			data.tag.putBoolean("magneticSense", false);
			data.bind(GENE, 4, Ability.MAG_SENSING_PULSE);
			MutationAbilities.input(caster, 4, true);
			// The expected energy reads the configured "energy" cost instead of hard-coding it, so
			// config changes don't break the check.
			test.assertTrue(data.energy() == 100 - MagneticSettings.integer(Ability.MAG_SENSING_PULSE, "energy")
					&& data.readyAt(Ability.MAG_SENSING_PULSE) > MutationManager.now(caster),
					"Scan casts from its slot with no metal reserve or passive display and starts its cooldown");
		} finally {
			// Restoring the block in `finally` keeps the wall from leaking into later runs even if
			// an assertion throws.
			test.getLevel().setBlockAndUpdate(wall, original);
			cleanup(caster, close, farther, outside);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void materialResolverAndCoreProjectiles(GameTestHelper test) {
		Caster caster = caster(test, 5);
		LivingEntity target = target(caster, new Vec3(0, 0, 4), true);
		try {
			// Gold ingots are rejected with argument 2 and accepted with 3, while the iron-armored
			// target passes at 5.
			test.assertTrue(MagneticMaterials.armored(target, 5) && !MagneticMaterials.item(
					new ItemStack(Items.GOLD_INGOT), 2) && MagneticMaterials.item(
					new ItemStack(Items.GOLD_INGOT), 3), "Basic iron and advanced conductive eligibility differ");
			test.assertTrue(MagneticMaterials.block(Blocks.IRON_BLOCK.defaultBlockState()) && !MagneticMaterials.block(
					Blocks.STONE.defaultBlockState()), "Only eligible environmental metal is sensed");

			MutationData data = MutationData.of(caster);
			// Exactly one unit, so the rod must consume the last of it: 1 → 0.
			data.magneticAmmo(1);
			data.bind(GENE, 0, Ability.METAL);
			MutationAbilities.input(caster, 0, true);
			test.assertTrue(data.energy() == 85 && data.magneticAmmo() == 0,
					"Metal Rod consumes one actual material and costs fifteen energy");
			// Five projectile ticks give the rod time to reach the target at Z 4. Clearing
			// `invulnerableTime` each tick stops vanilla damage immunity from swallowing a hit.
			for (int tick = 0; tick < 5; tick++) {
				target.invulnerableTime = 0;
				MutationProjectiles.tick();
			}
			test.assertTrue(target.getHealth() < 1000, "Metal Rod still hits a real target");

			// Two iron ingots two blocks away. Ammo was left at 0 by the rod, so a gather of 2
			// leaving exactly 2 shows nothing beyond the pickup was added.
			ItemEntity stored = new ItemEntity(caster.level(), caster.getX() + 2, caster.getY(), caster.getZ(),
					new ItemStack(Items.IRON_INGOT, 2));
			caster.serverLevel().addFreshEntity(stored);
			test.assertTrue(MagneticAmmo.gather(caster) == 2 && data.magneticAmmo() == 2,
					"Attraction retains finite gathered ammunition");
			stored.discard();
		} finally {
			cleanup(caster, target);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void directionalParryAndFiniteOrbit(GameTestHelper test) {
		Caster caster = caster(test, 5);
		try {
			press(caster, Ability.MAG_PARRY);
			Vec3 front = caster.getBoundingBox().getCenter().add(0, 0, 2);
			Vec3 back = caster.getBoundingBox().getCenter().add(0, 0, -2);
			// The boolean argument selects a metallic versus non-metallic projectile. Only the
			// metallic one from the front is covered, and Parry must not grant flight.
			test.assertTrue(MagneticPowers.projectileShield(caster, true, front) != null
					&& MagneticPowers.projectileShield(caster, true, back) == null
					&& MagneticPowers.projectileShield(caster, false, front) == null && !caster.getAbilities().mayfly,
					"Parry only covers front-facing metallic projectiles and gives no flight");

			Arrow arrow = new Arrow(caster.level(), front.x, front.y, front.z, new ItemStack(Items.ARROW), null);
			// The arrow moves toward the caster along -Z. A positive Z afterwards proves it was
			// turned back, and owner reassignment proves it was claimed.
			arrow.setDeltaMovement(0, 0, -1);
			test.assertTrue(ShieldCombat.deflect(caster, arrow, front) && arrow.getOwner() == caster
					&& arrow.getDeltaMovement().z > 0, "Parry reflects a real incoming arrow");
			arrow.discard();
			// Parry state is cleared so the Orbit checks see only Orbit's shield.
			MagneticPowers.clear(caster);

			press(caster, Ability.MAG_ORBIT);
			test.assertTrue(MutationData.of(caster).magneticAmmo() == 5,
					"Orbit consumes exactly one stored material");
			// Orbit forms three shards. Each deflect must succeed and remove the arrow, rather
			// than reflect it like Parry.
			for (int shot = 0; shot < 3; shot++) {
				Arrow interceptor = new Arrow(caster.level(), front.x, front.y, front.z, new ItemStack(Items.ARROW),
						null);
				interceptor.setDeltaMovement(0, 0, -1);
				test.assertTrue(ShieldCombat.deflect(caster, interceptor, front) && interceptor.isRemoved(),
						"Each orbiting shard stops one projectile");
			}
			test.assertTrue(MagneticPowers.projectileShield(caster, true, front) == null,
					"Three interceptions exhaust the three shards");

			// A fresh press refills energy and ammo, so `energy` and `ammo` below are the values
			// after the first Orbit cast.
			press(caster, Ability.MAG_ORBIT);
			int energy = MutationData.of(caster).energy();
			int ammo = MutationData.of(caster).magneticAmmo();
			// Pressing again with shards active is a recast. Unchanged energy and ammo, plus no
			// shield left, show the shards were launched without a second cost.
			MutationAbilities.input(caster, 0, true);
			test.assertTrue(MutationData.of(caster).energy() == energy && MutationData.of(caster).magneticAmmo() == ammo
					&& MagneticPowers.projectileShield(caster, true, front) == null,
					"Recast launches remaining shards without a second cost or cooldown denial");
		} finally {
			cleanup(caster);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void tugSnareAndResistance(GameTestHelper test) {
		Caster caster = caster(test, 5);
		LivingEntity target = target(caster, new Vec3(0, 0, 4), true);
		try {
			target.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
			press(caster, Ability.MAG_WEAPON_TUG);
			// A multiplier of 1.25 means recovery takes 25% longer, so the attack rate drops to
			// 1/1.25 = 0.8, the 20% slowdown in the message. The sword must stay in hand.
			test.assertTrue(Math.abs(MagneticStatus.attackRecoveryMultiplier(target) - 1.25) < 0.001
					&& target.getMainHandItem().is(Items.IRON_SWORD),
					"Tug slows recovery by 20% without removing weapons");

			press(caster, Ability.MAG_SNARE);
			test.assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
					&& target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 3, "Snare applies Slowness IV");
			// Upward motion is given first, so the jump handler must bring vertical speed to zero
			// or below.
			target.setDeltaMovement(0, 0.5, 0);
			MagneticStatus.jump(new LivingEvent.LivingJumpEvent(target));
			test.assertTrue(target.getDeltaMovement().y <= 0, "Snare suppresses jumping");

			// Clearing the caster must remove both the slowness and the tug multiplier it applied.
			MagneticPowers.clear(caster);
			test.assertTrue(!target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
					&& MagneticStatus.attackRecoveryMultiplier(target) == 1, "Caster cleanup restores temporary statuses");
			// Full knockback resistance must raise the control-contest resistance above 0.6.
			target.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
			test.assertTrue(MagneticMaterials.resistance(caster, target) > 0.6,
					"Knockback resistance participates in control contests");
		} finally {
			cleanup(caster, target);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void movingArsenalAndIndependentCompression(GameTestHelper test) {
		// Mastery 50 is used so Arsenal and Compression are unlocked.
		Caster caster = caster(test, 50);
		MutationData data = MutationData.of(caster);
		try {
			press(caster, Ability.MAG_FORTRESS);
			// From 100 energy, Arsenal costs 50, uses all six ammo, and must place no constructs.
			test.assertTrue(MagneticOffense.defensive(caster) && data.energy() == 50 && data.magneticAmmo() == 0
					&& MagneticConstructs.count(caster) == 0, "Iron Arsenal forms eight carried weapons without "
							+ "placing terrain");
			// All eight weapons must launch while the activation cooldown is running. The ninth
			// recast must fail, and energy must stay at 50.
			for (int shot = 0; shot < 8; shot++)
				test.assertTrue(MagneticOffense.recast(caster, Ability.MAG_FORTRESS), "Every arsenal weapon can "
						+ "be launched during the shared activation cooldown");
			test.assertTrue(!MagneticOffense.defensive(caster) && !MagneticOffense.recast(
					caster, Ability.MAG_FORTRESS) && data.energy() == 50, "Eight weapons are finite and shots "
							+ "have no second energy cost");

			press(caster, Ability.MAG_FORGE);
			// `press` refills energy and ammo first, so Compression's cost is 100 → 70 energy and
			// 6 → 4 ammo. `held` staying null shows it charges outside the held-channel slot.
			test.assertTrue(MagneticOffense.charging(caster) && data.energy() == 70 && data.magneticAmmo() == 4
					&& MutationRuntime.of(caster).held == null, "Compression charges separately from held "
							+ "control channels");
			// Releasing slot 0 fires the charge.
			MutationAbilities.input(caster, 0, false);
			test.assertTrue(!MagneticOffense.charging(caster) && MagneticConstructs.count(caster) == 0,
					"Releasing Compression launches real projectiles and leaves terrain alone");
			// Scaffold must be neither in the catalog nor castable, even at mastery 50.
			test.assertTrue(!GENE.abilities.contains(Ability.MAG_SCAFFOLD)
					&& !Ability.MAG_SCAFFOLD.available(data, GENE), "Legacy Scaffold cannot be bound or cast");
		} finally {
			cleanup(caster);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void railgunTwoTargetsAndAegisScope(GameTestHelper test) {
		Caster caster = caster(test, 10);
		LivingEntity first = target(caster, new Vec3(0, 0, 4), false);
		// Targets sit at 4, 8 and 12 along the firing line, so the third is beyond a two-target
		// pierce.
		LivingEntity second = target(caster, new Vec3(0, 0, 8), false);
		LivingEntity third = target(caster, new Vec3(0, 0, 12), false);
		try {
			// Firing through `MagneticPowers.input` skips `press`, so ammo is set by hand.
			MutationData.of(caster).magneticAmmo(2);
			MagneticPowers.input(caster, Ability.MAG_RAILGUN, 0);
			// At mastery 10 the first target must lose 10 × growth(10) and the second 6 ×
			// growth(10). Matching within 0.01 catches any damage scaled a second time.
			double scale = MagneticSettings.growth(10);
			test.assertTrue(Math.abs(1000 - first.getHealth() - 10 * scale) < 0.01
					&& Math.abs(1000 - second.getHealth() - 6 * scale) < 0.01 && third.getHealth() == 1000,
					"Railgun pierces two targets at 10/6 damage, scaled exactly once");

			press(caster, Ability.MAG_AEGIS);
			Arrow arrow = new Arrow(caster.level(), 0, 0, 0, new ItemStack(Items.ARROW), null);
			// A 10-point arrow hit on the caster. Aegis must cut it to 4, a 60% reduction, without
			// raising a full shield or granting flight.
			LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(caster,
					new DamageContainer(caster.damageSources().arrow(arrow, null), 10f));
			MagneticPowers.aegis(event);
			test.assertTrue(Math.abs(event.getAmount() - 4f) < 0.001 && !caster.getAbilities().mayfly
					&& ShieldCombat.shield(caster) == null, "Aegis reduces physical projectile damage by 60% "
							+ "without full shield or flight");
			arrow.discard();
		} finally {
			cleanup(caster, first, second, third);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void graspControlAndOverlappingLiftCleanup(GameTestHelper test) {
		Caster caster = caster(test, 20);
		LivingEntity target = target(caster, new Vec3(0, 0, 4), true);
		ItemEntity item = new ItemEntity(caster.level(), caster.getX() + 1, caster.getY(), caster.getZ() + 2,
				new ItemStack(Items.IRON_INGOT, 3));
		caster.serverLevel().addFreshEntity(item);
		try {
			// Gravity is re-enabled so that Grasp turning it off, and release restoring it, can
			// both be observed.
			target.setNoGravity(false);
			press(caster, Ability.MAG_IRON_GRASP);
			test.assertTrue(MutationRuntime.of(caster).held == Ability.MAG_IRON_GRASP && target.isNoGravity(),
					"Iron Grasp starts a real held control channel");
			// One held tick runs through the generic handler, which must leave the magnetic
			// channel in place.
			MutationAbilities.tickHeld(caster, MutationData.of(caster), MutationRuntime.of(caster),
					MutationManager.now(caster));
			test.assertTrue(MutationRuntime.of(caster).held == Ability.MAG_IRON_GRASP,
					"Generic optic handling does not cancel magnetic channels");

			// Releasing slot 0 ends the grasp, restores gravity and puts the ability on cooldown
			// past `now`.
			MutationAbilities.input(caster, 0, false);
			test.assertTrue(MutationRuntime.of(caster).held == null && !target.isNoGravity()
					&& MutationData.of(caster).readyAt(Ability.MAG_IRON_GRASP) > MutationManager.now(caster),
					"Release restores gravity and starts recovery");

			// Lift ownership is counted per key. Releasing "one" while "two" holds the item keeps
			// it weightless, and only the last release restores gravity.
			MagneticLift.acquire(item, "one");
			MagneticLift.acquire(item, "two");
			MagneticLift.release(item, "one");
			test.assertTrue(item.isNoGravity(), "Overlapping zones retain the other lift owner");
			MagneticLift.release(item, "two");
			test.assertTrue(!item.isNoGravity() && item.getItem().getCount() == 3,
					"Last lift restores gravity without consuming items");
		} finally {
			cleanup(caster, target, item);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void empCompatibilityAndBiologicalPowers(GameTestHelper test) {
		Caster caster = caster(test, 50);
		LivingEntity target = target(caster, new Vec3(0, 0, 4), false);
		try {
			target.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
			// Arguments 16 and 80 are used the same way for every pulse here. The return value
			// counts disabled items: 0 for a plain iron sword.
			test.assertTrue(MagneticDisruption.pulse(caster, 16, 80) == 0 && !MagneticDisruption.disabled(
					target, target.getMainHandItem()), "EMP does not disable ordinary metal swords");

			// The item is looked up by registry name, so the check uses the registered concussive
			// core item.
			Item core = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("xgene",
					"concussive_core"));
			target.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(core));
			test.assertTrue(MagneticDisruption.pulse(caster, 16, 80) == 1 && MagneticDisruption.disabled(
					target, target.getMainHandItem()), "EMP suppresses explicitly compatible technology");
			test.assertTrue(target.getMainHandItem().getCount() == 1 && !MagneticDisruption.equipment(new ItemStack(
					Items.BOW)) && MutationData.of(caster).owns(GENE), "Equipment is preserved and biological genes "
							+ "remain usable");

			BlockPos machine = caster.blockPosition().offset(2, 0, 0);
			caster.level().setBlockAndUpdate(machine, Blocks.DISPENSER.defaultBlockState());
			((DispenserBlockEntity) caster.level().getBlockEntity(machine)).setItem(0, new ItemStack(core));
			MagneticDisruption.pulse(caster, 16, 80);
			test.assertTrue(MagneticDisruption.machineDisabled(caster.level(), machine),
					"Concussive-core dispensers use the reversible EMP integration");
			caster.level().removeBlock(machine, false);
		} finally {
			cleanup(caster, target);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void omegaStormBudgetsAndChargeInterruption(GameTestHelper test) {
		Caster caster = caster(test, 100);
		// The caster is raised 128 blocks before the target spawns. Since `target` places relative
		// to the caster, the cow ends up beside the caster at the new height.
		caster.setPos(caster.position().add(0, 128, 0));
		LivingEntity target = target(caster, new Vec3(0, 0, 4), false);
		try {
			MutationData data = MutationData.of(caster);
			press(caster, Ability.MAG_CATACLYSM);
			// Cataclysm costs 90 energy, from 100 down to 10, and keeps a zone maintained while
			// charging.
			test.assertTrue(data.energy() == 10 && MagneticZones.maintained(caster),
					"Cataclysm spends 90 energy and starts its local charge");
			MutationAbilities.input(caster, 0, false);
			test.assertTrue(!MagneticZones.maintained(caster), "Releasing during charge cancels the storm");

			press(caster, Ability.MAG_CATACLYSM);
			// A post-damage event of 1 generic damage must end both the charge zone and the held
			// channel.
			MagneticPowers.interrupted(new LivingDamageEvent.Post(caster,
					new DamageContainer(caster.damageSources().generic(), 1f)));
			test.assertTrue(!MagneticZones.maintained(caster) && MutationRuntime.of(caster).held == null,
					"Actual incoming damage interrupts charging");

			press(caster, Ability.MAG_CATACLYSM);
			// The zone is read by reflection so its age can be advanced directly, without waiting
			// real ticks.
			MagneticZones.Zone zone = zone(caster);
			// Ages 60 through 295 in steps of 5 drive every pulse and the final shock. The
			// per-target `spent` total must stay at 134.4, which is 28 × 4.8.
			for (int age = 60; age < 300; age += 5) {
				target.invulnerableTime = 0;
				MagneticZones.advance(zone, zone.born + age);
			}
			test.assertTrue(Math.abs(zone.spent.getOrDefault(target.getUUID(), 0d) - 134.4) < 0.01,
					"Cataclysm pulses and final shock share a once-scaled total 28 HP budget");

			MagneticPowers.clear(caster);
			data.energy(100);
			// Maelstrom is created directly rather than pressed, so energy is refilled by hand and
			// no cast cost applies. Its expected total of 96 is 20 × 4.8, the same factor as
			// Cataclysm's.
			MagneticZones.Zone maelstrom = MagneticZones.create(caster, Ability.MAG_MAELSTROM);
			for (int age = 0; age < 240; age += 5) {
				target.invulnerableTime = 0;
				MagneticZones.advance(maelstrom, maelstrom.born + age);
			}
			test.assertTrue(Math.abs(maelstrom.spent.getOrDefault(target.getUUID(), 0d) - 96) < 0.01,
					"Maelstrom debris cannot exceed its once-scaled total 20 HP budget");
			// Advancing to `ends` must retire the zone, so nothing stays maintained.
			MagneticZones.advance(maelstrom, maelstrom.ends);
			test.assertTrue(!MagneticZones.maintained(caster), "Storm expires cleanly");
		} finally {
			cleanup(caster, target);
		}
		test.succeed();
	}
	@GameTest(template = "empty", timeoutTicks = 100)
	public static void allMagneticActiveTechniquesDispatch(GameTestHelper test) {
		Caster caster = caster(test, 100);
		LivingEntity target = target(caster, new Vec3(0, 0, 5), true);
		target.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
		try {
			for (Ability ability : GENE.abilities) {
				// Passive traits and the listed shared or basic abilities are skipped. Every
				// remaining ability must spend energy when pressed at mastery 100.
				if (ability.passive() || ability == Ability.ATTRACT || ability == Ability.REPEL
						|| ability == Ability.MAGNETIC_PULL || ability == Ability. MAGNETIC_FIELD_TOGGLE
						|| ability == Ability.METAL || ability == Ability.METAL_RUBBLE
						|| ability == Ability.MAGNETIC_PULSE)
					continue;
				// State is cleared and the target reset before each ability, so a prior cast's
				// zone, grip or damage cannot change the next one's cost.
				MagneticPowers.clear(caster);
				target.setPos(caster.position().add(0, 0, 5));
				target.setHealth(1000);
				target.invulnerableTime = 0;
				press(caster, ability);
				test.assertTrue(MutationData.of(caster).energy() < 100,
						"Unlocked active technique dispatches and spends its configured cost: " + ability);
			}
		} finally {
			cleanup(caster, target);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void circulationHoldsAndEndsAfterThreeSeconds(GameTestHelper test) {
		Caster caster = caster(test, 25);
		LivingEntity target = target(caster, new Vec3(0, 0, 5), false);
		try {
			press(caster, Ability.MAG_FERROUS_CIRCULATION);
			// The expected loss is the configured Circulation damage at mastery 25, meant as the whole
			// three-second budget.
			double damage = MagneticSettings.damage(Ability.MAG_FERROUS_CIRCULATION, 25);
			test.assertTrue(MutationRuntime.of(caster).held == Ability.MAG_FERROUS_CIRCULATION,
					"Circulation channels without requiring metal armor");

			// Every 20 ticks the hold is refreshed, as a held key would be, and one player tick is
			// run. After 60 ticks the channel should end on its own.
			for (int tick : new int[] { 20, 40, 60 }) {
				test.runAfterDelay(tick, () -> {
					target.invulnerableTime = 0;
					MutationRuntime.of(caster).refreshHold(MutationManager.now(caster));
					MagneticPowers.tick(new PlayerTickEvent.Post(caster));
				});
			}
			// The check runs at 65 ticks, after the last scheduled tick. The target must have lost the
			// full budget within 0.02, and nothing may be held.
			test.runAfterDelay(65, () -> {
				try {
					test.assertTrue(Math.abs(1000 - target.getHealth() - damage) < 0.02
							&& MutationRuntime.of(caster).held == null, "Held circulation applies its finite "
									+ "three-second damage budget then releases");
				} finally {
					cleanup(caster, target);
				}
				test.succeed();
			});
		} catch (RuntimeException | Error failure) {
			cleanup(caster, target);
			throw failure;
		}
	}
	@GameTest(template = "empty", timeoutTicks = 100)
	public static void strongerTelekinesisAndMagnetismContestControl(GameTestHelper test) {
		Caster caster = caster(test, 20);
		// A second caster stands in as the psychic. It starts with Magnetism 10, then gains Omega
		// Telekinesis at mastery 10, against the first caster's Magnetism 20.
		Caster psychic = caster(test, 10);
		LivingEntity target = target(caster, new Vec3(0, 0, 5), true);
		psychic.setPos(caster.position());
		MutationData data = MutationData.of(psychic);
		data.grant(Mutation.TELEKINESIS);
		data.classification(Mutation.TELEKINESIS, MutationClassification.OMEGA);
		data.setXp(Mutation.TELEKINESIS, Mutation.TELEKINESIS.threshold(10));
		data.selected(Mutation.TELEKINESIS);
		try {
			PsychicPowers.startGrip(psychic, 0);
			test.assertTrue(PsychicPowers.gripOwner(target) == psychic, "Psychic starts the original grip");

			// Magnetism 20 beats Telekinesis 10, so Iron Grasp takes the target from the psychic
			// grip.
			press(caster, Ability.MAG_IRON_GRASP);
			test.assertTrue(PsychicPowers.gripOwner(target) == null && MutationRuntime.of(caster).held
					== Ability.MAG_IRON_GRASP, "Stronger Magnetism takes control from weaker Telekinesis");

			// Telekinesis is raised to 50 and its grip cooldown reset, so it now outranks
			// Magnetism 20 and can reclaim the target.
			data.setXp(Mutation.TELEKINESIS, Mutation.TELEKINESIS.threshold(50));
			data.cooldown(Ability.GRIP, 0);
			PsychicPowers.startGrip(psychic, 0);
			test.assertTrue(PsychicPowers.gripOwner(target) == psychic && MutationRuntime.of(caster).held == null,
					"Stronger Telekinesis releases the magnetic grip before reclaiming its target");

			data.energy(100);
			// Energy is refilled, so the failed recapture can only come from Grasp's recovery or
			// the weaker control.
			MagneticPowers.input(caster, Ability.MAG_IRON_GRASP, 0);
			test.assertTrue(PsychicPowers.gripOwner(target) == psychic, "Magnetic recovery and stronger "
					+ "control cannot be bypassed");
		} finally {
			cleanup(caster, target);
			cleanup(psychic);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void arsenalInterceptionsAreFiniteAndRequireMetal(GameTestHelper test) {
		Caster caster = caster(test, 50);
		try {
			press(caster, Ability.MAG_FORTRESS);
			// Energy 0 shows that intercepting uses the weapons already paid for, not new energy.
			MutationData.of(caster).energy(0);
			Vec3 front = caster.getBoundingBox().getCenter().add(0, 0, 2);
			// Non-metallic projectiles are not covered.
			test.assertTrue(MagneticPowers.projectileShield(caster, false, front) == null, "Arsenal does not "
					+ "intercept non-metallic projectiles");
			// Eight arrows, one per weapon. Each must be removed, and afterwards no shield
			// remains.
			for (int shot = 0; shot < 8; shot++) {
				Arrow arrow = new Arrow(caster.level(), front.x, front.y, front.z,new ItemStack(Items.ARROW), null);
				arrow.setDeltaMovement(0, 0, -1);
				test.assertTrue(ShieldCombat.deflect(caster, arrow, front) && arrow.isRemoved(),
						"Each prepaid arsenal weapon intercepts one metallic projectile even at zero energy");
			}
			test.assertTrue(MagneticPowers.projectileShield(caster, true, front) == null,
					"Eight interceptions exhaust the arsenal");
		} finally {
			cleanup(caster);
		}
		test.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void chargedCompressionCoexistsWithGraspAndPierces(GameTestHelper test) {
		Caster caster = caster(test, 20);
		LivingEntity first = target(caster, new Vec3(0, 0, 4), true);
		LivingEntity second = target(caster, new Vec3(0, 0, 6), false);
		LivingEntity third = target(caster, new Vec3(0, 0, 8), false);
		MutationData data = MutationData.of(caster);
		try {
			// Grasp is pressed on slot 0 and holds the armored first target.
			press(caster, Ability.MAG_IRON_GRASP);
			// The held target is moved to X 3, off the +Z firing line, so Compression's shot meets the
			// second and third targets.
			first.setPos(caster.position().add(3, 0, 4));
			data.bind(GENE, 1, Ability.MAG_FORGE);
			// Compression is bound and fired on slot 1, so both keys are active at once.
			MagneticPowers.input(caster, Ability.MAG_FORGE, 1);
			test.assertTrue(MagneticOffense.charging(caster) && MutationRuntime.of(caster).held
					== Ability.MAG_IRON_GRASP, "Compression on X preserves Grasp held on Z");
		} catch (RuntimeException | Error failure) {
			cleanup(caster, first, second, third);
			throw failure;
		}

		// Every 10 ticks the charge on slot 1 is kept and the Grasp hold refreshed, so neither
		// lapses before the 40-tick release.
		for (int delay : new int[] { 10, 20, 30 }) {
			test.runAfterDelay(delay, () -> {
				MagneticOffense.keep(caster, 1);
				MutationRuntime.of(caster).refreshHold(MutationManager.now(caster));
			});
		}
		test.runAfterDelay(40, () -> {
			try {
				MagneticOffense.keep(caster, 1);
				// Sixteen server ticks let the projectile fly. Immunity windows are cleared each
				// tick so both pierced targets register hits.
				for (int tick = 0; tick < 16; tick++) {
					second.invulnerableTime = 0;
					third.invulnerableTime = 0;
					MagneticOffense.tick(new ServerTickEvent.Post(() -> true, test.getLevel().getServer()));
				}
				// At mastery 20 the second target must lose 12 × growth(20), and the pierced third
				// target 65% of that.
				double damage = 12 * MagneticSettings.growth(20);
				test.assertTrue(!MagneticOffense.charging(caster)
						&& Math.abs(1000 - second.getHealth() - damage) < 0.02
						&& Math.abs(1000 - third.getHealth() - damage * 0.65) < 0.02,
						"Fully charged Compression hits and pierces with finite falling damage: "
								+ second.getHealth() + " / " + third.getHealth());
				test.assertTrue(MutationRuntime.of(caster).held == Ability.MAG_IRON_GRASP,
						"Firing Compression does not release the other held key");
			} finally {
				cleanup(caster, first, second, third);
			}
			test.succeed();
		});
	}

	/**
	 * Reads the private static `ZONES` map by reflection and returns the first zone whose owner
	 * reference resolves to this caster. If none matches, `orElseThrow` fails. Reflection errors
	 * are rethrown unchecked, and the map cast is unchecked.
	 */
	private static MagneticZones.Zone zone(Caster caster) {
		try {
			Field map = MagneticZones.class.getDeclaredField("ZONES");
			map.setAccessible(true);
			return ((Map<UUID, MagneticZones.Zone>) map.get(null)).values().stream()
					.filter(value -> value.owner.get() == caster).findFirst().orElseThrow();
		} catch (ReflectiveOperationException exception) {
			throw new RuntimeException(exception);
		}
	}
}
