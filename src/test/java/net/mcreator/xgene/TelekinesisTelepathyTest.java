/*
 * Starts hosts with no gene roll, grants Telekinesis, Telepathy or Magnetism, and presses their
 * default loadout keys. It checks the push, grip and throw, the mind message window, and what
 * blocks psychic powers. setUp grants and levels a gene and returns a zombie 3 blocks ahead. The
 * last test sends Alex's binding and key press as if from Alex's client, so two players act on one
 * server.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.DenseHelmet;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

/** Telekinesis and Telepathy cast by their loadout keys, and what stops them (Dense Helmet, a stronger Magnetic Field). */
class TelekinesisTelepathyTest {
	@TempDir
	Path run;

	/** Grants the mutation at the level and summons a zombie 3 blocks in front of Dev (who faces +z). */
	private static Zombie setUp(TestHost game, String mutation, int level) {
		game.host.command("/xgene grant Dev " + mutation);
		game.host.command("/xgene level Dev " + mutation + " " + level);
		game.host.command("/summon minecraft:zombie ~ ~ ~3");
		game.host.tick(1);
		// Searches 8 blocks around Dev and takes the first zombie; the tick before lets the summon
		// land, and each test summons only this one.
		return game.host.player.serverLevel().getEntitiesOfClass(Zombie.class, game.host.player.getBoundingBox().inflate(8)).get(0);
	}

	@Test
	void telekinesisPushesGripsAndThrowsAZombie() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			Zombie zombie = setUp(game, "telekinesis", 3);
			game.host.key("G"); // Telekinetic Push
			game.host.tick(10);
			// From 3 blocks ahead, the zombie must be pushed past z 7 and have landed within the
			// 10 ticks.
			assertTrue(zombie.getZ() > 7.0 && zombie.onGround(), "pushed to " + zombie.position());
			game.host.hold("C"); // Telekinetic Grip, held: the zombie is lifted to the hold point
			game.host.tick(20);
			// Above y 65 shows Grip lifted the zombie while C was held.
			assertTrue(zombie.getY() > 65.0, "held at " + zombie.position());
			game.host.release("C");
			game.host.tick(2);
			// Letting go of Grip leaves the zombie with Slow Falling.
			assertTrue(zombie.hasEffect(MobEffects.SLOW_FALLING));
			game.host.key("C");
			game.host.tick(2);
			// Tapping C right after the release meets the cooldown Grip just started.
			assertEquals("[action bar] Telekinetic Grip is on cooldown.", game.lastShown());
			game.host.tick(30);
			game.host.key("Z"); // Telekinetic Throw
			game.host.tick(2);
			// The message id xgene.telekinetic ties the damage to the throw's damage type and not
			// to any other source.
			assertTrue(zombie.getHealth() < 20.0F && zombie.getLastDamageSource().getMsgId().equals("xgene.telekinetic"), zombie.getHealth() + " " + zombie.getLastDamageSource());
		}
	}

	@Test
	void mindMessageWindowSendsToAPlayerWhoReceives() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			// Alex stands 20 blocks along z, inside the 64-block reach the window uses.
			alex.setPos(0.5, 64.0, 20.0);
			setUp(game, "telepathy", 1);
			game.host.key("V"); // Telepathic Communication
			game.host.tick(2);
			// The window's target is already Alex, the only other player in range.
			assertEquals("[screen] Telepathic Communication: [To Alex  •  click to change] [Mind message] [Send] [Receiving on] [Cancel]", game.lastShown());
			game.host.type("meet at the gate");
			game.host.click("Send");
			game.host.tick(1);
			// Reads the last chat line Alex got; Dev's own copy of the sent message shows up in
			// shown.
			assertEquals("[Mind] Dev → you  meet at the gate", alex.receivedMessages.get(alex.receivedMessages.size() - 1).text().getString());
			assertTrue(game.shown.contains("[Mind] To Alex  meet at the gate"), game.shown.toString());
			// Alex stops receiving: the window no longer offers Alex's mind.
			alex.server.getCommands().performPrefixedCommand(alex.createCommandSourceStack(), "/xgene telepathy receive false");
			game.host.tick(3);
			game.host.key("V");
			game.host.tick(2);
			// Alex is still 20 blocks away, so the empty list comes from the receive setting
			// alone.
			assertTrue(game.lastShown().startsWith("[screen] Telepathic Communication: [No available minds within 64 blocks]"), game.lastShown());
		}
	}

	@Test
	void denseHelmetStopsPsychicPainOnTheTargetAndSuppressesTheCaster() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			Zombie zombie = setUp(game, "telepathy", 2);
			zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
			game.host.key("Z"); // Psychic Pain
			game.host.tick(2);
			// Full health: the helmet on the target blocked Psychic Pain.
			assertEquals(20.0F, zombie.getHealth());
			zombie.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
			// Three ticks pass between presses to clear the server's input pause.
			game.host.tick(3);
			game.host.key("Z");
			game.host.tick(2);
			assertTrue(zombie.getHealth() < 20.0F && zombie.hasEffect(MobEffects.WEAKNESS), "health " + zombie.getHealth());
			game.host.command("/give Dev xgene:dense_helmet");
			game.host.use(); // worn by right click
			game.host.tick(3);
			game.host.key("G");
			game.host.tick(2);
			// With the helmet on Dev, the power on G is refused and not cast.
			assertEquals("[action bar] The Dense Helmet suppresses your psychic powers.", game.lastShown());
		}
	}

	@Test
	void strongerMagneticFieldDisruptsWeakerTelepathy() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			// Alex stands 3 blocks ahead, in the path of Psychic Pain.
			alex.setPos(0.5, 64.0, 3.0);
			game.host.command("/xgene grant Alex magnetism");
			game.host.command("/xgene level Alex magnetism 5");
			// Alex's client binds Magnetic Field to Z and presses it.
			game.host.fromClientOf(alex, () -> MutationNetwork.send(MutationNetwork.Action.BIND, 0, "0|magnetism:MAGNETIC_FIELD_TOGGLE"));
			game.host.tick(3);
			// The payload "0|..." bound loadout 0, slot 0 (Z), so PRESS on slot 0 switches the
			// field on for Alex.
			game.host.fromClientOf(alex, () -> MutationNetwork.send(MutationNetwork.Action.PRESS, 0, ""));
			game.host.command("/xgene grant Dev telepathy");
			game.host.command("/xgene level Dev telepathy 2");
			game.host.tick(1);
			game.host.key("Z"); // Psychic Pain at Alex
			game.host.tick(2);
			assertEquals("[action bar] Magnetic Field disrupted your weaker Telepathy.", game.lastShown());
			// Magnetism 5 against Telepathy 2 blocks the pain, so Alex keeps full health.
			assertEquals(20.0F, alex.getHealth());
		}
	}
}
