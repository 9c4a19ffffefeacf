/*
 * Checks X-Men suit pieces, a retired item id, the Dense Helmet against xgene:psychic damage and
 * the Adamantium Staff's attack attributes on a host with no gene roll. Pieces are given by /give
 * and worn by use(). Results are read back by registry id, armour value and health.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.SuitStyle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

/** The X-Men suits (and their retired ids), the Dense Helmet against psychic damage, the Adamantium Staff's blow. */
class SuitsTest {
	@TempDir
	Path run;

	private static String id(ServerPlayer dev, EquipmentSlot slot) {
		return BuiltInRegistries.ITEM.getKey(dev.getItemBySlot(slot).getItem()).toString();
	}

	@Test
	void everySuitPieceIsWornByUseAndArmoursThePlayer() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			// Covers the chest, legs and feet of every SuitStyle; helmets are not part of the
			// loop.
			for (SuitStyle style : SuitStyle.values())
				for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
					String piece = "xgene:" + style.id + (slot == EquipmentSlot.CHEST ? "_chestplate" : slot == EquipmentSlot.LEGS ? "_leggings" : "_boots");
					game.host.command("/give Dev " + piece);
					// A right-click use with the piece in the main hand puts it into its armour
					// slot.
					game.host.use();
					assertEquals(piece, id(dev, slot));
					// Empties the main hand, so each /give starts from an empty hand.
					dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
				}
			// A retired id gives the suit piece it became.
			game.host.command("/give Dev xgene:storm_white_suit_boots");
			assertEquals("xgene:xmensuit4_boots", BuiltInRegistries.ITEM.getKey(dev.getMainHandItem().getItem()).toString());
			game.host.tick(1);
			// The retired boots stay in the hand, so the 17 comes from the pieces still worn after
			// the loop, those of the last SuitStyle.
			assertEquals(17, dev.getArmorValue());
			game.host.command("/damage Dev 10 minecraft:mob_attack");
			// Armour must turn the 10 damage into something between 0 and 5.
			assertTrue(dev.getHealth() > 15.0F && dev.getHealth() < 20.0F, "health " + dev.getHealth());
		}
	}

	@Test
	void theDenseHelmetStopsPsychicDamage() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			game.host.command("/damage Dev 4 xgene:psychic");
			// Without a helmet the 4 psychic damage lands in full: 20 - 4 = 16.
			assertEquals(16.0F, dev.getHealth());
			game.host.command("/give Dev xgene:dense_helmet");
			game.host.use();
			assertEquals("xgene:dense_helmet", id(dev, EquipmentSlot.HEAD));
			game.host.tick(11);
			game.host.command("/damage Dev 4 xgene:psychic");
			// Still 16 with the helmet worn, so the second psychic hit changed nothing.
			assertEquals(16.0F, dev.getHealth());
		}
	}

	@Test
	void theAdamantiumStaffHitsHarderAndSlower() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			ServerPlayer dev = game.host.player;
			double damage = dev.getAttributeValue(Attributes.ATTACK_DAMAGE);
			game.host.command("/give Dev xgene:adamantium_staff");
			game.host.command("/summon minecraft:zombie ~ ~ ~2");
			// Twenty ticks let the held staff's modifiers apply and the attack cooldown fill
			// before the swing.
			game.host.tick(20);
			assertEquals(damage + 7.0, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
			assertEquals(-2.8, dev.getAttribute(Attributes.ATTACK_SPEED).getModifier(ResourceLocation.withDefaultNamespace("base_attack_speed")).amount(), 1.0E-6);
			game.host.hit();
			// The only zombie within 8 blocks is the one summoned 2 blocks ahead.
			Zombie zombie = dev.serverLevel().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(8), z -> true).get(0);
			// 1 + 7 (and a little combat training) against the zombie's 2 armour points.
			assertTrue(zombie.getHealth() > 11.0F && zombie.getHealth() < 12.5F, "zombie health " + zombie.getHealth());
		}
	}
}
