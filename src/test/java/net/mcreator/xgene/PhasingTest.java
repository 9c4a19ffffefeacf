/*
 * Checks Phasing through raw key presses followed by ticks: Intangibility's energy cost, its
 * immunity to damage and to Dev's own attacks, the move to clear space when it ends inside blocks,
 * and its cooldown. It also checks Phase Reflex (made certain by a trigger chance of 1.0), Phase
 * Disruption on a repeater, and how much Psychic Pain from another player reaches Dev while he has
 * Phasing. Energy is read from the /xgene status reply.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.MutationNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

/** Phasing cast by its loadout keys: Intangibility with its cost, safe exit and cooldown, Phase Disruption, Phase Reflex. */
class PhasingTest {
	@TempDir
	Path run;

	@Test
	void intangibilityAvoidsHitsBlocksAttacksAndEndsInClearSpace() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/xgene grant Dev phasing");
			game.host.command("/summon minecraft:zombie ~ ~ ~2");
			game.host.tick(1);
			ServerPlayer dev = game.host.player;
			// The zombie was summoned 2 blocks away, so a search box widened by 4 finds it, and it
			// is the only entry.
			Zombie zombie = dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(4)).get(0);
			game.host.key("Z"); // Intangibility
			game.host.tick(2);
			assertEquals("[action bar] Intangibility active.", game.lastShown());
			// Worked number: 100 − 90 means starting Intangibility cost 10 energy.
			assertTrue(game.reply("/xgene status").contains("| Energy 90/100 |"), game.lastShown());
			// This is the vanilla /damage reply when no damage was taken, so the mob hit was
			// ignored.
			assertEquals("Target either cannot take damage or the damage was too low", game.reply("/damage Dev 4 minecraft:mob_attack"));
			game.host.hit();
			// Dev's own swing passes through the zombie as well, leaving it at 20.
			assertEquals(20.0F, zombie.getHealth());
			// Walled in while phased: ending the phase moves Dev out to clear space.
			game.host.command("/fill 0 64 0 0 65 0 minecraft:stone");
			game.host.tick(3);
			game.host.key("Z");
			game.host.tick(2);
			// Shrinking the box by 0.001 keeps faces that merely touch nearby blocks from counting
			// as overlap.
			assertFalse(dev.level().getBlockCollisions(null, dev.getBoundingBox().deflate(1.0E-3)).iterator().hasNext(), "left at " + dev.position());
			game.host.tick(3);
			game.host.key("Z");
			game.host.tick(2);
			// A third press 5 ticks after the phase ended is refused.
			assertEquals("[action bar] Intangibility is on cooldown.", game.lastShown());
			game.host.command("/damage Dev 4 minecraft:mob_attack");
			// With the phase over, the same mob damage hurts Dev again.
			assertTrue(dev.getHealth() < 20.0F);
		}
	}

	@Test
	void phaseReflexDodgesAndPhaseDisruptionStopsARepeater() {
		try (TestHost game = TestHost.start(run, NO_ROLL, "[phasing.phaseReflex]\ntriggerChance = 1.0\n")) {
			game.host.command("/xgene grant Dev phasing");
			game.host.command("/xgene level Dev phasing 5");
			// Phase Reflex: a physical hit is dodged for 15 energy.
			assertEquals("Target either cannot take damage or the damage was too low", game.reply("/damage Dev 4 minecraft:mob_attack"));
			// Worked number: 100 − 85 means the dodge cost 15 energy.
			assertTrue(game.reply("/xgene status").contains("| Energy 85/100 |"), game.lastShown());
			// Phase Disruption at a repeater in front of Dev's feet (within 2 blocks of his eyes), while phased.
			game.host.command("/setblock 0 64 1 minecraft:repeater");
			// Pitch 60 points Dev down at the repeater one block ahead, within reach of the
			// disruption.
			game.host.command("/tp Dev 0.5 64 0.5 0 60");
			game.host.tick(1);
			// Z starts Intangibility first, because the disruption is cast while phased.
			game.host.key("Z");
			game.host.tick(3);
			game.host.key("V");
			game.host.tick(2);
			assertEquals("[action bar] Device disrupted.", game.lastShown());
		}
	}

	@Test
	void telepathicResistanceLessensAnotherPlayersPsychicPain() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			// Yaw 180 faces north, toward Dev at the spawn 2.5 blocks away.
			game.host.command("/tp Alex 0.5 64 3 180 0"); // facing Dev
			game.host.command("/xgene grant Alex telepathy");
			game.host.command("/xgene level Alex telepathy 2");
			game.host.command("/xgene grant Dev phasing");
			game.host.command("/xgene level Dev phasing 5");
			game.host.tick(1);
			// Sends Alex's press of slot 0 as if it came from his own client.
			game.host.fromClientOf(alex, () -> MutationNetwork.send(MutationNetwork.Action.PRESS, 0, "")); // Alex's Z: Psychic Pain
			// Worked number: the expected 20 − 4 × 0.8 = 16.8 means Dev takes 80% of the 4 HP.
			assertEquals(20.0F - 4.0F * 0.8F, game.host.player.getHealth(), 1.0E-4F);
		}
	}
}
