/*
 * Runs Weather Manipulation and Super Speed casts in a live game. Each test grants the gene at a
 * chosen level, places a zombie with ElementalTest's zombie helper, binds abilities to slots and
 * presses their keys with game.press. It then checks the last action-bar line and the world
 * result: zombie health and the damage message id, whether a zombie is wet through WeatherZones,
 * or the player's mayfly ability. Refusals are tested next to successes, so each test shows both a
 * gate and the cast it guards.
 */
package net.mcreator.xgene.mutation;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static net.mcreator.xgene.mutation.ElementalTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.world.entity.monster.Zombie;

/** Weather Manipulation's abilities and zones, Wind Flight, Omega Tempest, Speed Tornado and Vortex. */
class WeatherTest {
	@TempDir
	Path run;

	/**
	 * Grants and levels weather_manipulation and hands back the same host, so the call can wrap
	 * TestHost.start inside the try-with-resources header.
	 */
	static TestHost weather(TestHost game, int level) {
		game.host.command("/xgene grant Dev weather_manipulation");
		game.host.command("/xgene level Dev weather_manipulation " + level);
		return game;
	}

	@Test
	void thunderboltStrikesTheAimedZombie() {
		try (TestHost game = weather(TestHost.start(run, NO_ROLL, ""), 2)) {
			Zombie zombie = zombie(game, 0.5, 4.5);
			game.bind(0, 0, "weather_manipulation:WEATHER_THUNDERBOLT");
			// Yaw 180 faces north, away from the zombie at z 4.5, so the first press must find no
			// target; yaw 0 below faces south toward it.
			game.host.command("/tp Dev 0.5 64 0.5 180 0");
			game.press("Z");
			assertEquals("[action bar] Aim at an enemy for Thunderbolt.", game.lastShown());
			game.host.command("/tp Dev 0.5 64 0.5 0 0");
			game.press("Z");
			assertEquals("[action bar] Thunderbolt cast.", game.lastShown());
			assertTrue(zombie.getHealth() < 20, "health " + zombie.getHealth());
			// The bolt hurts with the damage type whose message id is xgene.weather_lightning, the
			// same type Energy Absorption is tested against.
			assertEquals("xgene.weather_lightning", zombie.getLastDamageSource().getMsgId());
		}
	}

	@Test
	void rainWetsTheExposedZoneLimitHoldsAndClearSkiesClears() {
		// The config caps local zones at one per caster, so after Rainmaker the Fog Shroud cast is
		// refused.
		try (TestHost game = weather(TestHost.start(run, NO_ROLL, "[weather]\nmaxZonesPerCaster = 1\n"), 3)) {
			Zombie zombie = zombie(game, 0.5, 6.5);
			game.bind(0, 0, "weather_manipulation:WEATHER_RAINMAKER");
			game.bind(0, 1, "weather_manipulation:WEATHER_FOG_SHROUD");
			game.bind(0, 2, "weather_manipulation:WEATHER_CLEAR_SKIES");
			game.press("C");
			// Clear Skies with no zone yet has nothing to remove.
			assertEquals("[action bar] No weaker local weather to clear.", game.lastShown());
			game.press("Z");
			assertEquals("[action bar] Rainmaker cast.", game.lastShown());
			game.host.tick(5);
			// The zombie at z 6.5 must count as wet five ticks after the rain is cast.
			assertTrue(WeatherZones.wet(zombie));
			game.press("X");
			assertEquals("[action bar] Your local weather-zone limit has been reached.", game.lastShown());
			game.press("C");
			// One zone cleared: the rain, since the refused fog made none.
			assertTrue(game.shown.contains("[action bar] Cleared 1 local weather zone(s)."), game.shown.toString());
		}
	}

	@Test
	void windFlightTogglesFlightAndEndsWithoutEnergy() {
		try (TestHost game = weather(TestHost.start(run, NO_ROLL, ""), 5)) {
			game.bind(0, 0, "weather_manipulation:WEATHER_WIND_FLIGHT_TOGGLE");
			game.bind(0, 1, "weather_manipulation:WEATHER_JETSTREAM");
			game.press("X");
			// Jetstream on X is refused while Wind Flight is off.
			assertEquals("[action bar] Activate Wind Flight with Sneak + G first.", game.lastShown());
			game.press("Z");
			assertEquals("[action bar] Wind Flight active. Double-tap Jump to take off.", game.lastShown());
			// Turning Wind Flight on grants mayfly, and pressing Z again takes it away.
			assertTrue(game.host.player.getAbilities().mayfly);
			game.press("Z");
			assertEquals("[action bar] Wind Flight off.", game.lastShown());
			assertFalse(game.host.player.getAbilities().mayfly);
			game.press("Z");
			// Switched on a third time with only 2 energy left, the flight must run dry and end
			// within 25 ticks.
			game.host.command("/xgene energy Dev 2");
			game.host.tick(25);
			assertEquals("[action bar] Wind Flight stopped: mutation energy depleted.", game.lastShown());
			assertFalse(game.host.player.getAbilities().mayfly);
		}
	}

	@Test
	void omegaTempestIsOnlyForOmega() {
		try (TestHost game = weather(TestHost.start(run, NO_ROLL, ""), 1)) {
			// Omega classification at level 10 unlocks the binding; the same level 10 under alpha
			// below does not.
			game.host.command("/xgene classification set Dev weather_manipulation omega");
			game.host.command("/xgene level Dev weather_manipulation 10");
			Zombie zombie = zombie(game, 0.5, 4.5);
			game.bind(0, 0, "weather_manipulation:WEATHER_OMEGA_TEMPEST");
			game.press("Z");
			assertEquals("[action bar] Omega Tempest cast.", game.lastShown());
			game.host.tick(20);
			// The zombie at z 4.5 must be hurt within 20 ticks of the cast.
			assertTrue(zombie.getHealth() < 20, "health " + zombie.getHealth());
			// The same level as Alpha: the binding no longer unlocks.
			game.host.command("/xgene classification set Dev weather_manipulation alpha");
			game.press("Z");
			assertEquals("[action bar] Omega Tempest is locked or its mutation is unavailable.", game.lastShown());
		}
	}

	@Test
	void speedStormsNeedTheSpeedFormAndHurtWithWind() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "")) {
			game.host.command("/xgene grant Dev super_speed");
			game.host.command("/xgene level Dev super_speed 4");
			Zombie zombie = zombie(game, 0.5, 6.5);
			game.bind(0, 0, "super_speed:SPEED_TORNADO");
			game.bind(0, 1, "super_speed:SPEED_VORTEX");
			game.bind(0, 2, "super_speed:SPEED_TOGGLE");
			game.press("Z");
			// Tornado is refused until the speed form is on; C, bound to SPEED_TOGGLE, switches it
			// on.
			assertEquals("[action bar] Activate Super Speed or Sonic Speed first.", game.lastShown());
			game.press("C");
			game.press("Z");
			assertEquals("[action bar] Speed Tornado released.", game.lastShown());
			game.host.tick(30);
			assertTrue(zombie.getHealth() < 20, "health " + zombie.getHealth());
			// The storm hurts with the damage type whose message id is xgene.weather_wind.
			assertEquals("xgene.weather_wind", zombie.getLastDamageSource().getMsgId());
			game.press("X");
			assertEquals("[action bar] Speed Vortex released.", game.lastShown());
			game.press("Z");
			// A second Tornado right after is refused while its cooldown runs; the Vortex cast in
			// between does not clear it.
			assertEquals("[action bar] Speed Tornado is on cooldown.", game.lastShown());
		}
	}
}
