/*
 * Sends each kind of clientbound payload the mod has to Dev through the server-side senders, then
 * ticks so the client handles them and renders frames in third and first person while the effects
 * last. Loops walk each enum's values so every kind is sent, and ids start at 7000, bumped per
 * model, elemental ability and speed zone. The checks are only that the screens these payloads
 * open appear, that Telekinetic Flight can be bound and started from the opened manager, and that
 * particles exist afterwards.
 */
package net.mcreator.xgene.mutation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.TestHost;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Every kind of clientbound payload, sent by the server's own senders, is handled by the client and drawn in frames. */
class ClientVisualsTest {
	@TempDir
	Path run;

	@Test
	void everyClientboundPayloadIsHandledAndDrawn() {
		// The plain constructor, without NO_ROLL or config text.
		try (TestHost game = new TestHost(run)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/xgene grant Dev claws");
			game.host.command("/xgene grant Dev telepathy");
			game.host.command("/xgene grant Dev telekinesis");
			game.host.command("/xgene level Dev telekinesis 4");
			game.host.command("/summon minecraft:zombie 0.5 64 4.5");
			game.host.tick(2);
			// The first non-player entity within 8 blocks, expected to be the summoned zombie;
			// get(0) fails the test if there is none.
			Entity zombie = dev.serverLevel().getEntities(dev, dev.getBoundingBox().inflate(8), entity -> !(entity instanceof ServerPlayer)).get(0);
			int target = zombie.getId(), id = 7_000;
			// look is the unit vector from Dev's eyes to one block above the zombie's feet.
			Vec3 eye = dev.getEyePosition(), ahead = zombie.position().add(0, 1, 0), look = ahead.subtract(eye).normalize();
			var dimension = dev.level().dimension();

			MutationNetwork.sync(dev);
			MutationNetwork.appearance(dev);
			MutationNetwork.clawStrike(dev, 1);
			MutationNetwork.opticShake(dev, 6, 20);
			MutationNetwork.opticBeam(dev.serverLevel(), dev.getId(), eye, ahead, true, 20, 0xFF2020);
			for (MutationVisuals.Kind kind : MutationVisuals.Kind.values())
				MutationNetwork.visualTo(dev, new MutationNetwork.VisualEffect(kind, dimension, ahead, look, 1.5F, 30, kind.ordinal() % 2 == 0 ? dev.getId() : target, 0x40C0FF, kind.ordinal()));
			for (MutationModel model : MutationModel.values())
				MutationNetwork.modelEffect(new MutationNetwork.ModelEffect(id++, model, dimension, eye, look.scale(0.3), 30, 0x40C0FF));
			CharacterNetwork.sync(dev, 0);
			CharacterNetwork.aura(dev);
			// Feedback kinds 0 to 5.
			for (int kind = 0; kind < 6; kind++) CharacterNetwork.feedback(dev, kind, target, ahead, 0xAA2020);
			for (Mutation gene : List.of(Mutation.PYROKINESIS, Mutation.CRYOKINESIS, Mutation.ELECTROKINESIS))
				for (Ability ability : gene.castable()) ElementalNetwork.send(dev, id++, ability, eye, ahead, 3, 0, 30, ability.ordinal() % 2 == 0);
			ElementalNetwork.sense(dev, ahead);
			for (WeatherZones.Kind kind : WeatherZones.Kind.values()) WeatherNetwork.speedZone(id++, dev, kind, ahead, look, 6, 40);
			for (WeatherNetwork.FxKind kind : WeatherNetwork.FxKind.values()) WeatherNetwork.effect(dev, kind, eye, ahead, 20);
			WeatherNetwork.eyeStyle(dev, WeatherEyeSettings.DEFAULT);
			for (MagneticNetwork.Kind kind : MagneticNetwork.Kind.values()) MagneticNetwork.effect(dev, kind, eye, ahead, 6, 60, target, 2);
			MagneticNetwork.sense(dev, List.of(target), List.of(BlockPos.containing(ahead)), List.of(target));
			MagneticNetwork.scan(dev, List.of(new MagneticNetwork.Contact(target, 0, 2)), 40);
			PhasingNetwork.sync(dev);
			for (PhasingNetwork.Fx kind : PhasingNetwork.Fx.values()) PhasingNetwork.effect(dev, kind, ahead);
			PsychicNetwork.sense(dev, List.of(target), 40, true);
			PsychicNetwork.pose(dev, 1, 40);
			PsychicNetwork.psychicPose(dev, 2, 40, true);
			PsychicNetwork.read(dev, "A zombie thinks of brains.");
			PsychicNetwork.illusion(dev, dev, ahead, 40);
			// openChat opens the Telepathic Communication screen checked after the tick; ESCAPE
			// closes it so openComputer can open the manager.
			PsychicNetwork.openChat(dev);
			CapeNetwork.sync(dev);
			ShieldNetwork.back(dev, dev, new ItemStack(VibraniumShield.ITEM.get()));
			game.host.tick(1);
			assertTrue(game.host.screen().startsWith("[screen] Telepathic Communication:"), game.host.screen());
			game.host.key("ESCAPE");
			MutationNetwork.openComputer(dev, false);
			game.host.tick(1);
			assertTrue(game.host.screen().startsWith("[screen] X-Gene - Mutation Manager:"), game.host.screen());
			// In it, Telekinetic Flight goes on X; Z puts the claws out, X takes off a few blocks up: the flight state and pose.
			for (String label : List.of("Telekinesis", "Loadouts", ">", ">", "Telekinetic Flight", "X")) {
				assertTrue(game.host.click(label), label + " on " + game.host.screen());
				game.host.tick(1);
			}
			game.host.key("ESCAPE");
			game.host.key("Z");
			game.host.tick(2);
			// Lifted to y 67 and marked off the ground so the X cast starts flight in the air.
			dev.setPos(dev.getX(), 67, dev.getZ());
			dev.setOnGround(false);
			game.host.key("X");
			game.host.tick(2);
			assertTrue(MutationFlight.owned(dev), () -> String.join("\n", game.shown));
			// Frames from behind the player (its renderer and layers) and from its eyes (the hands), while the effects live.
			game.host.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			// Ten ticks in each camera so the player renderer and its layers, then the
			// first-person hands, are drawn.
			game.host.tick(10);
			game.host.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
			game.host.tick(10);
			assertFalse(game.host.minecraft.particleEngine.particles().isEmpty(), "the effects spawn their particles");
		}
	}
}
