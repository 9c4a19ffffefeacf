/*
 * Checks the Vibranium Shield: held up it stops melee, an energy beam and an arrow from the front
 * but not a blow from behind; thrown with U it hits a row of zombies and returns to the inventory
 * slot it left; carried, it is drawn on the player's back on another client. Every test starts
 * with NO_DODGE so damage the shield lets through is never avoided by chance, and results are read
 * from health, the shield's damage value, surviving entities and the render types a frame asks
 * for.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.xgene.mutation.VibraniumShield;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;

/** The Vibranium Shield raised against melee, beams and arrows; U throws it, it ricochets and comes back; the back display. */
class VibraniumShieldTest {
	@TempDir
	Path run;

	/** No chance dodge, so every hit that the shield lets through lands. */
	static final String NO_DODGE = "[combat]\nmaximumDodgeChance = 0.0\n";

	/**
	 * Zombies within 16 blocks of Dev's bounding box; the filter accepts every one.
	 */
	private static List<Zombie> zombies(ServerPlayer dev) {
		return dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16), zombie -> true);
	}

	@Test
	void raisedItStopsMeleeBeamsAndArrowsFromTheFront() {
		try (TestHost game = TestHost.start(run, NO_ROLL, NO_DODGE)) {
			game.host.command("/give Dev xgene:vibranium_shield");
			game.host.command("/summon minecraft:zombie ~ ~ ~2");
			// The use raises the shield so the hurt calls below meet a blocking player.
			game.host.use();
			ServerPlayer dev = game.host.player;
			Zombie zombie = zombies(dev).get(0);
			// Builds a hit of the xgene:energy damage type caused by the zombie; the lookup fails
			// the test if that type is not registered.
			DamageSource beam = new DamageSource(dev.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
					.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", "energy"))), zombie);
			// hurt returning false means the hit was stopped.
			assertFalse(dev.hurt(dev.damageSources().mobAttack(zombie), 5));
			assertFalse(dev.hurt(beam, 5));
			// The arrow starts at x 3.5, z 3.5 moving toward negative x and z, toward Dev near the
			// origin; after six ticks it must be gone.
			game.host.command("/summon minecraft:arrow 3.5 65 3.5 {Motion:[-1.0,0.0,-1.0]}");
			game.host.tick(6);
			assertTrue(dev.serverLevel().getEntitiesOfClass(Arrow.class, dev.getBoundingBox().inflate(16), arrow -> true).isEmpty());
			// Full health after all three hits, and three points of wear on the shield in use, one
			// per stopped hit.
			assertEquals(20.0F, dev.getHealth());
			assertEquals(3, dev.getUseItem().getDamageValue());
			// From behind it stops nothing.
			zombie.setPos(0.5, 64, -1.5);
			assertTrue(dev.hurt(dev.damageSources().mobAttack(zombie), 5));
			assertEquals(15.0F, dev.getHealth());
		}
	}

	@Test
	void uThrowsItAlongARowOfZombiesAndBackToItsSlot() {
		try (TestHost game = TestHost.start(run, NO_ROLL, NO_DODGE)) {
			ServerPlayer dev = game.host.player;
			// Slot 12 is past the hotbar (0 to 8), so the throw takes the shield from the main
			// inventory and must put it back at that same index.
			dev.getInventory().setItem(12, new ItemStack(VibraniumShield.ITEM.get()));
			// Three zombies in a line along x 0.5 at z 4.5, 6 and 7.5; all must be hurt, so the
			// throw goes on past the first.
			for (double z : new double[] {4.5, 6, 7.5}) game.host.command("/summon minecraft:zombie 0.5 64 " + z);
			game.host.key("U");
			// Sixty ticks, three seconds, for the flight out and back; failure messages dump
			// host.look().
			game.host.tick(60);
			assertTrue(dev.getInventory().getItem(12).is(VibraniumShield.ITEM.get()), () -> String.join("\n", game.host.look()));
			List<Zombie> zombies = zombies(dev);
			// All three are still present, so none was killed.
			assertEquals(3, zombies.size());
			assertTrue(zombies.stream().allMatch(zombie -> zombie.getHealth() < 20.0F), () -> String.join("\n", game.host.look()));
		}
	}

	@Test
	void aCarriedShieldIsShownOnTheBack() {
		try (TestHost game = TestHost.start(run, NO_ROLL, NO_DODGE)) {
			ServerPlayer alex = game.host.join("Alex", 0);
			alex.setPos(0.5, 64, 3.5);
			game.host.tick(1);
			assertFalse(backDrawn(game, alex));
			// Slot 9 is the first main-inventory slot, so the shield is carried, not held.
			alex.getInventory().setItem(9, new ItemStack(VibraniumShield.ITEM.get()));
			// One tick so the back-display state reaches Dev's client before drawing.
			game.host.tick(1);
			assertTrue(backDrawn(game, alex));
		}
	}

	/** Draws Alex as Dev's client sees him and tells whether an item was drawn on him (the back layer's item). */
	private static boolean backDrawn(TestHost game, LivingEntity alex) {
		// A 256-byte starting buffer to collect vertices; nothing drawn is shown.
		MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
		Set<RenderType> used = new java.util.HashSet<>();
		// Renders Dev's client copy of Alex at offset (0, 0, 3), yaw 0, partial tick 1, light
		// 0xF000F0, recording every render type the renderer asks for.
		game.host.minecraft.getEntityRenderDispatcher().render(game.host.clientLevel.getEntity(alex.getId()), 0, 0, 3, 0, 1, new PoseStack(), type -> {
			used.add(type);
			return buffers.getBuffer(type);
		}, 0xF000F0);
		// The translucent entity type on the block atlas is taken as the sign of the back item;
		// Alex with nothing carried must not ask for it.
		return used.contains(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
	}
}
