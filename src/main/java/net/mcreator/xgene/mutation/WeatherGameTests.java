/*
 * GameTests for the weather mutation that drive the real mutation data, key input, zone and power
 * code against fake players and passive cows, and then check energy, cooldowns, health, flight
 * flags and zone state. Each test builds its caster through caster(), which starts with full
 * energy and a chosen mastery level. Casts go either through press() to a bound key or straight to
 * WeatherPowers.input. Zones are usually stepped by calling WeatherZones.advance with explicit
 * tick values rather than by waiting. Every test calls cleanup() in a finally block so that zones,
 * runtime state and spawned entities do not leak into later tests.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * End-to-end Weather coverage for persistent slots, mastery, zone limits,
 * cooldowns, energy, movement ownership, damage scaling, cleanup, and every
 * bindable technique.
 */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class WeatherGameTests {
	/**
	 * The one mutation under test; every slot, xp and classification call below is keyed by it.
	 */
	private static final Mutation GENE = Mutation.WEATHER_MANIPULATION;

	/**
	 * Fake player used as the caster. It always reports itself as connected, and it may harm a
	 * player only when isAlliedTo says that player is not an ally.
	 */
	private static final class Caster extends FakePlayer {
		Caster(ServerLevel level) {
			super(level, new GameProfile(UUID.randomUUID(), "WeatherTest"));
		}

		@Override
		public boolean hasDisconnected() {
			return false;
		}

		@Override
		public boolean canHarmPlayer(Player target) {
			return !isAlliedTo(target);
		}
	}

	/**
	 * Places a new caster at relative position (0.5, 193, 0.5) with yaw and pitch 0, so the facing
	 * used by cone and dash techniques is known. It grants the gene at OMEGA with exactly the xp
	 * threshold of the requested level, selects it and sets energy to 100. Several assertions rely
	 * on that 100 start, such as 100 - 85 = 15 for the ultimate.
	 */
	private static Caster caster(GameTestHelper helper, int level) {
		Caster caster = new Caster(helper.getLevel());
		caster.setPos(helper.absoluteVec(new Vec3(0.5, 193.0, 0.5)));
		caster.setYRot(0.0F);
		caster.setXRot(0.0F);
		MutationData data = MutationData.of(caster);
		data.grant(GENE);
		data.classification(GENE, MutationClassification.OMEGA);
		data.setXp(GENE, GENE.threshold(level));
		data.selected(GENE);
		data.energy(100);
		return caster;
	}

	/**
	 * Spawns a cow with no AI and 1000 max health, offset from the caster's current position.
	 * Damage totals can then be read from lost health without the target dying or moving on its
	 * own.
	 */
	private static LivingEntity target(Caster caster, Vec3 offset) {
		Cow cow = EntityType.COW.create(caster.serverLevel());
		cow.setNoAi(true);
		cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
		cow.setHealth(1000.0F);
		cow.setPos(caster.position().add(offset));
		caster.serverLevel().addFreshEntity(cow);
		return cow;
	}

	/**
	 * Refills energy and clears this ability's cooldown so that each press runs on its own. It
	 * then binds the ability to slot 0 and presses key 0, which overwrites whatever slot 0 held
	 * before.
	 */
	private static void press(Caster caster, Ability ability) {
		MutationData data = MutationData.of(caster);
		data.energy(100);
		data.cooldown(ability, 0L);
		data.bind(GENE, 0, ability);
		MutationAbilities.input(caster, 0, true);
	}

	/**
	 * Called from finally blocks, so it runs even when an assertion throws. It discards the given
	 * entities first, then clears weather powers and the runtime state.
	 */
	private static void cleanup(Caster caster, LivingEntity... entities) {
		for (LivingEntity entity : entities) entity.discard();
		WeatherPowers.clear(caster);
		MutationRuntime.discard(caster);
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void weatherUnlocksBindingsAndPersistence(GameTestHelper helper) {
		Caster caster = caster(helper, 1);
		MutationData data = MutationData.of(caster);
		try {
			helper.assertTrue(GENE.abilities.size() == 25
					&& MutationConfig.WEIGHTS.get(GENE).get() == 1.0D,
					"Weather registers 25 techniques with ordinary acquisition weight");
			// EnumSet.add returns false for a duplicate, so the assertion also catches the same
			// technique sitting in two slots.
			Set<Ability> starting = EnumSet.noneOf(Ability.class);
			int occupied = 0;
			for (int i = 0; i < AbilitySlots.COUNT; i++) {
				Ability ability = data.slot(GENE, i);
				if (ability != null) {
					occupied++;
					helper.assertTrue(ability.available(data, GENE) && starting.add(ability),
							"Novice defaults contain only distinct unlocked techniques");
				}
			}
			helper.assertTrue(occupied == 4
					&& data.slot(GENE, 0) == Ability.WEATHER_WIND_PULSE
					&& data.slot(GENE, 3) == Ability.WEATHER_TAILWIND,
					"Four novice powers fill Z/X/C/V");
			// Binds a high-mastery technique at level 5 and then drops to level 1. Slot 0 must
			// still resolve to something usable without erasing the stored choice, which is
			// checked after level 5 comes back.
			data.setXp(GENE, GENE.threshold(5));
			data.bind(GENE, 0, Ability.WEATHER_HURRICANE_RING);
			data.setXp(GENE, GENE.threshold(1));
			helper.assertTrue(data.slot(GENE, 0).available(data, GENE),
					"Losing mastery leaves usable fallback bindings");
			data.setXp(GENE, GENE.threshold(5));
			// Round-trips the data through snapshot and fromSnapshot to show that the custom slot
			// 0 choice persists. Slots 6 and 7 are read from the live data and are expected to
			// hold unlocked defaults.
			helper.assertTrue(MutationData.fromSnapshot(data.snapshot()).slot(GENE, 0)
							== Ability.WEATHER_HURRICANE_RING
							&& data.slot(GENE, 6) == Ability.WEATHER_TORNADO
							&& data.slot(GENE, 7) == Ability.WEATHER_BLIZZARD,
					"Custom choices survive mastery changes and synchronization while unlocked defaults fill remaining keys");

			// Writes an old-format slot key for another mutation and removes the version tag, so
			// migrateAbilitySlots runs as if on old data. The test expects that entry to land in
			// slot 4.
			data.grant(Mutation.ENERGY_MANIPULATION);
			MutationData.child(data.tag, "slots").putString("energy_manipulation0", "ENERGY_BLADE");
			data.tag.remove("abilitySlotsVersion");
			data.migrateAbilitySlots();
			helper.assertTrue(data.slot(Mutation.ENERGY_MANIPULATION, 4) == Ability.ENERGY_BLADE,
					"Adding weather preserves legacy three-key migration for other mutations");
		} finally {
			cleanup(caster);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void omegaRequiresClassAndEarnedMastery(GameTestHelper helper) {
		Caster caster = caster(helper, 50);
		MutationData data = MutationData.of(caster);
		try {
			data.classification(GENE, MutationClassification.ALPHA);
			// Calls input directly rather than through a key, so only the eligibility checks can
			// stop the cast. Energy still at 100 shows that nothing was spent.
			WeatherPowers.input(caster, Ability.WEATHER_OMEGA_TEMPEST);
			helper.assertTrue(data.energy() == 100 && !WeatherZones.maintained(caster),
					"Alpha mastery 50 cannot cast Omega Tempest");

			data.classification(GENE, MutationClassification.OMEGA);
			data.setXp(GENE, GENE.threshold(9));
			WeatherPowers.input(caster, Ability.WEATHER_OMEGA_TEMPEST);
			helper.assertTrue(data.energy() == 100 && !WeatherZones.maintained(caster),
					"Omega classification alone does not bypass mastery 10");

			data.setXp(GENE, GENE.threshold(10));
			WeatherPowers.input(caster, Ability.WEATHER_OMEGA_TEMPEST);
			// 100 - 85 leaves 15 energy. The cooldown of 3,600 ticks is three minutes at 20 ticks
			// per second.
			helper.assertTrue(data.energy() == 15 && WeatherZones.maintained(caster)
							&& data.readyAt(Ability.WEATHER_OMEGA_TEMPEST)
									== MutationManager.now(caster) + 3_600L,
					"Eligible ultimate spends 85 energy and starts its three-minute cooldown");

			data.classification(GENE, MutationClassification.ALPHA);
			// Runs one server tick of the zone system. Because the classification was just dropped
			// back to ALPHA, that tick is expected to remove the Omega storm.
			WeatherZones.tick(new ServerTickEvent.Post(
					() -> true, helper.getLevel().getServer()));
			helper.assertTrue(!WeatherZones.maintained(caster),
					"Losing Omega classification cleans up its exclusive storm");
		} finally {
			cleanup(caster);
		}
		helper.succeed();
	}

	@GameTest(template = "ranged_empty", timeoutTicks = 100)
	public static void rainWetStateFogAndElectrokinesis(GameTestHelper helper) {
		Caster caster = caster(helper, 5);
		LivingEntity near = target(caster, new Vec3(0.0, 0.0, 4.0));
		LivingEntity far = target(caster, new Vec3(0.0, 0.0, 12.0));
		try {
			// Global rain is captured before any zone exists so the later check compares against
			// the true prior state.
			boolean globalRain = helper.getLevel().isRaining();
			// Chain reach is 6 and the cows are 8 apart, so no target is found. Rain centered
			// between them at z=8 wets both, and 6 × 1.5 = 9 then covers the 8-block gap.
			helper.assertTrue(MutationEffects.nearestChainTarget(caster, near, List.of(near), 6.0) == null,
					"Dry targets eight blocks apart exceed normal chain reach");
			WeatherZones.Zone rain = WeatherZones.create(caster, WeatherZones.Kind.RAIN,
					Ability.WEATHER_RAINMAKER, caster.position().add(0.0, 0.0, 8.0), Vec3.ZERO, null);
			// Advancing to the zone's birth tick applies its first pulse at once instead of
			// waiting on the server clock.
			WeatherZones.advance(rain, rain.born);
			helper.assertTrue(WeatherZones.wet(near) && WeatherZones.wet(far)
							&& MutationEffects.nearestChainTarget(caster, near, List.of(near), 6.0) == far,
					"Localized rain gives the existing electric chain its 50% wet reach");
			helper.assertTrue(helper.getLevel().isRaining() == globalRain,
					"Local weather leaves global rain unchanged");

			WeatherZones.Zone fog = WeatherZones.create(caster, WeatherZones.Kind.FOG,
					Ability.WEATHER_FOG_SHROUD, near.position(), Vec3.ZERO, null);
			((Mob) near).setTarget(caster);
			WeatherZones.advance(fog, fog.born);
			helper.assertTrue(((Mob) near).getTarget() == null
							&& WeatherZones.obscured(near, caster),
					"Fog disrupts real mob targeting");

			// Radius 16 and strength 5 reach both the rain and the fog zone, hence the expected
			// count of 2 and no zones left for the caster.
			helper.assertTrue(WeatherZones.clearWeaker(caster, caster.position(), 16.0, 5) == 2
							&& !WeatherZones.maintained(caster),
					"Clear Skies removes overlapping weaker local phenomena");
		} finally {
			cleanup(caster, near, far);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void stormDamageBudgetScalesOnce(GameTestHelper helper) {
		Caster caster = caster(helper, 10);
		LivingEntity entity = target(caster, new Vec3(0.0, 0.0, 2.0));
		try {
			WeatherZones.Zone storm = WeatherZones.create(caster, WeatherZones.Kind.TEMPEST,
					Ability.WEATHER_OMEGA_TEMPEST, caster.position(), Vec3.ZERO, null);
			float before = entity.getHealth();
			// Steps the storm every 5 ticks across its whole duration. invulnerableTime is reset
			// before each step so that hurt-immunity frames do not swallow pulses and hide the
			// budget cap.
			for (int elapsed = 0; elapsed < storm.duration; elapsed += 5) {
				entity.invulnerableTime = 0;
				WeatherZones.advance(storm, storm.born + elapsed);
			}
			// The expected total budget. The test checks it against the storm's own ledger, the
			// per-target spend and the real health loss.
			double expected = 26.4D;
			helper.assertTrue(Math.abs(storm.totalDamage - expected) < 0.001D
							&& Math.abs(storm.spent.getOrDefault(entity.getUUID(), 0.0D) - expected) < 0.001D,
					"All three Tempest damage elements share one once-scaled 26.4 HP ledger");
			helper.assertTrue(Math.abs((before - entity.getHealth()) - expected) < 0.01F,
					"Real target health loses only the total configured damage budget");
			helper.assertTrue(WeatherZones.wet(entity)
							&& entity.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
					"The same storm also applies rain and cold conditions");
			// Advancing to exactly storm.ends must be enough to expire the zone.
			WeatherZones.advance(storm, storm.ends);
			helper.assertTrue(!WeatherZones.maintained(caster),
					"Storm expires at its configured duration");
		} finally {
			cleanup(caster, entity);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void flightOwnersAndDepletion(GameTestHelper helper) {
		Caster caster = caster(helper, 5);
		MutationData data = MutationData.of(caster);
		// Starts with both flight flags off so the test can tell which owner turned them on.
		caster.getAbilities().mayfly = false;
		caster.getAbilities().flying = false;
		try {
			// Key 8 toggles Wind Flight. The test expects permission to be granted while the
			// caster stays grounded.
			MutationAbilities.input(caster, AbilitySlots.TOGGLE, true);
			helper.assertTrue(WeatherPowers.windFlight(caster)
							&& caster.getAbilities().mayfly && !caster.getAbilities().flying,
					"Wind Flight grants permission without forcing takeoff");
			press(caster, Ability.WEATHER_JETSTREAM);
			helper.assertTrue(Math.abs(caster.getAbilities().getFlyingSpeed() - 0.11F) < 0.001F,
					"Jetstream boosts the weather flight owner");

			// A second flight owner with its own speed and active flight. Toggling wind off next
			// must leave that owner's state in place.
			MutationFlight.grant(caster, MutationFlight.Source.PSYCHIC, 0.07F, true);
			MutationAbilities.input(caster, AbilitySlots.TOGGLE, true);
			helper.assertTrue(caster.getAbilities().mayfly && caster.getAbilities().flying
							&& Math.abs(caster.getAbilities().getFlyingSpeed() - 0.07F) < 0.001F,
					"Turning wind off preserves another flight owner's permission and speed");

			// Turns wind back on, then empties energy so the next player tick drops only weather's
			// claim.
			MutationAbilities.input(caster, AbilitySlots.TOGGLE, true);
			data.energy(0);
			WeatherPowers.tick(new PlayerTickEvent.Post(caster));
			helper.assertTrue(!WeatherPowers.windFlight(caster) && caster.getAbilities().mayfly,
					"Energy depletion removes only weather's ownership");
			// Releasing the last owner must restore the flags that were off before either owner
			// took over.
			MutationFlight.release(caster, MutationFlight.Source.PSYCHIC);
			helper.assertTrue(!caster.getAbilities().mayfly && !caster.getAbilities().flying,
					"Last owner restores original flight state");
		} finally {
			cleanup(caster);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void weatherAbsorptionUsesFiniteSharedBudget(GameTestHelper helper) {
		Caster source = caster(helper, 10);
		Caster absorber = caster(helper, 1);
		MutationData data = MutationData.of(absorber);
		data.grant(Mutation.ENERGY_ABSORPTION);
		data.setXp(Mutation.ENERGY_ABSORPTION, Mutation.ENERGY_ABSORPTION.threshold(5));
		// Holding ABSORB_ENERGY puts the absorber in the state where EnergyPowers.absorb acts on
		// incoming hits.
		MutationRuntime.of(absorber).held = Ability.ABSORB_ENERGY;
		try {
			var damageTypes = helper.getLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
			// Builds damage of type xgene:weather_<kind> with `source` as the attacker, so the
			// same helper serves for the pressure and lightning cases.
			Function<String, DamageSource> weatherDamage = kind -> new DamageSource(
					damageTypes.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE,
							ResourceLocation.fromNamespaceAndPath("xgene", "weather_" + kind))),
					source);
			EnergyPowers.stored(absorber, 0.0D);
			LivingDamageEvent.Pre nonEnergy = new LivingDamageEvent.Pre(absorber,
					new DamageContainer(weatherDamage.apply("pressure"), 10.0F));
			EnergyPowers.absorb(nonEnergy);
			helper.assertTrue(nonEnergy.getNewDamage() == 10.0F
							&& EnergyPowers.stored(absorber) == 0.0D,
					"Atmospheric pressure remains physical rather than absorbable lightning");

			// The first 10-damage strike is capped by the 7 budget, which stores 7 and leaves 0.
			// The second call is handed that 0, so it stores nothing and the total stays 7.
			double remaining = EnergyPowers.captureBudgetRemaining(7.0D, () -> EnergyPowers.absorb(
					new LivingDamageEvent.Pre(absorber, new DamageContainer(weatherDamage.apply("lightning"), 10.0F))));
			remaining = EnergyPowers.captureBudgetRemaining(remaining, () -> EnergyPowers.absorb(
					new LivingDamageEvent.Pre(absorber, new DamageContainer(weatherDamage.apply("lightning"), 10.0F))));
			helper.assertTrue(remaining == 0.0D && EnergyPowers.stored(absorber) == 7.0D,
					"Repeated weather pulses share a persistent capture limit instead of refilling it every tick");

			DamageSource ownedLightning = weatherDamage.apply("lightning");
			// Same lightning damage type, but the absorber is its own attacker. Damage must stay
			// 10 and the reserve must stay 7.
			LivingDamageEvent.Pre selfSource = new LivingDamageEvent.Pre(absorber,
					new DamageContainer(new DamageSource(ownedLightning.typeHolder(), absorber), 10.0F));
			EnergyPowers.absorb(selfSource);
			helper.assertTrue(EnergyPowers.stored(absorber) == 7.0D
							&& selfSource.getNewDamage() == 10.0F,
					"Self-generated weather cannot feed its owner's absorbed reserve");
		} finally {
			// Absorbed reserve state is cleared apart from cleanup(), which only touches weather
			// and runtime state.
			EnergyPowers.clear(absorber);
			cleanup(source);
			cleanup(absorber);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void windFlightPaysUpkeepAndStopsWhenEmpty(GameTestHelper helper) {
		Caster caster = caster(helper, 2);
		MutationData data = MutationData.of(caster);
		// Energy of exactly 4 means the first one-second upkeep charge empties the pool.
		data.energy(4);
		caster.getAbilities().mayfly = false;
		caster.getAbilities().flying = false;
		MutationAbilities.input(caster, AbilitySlots.TOGGLE, true);
		// 21 ticks is one second at 20 ticks per second plus one, so the upkeep is due when the
		// tick runs. Cleanup and succeed sit inside the callback because the test body has already
		// returned.
		helper.runAfterDelay(21L, () -> {
			try {
				WeatherPowers.tick(new PlayerTickEvent.Post(caster));
				helper.assertTrue(data.energy() == 0 && !WeatherPowers.windFlight(caster)
								&& !caster.getAbilities().mayfly,
						"Wind Flight pays four shared energy after one second and releases permission when that empties the pool");
			} finally {
				cleanup(caster);
			}
			helper.succeed();
		});
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void cycloneDeflectsAndDashHitsAlongItsPath(GameTestHelper helper) {
		Caster caster = caster(helper, 5);
		LivingEntity near = target(caster, new Vec3(0.0, 0.0, 7.0));
		// The arrow starts 2 blocks in front of the caster and is then sent toward it along -z.
		Arrow arrow = new Arrow(helper.getLevel(), caster.getX(), caster.getY() + 1.0,
				caster.getZ() + 2.0, new ItemStack(Items.ARROW), null);
		try {
			press(caster, Ability.WEATHER_CYCLONE_SHIELD);
			arrow.setDeltaMovement(0.0, 0.0, -1.0);
			// The hit point is 0.4 blocks in front of the caster's center. Success means the
			// arrow's z velocity turned positive and the caster became its owner.
			helper.assertTrue(WeatherPowers.deflect(caster, arrow,
							caster.getBoundingBox().getCenter().add(0.0, 0.0, 0.4))
							&& arrow.getDeltaMovement().z > 0.0 && arrow.getOwner() == caster,
					"Cyclone turns an incoming projectile outward and transfers ownership");
			helper.assertTrue(!arrow.getBoundingBox().intersects(caster.getBoundingBox()),
					"Reflected projectile is moved outside its defender to avoid a second self-hit");
			// A 10-point arrow hit through the shield handler must come out at 5.
			LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(caster,
					new DamageContainer(caster.damageSources().arrow(arrow, null), 10.0F));
			WeatherPowers.shield(incoming);
			helper.assertTrue(incoming.getAmount() == 5.0F,
					"Cyclone halves supported projectile damage");

			WeatherZones.Zone dash = WeatherZones.create(caster, WeatherZones.Kind.DASH,
					Ability.WEATHER_STORM_DASH, caster.position(), new Vec3(0.0, 0.0, 1.0), null);
			// The first dash step at the starting point leaves the cow, 7 blocks ahead, untouched.
			// Moving the caster 6 blocks forward then puts the cow about 1 block away for the next
			// step.
			WeatherZones.advance(dash, dash.born);
			float before = near.getHealth();
			caster.setPos(caster.position().add(0.0, 0.0, 6.0));
			WeatherZones.advance(dash, dash.born + 5L);
			// Immunity frames are cleared before the third step, so a lack of damage there comes
			// from the dash's once-per-target rule and not from vanilla immunity.
			near.invulnerableTime = 0;
			WeatherZones.advance(dash, dash.born + 10L);
			helper.assertTrue(Math.abs((before - near.getHealth()) - 4.0F) < 0.01F
							&& dash.spent.get(near.getUUID()) == 4.0D,
					"Moving dash hits newly encountered enemies once within its total budget: health lost "
							+ (before - near.getHealth()) + ", spent "
							+ dash.spent.get(near.getUUID()) + ", total " + dash.totalDamage
							+ ", distance " + caster.distanceTo(near) + ", level "
							+ MutationData.of(caster).level(GENE) + ", eligible "
							+ MutationEffects.eligible(caster, near));
		} finally {
			arrow.discard();
			cleanup(caster, near);
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void everyWeatherTechniqueExecutesAndLimitsZones(GameTestHelper helper) {
		Caster caster = caster(helper, 10);
		LivingEntity near = target(caster, new Vec3(0.0, 0.0, 4.0));
		MutationData data = MutationData.of(caster);
		try {
			for (Ability ability : GENE.abilities) {
				// Toggles are skipped because a second press would switch them off. Clear Skies
				// and Jetstream are left out of the generic loop and covered separately.
				if (ability.toggle() || ability == Ability.WEATHER_CLEAR_SKIES
						|| ability == Ability.WEATHER_JETSTREAM) continue;
				// The target is reset each pass so that knockback, pulls or damage from the
				// previous technique do not affect the next one.
				near.setPos(caster.position().add(0.0, 0.0, 4.0));
				near.setDeltaMovement(Vec3.ZERO);
				near.setOnGround(false);
				near.invulnerableTime = 0;
				near.setHealth(1000.0F);
				press(caster, ability);
				// The spent energy must match the configured cost exactly, because press()
				// refilled it to 100, and the cooldown must now be in the future.
				helper.assertTrue(data.energy() == 100 - WeatherSettings.integer(ability, "energy")
								&& data.readyAt(ability) > MutationManager.now(caster),
						ability.title + " executes through a bound key with the correct cost and cooldown");
				// Clearing zones after each cast keeps the per-caster zone cap from rejecting
				// later techniques.
				WeatherZones.clear(caster);
			}
			press(caster, Ability.WEATHER_THUNDERBOLT);
			int energy = data.energy();
			// The cooldown from the press is still running, so the direct second input must leave
			// energy unchanged.
			WeatherPowers.input(caster, Ability.WEATHER_THUNDERBOLT);
			helper.assertTrue(data.energy() == energy,
					"Cooldown rejects duplicate cast without spending again");

			data.energy(100);
			// The cap is read from config, so the test fills exactly that many zones and expects
			// the next create to return null.
			int allowed = CharacterConfig.i("weather.maxZonesPerCaster");
			for (int i = 0; i < allowed; i++) {
				helper.assertTrue(WeatherZones.create(caster, WeatherZones.Kind.RAIN,
								Ability.WEATHER_RAINMAKER, caster.position(), Vec3.ZERO, null) != null,
						"Allowed local zones can be created");
			}
			helper.assertTrue(WeatherZones.create(caster, WeatherZones.Kind.RAIN,
							Ability.WEATHER_RAINMAKER, caster.position(), Vec3.ZERO, null) == null,
					"Per-caster zone cap rejects excess weather");
			// After the gene is removed, one zone tick must drop every zone it owned.
			data.remove(GENE);
			WeatherZones.tick(new ServerTickEvent.Post(
					() -> true, helper.getLevel().getServer()));
			helper.assertTrue(!WeatherZones.maintained(caster),
					"Removing mutation clears all its zones");
		} finally {
			cleanup(caster, near);
		}
		helper.succeed();
	}
}
