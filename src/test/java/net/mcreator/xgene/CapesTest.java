/*
 * Exercises the cape slot from start to finish in worlds started with NO_ROLL. The tests cover
 * equipping a cape by using it, moving it through the slot screen opened with J, the style the
 * client records for each player's UUID, drawing it on another player, drops on death, and loading
 * a player file in an older item format. worn reads slot 0 of Capes.inventory, which the tests
 * treat as what Dev wears on the server; CapeClient.style shows what the client was told. The
 * tests compare the two.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.xgene.mutation.CapeStyle;
import net.mcreator.xgene.mutation.Capes;
import net.mcreator.xgene.mutation.client.CapeClient;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.fml.loading.Host;

/** Capes equipped by use, the cape slot screen, shown to trackers and drawn, dropped on death, old saves upgraded. */
class CapesTest {
	@TempDir
	Path run;

	/**
	 * Slot 0 of the cape inventory is the worn cape.
	 */
	private static ItemStack worn(TestHost game) {
		return Capes.inventory(game.host.player).getItem(0);
	}

	@Test
	void useEquipsAndTheSlotScreenMovesIt() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/give Dev xgene:storm_white_cape");
			game.host.use();
			// One tick lets the equip reach the client, so CapeClient.style has the style when it
			// is read.
			game.host.tick(1);
			assertTrue(game.host.player.getMainHandItem().isEmpty());
			assertEquals("xgene:storm_white_cape", BuiltInRegistries.ITEM.getKey(worn(game).getItem()).toString());
			assertEquals(CapeStyle.STORM_WHITE, CapeClient.style(game.host.player.getUUID()));
			game.host.key("J");
			game.host.tick(2);
			// The screen summary lists each filled slot by its index; 0 is the cape slot.
			assertEquals("[screen] Cape: slots [0 xgene:storm_white_cape]", game.lastShown());
			// Shift-click takes it off into the inventory; a non-cape item cannot go in the slot.
			game.host.clickSlot(0, 0, true);
			// After the shift-click the cape sits in menu slot 36, among the player's inventory
			// slots, and the client style for Dev is cleared.
			assertEquals("[screen] Cape: slots [36 xgene:storm_white_cape]", game.lastShown());
			assertTrue(worn(game).isEmpty());
			assertNull(CapeClient.style(game.host.player.getUUID()));
			game.host.command("/give Dev xgene:dense_helmet");
			game.host.tick(1);
			// The helmet given just before lands in menu slot 28. Clicking slot 28 picks it up,
			// and clicking slot 0 with it must leave it carried rather than placed in the cape
			// slot.
			game.host.clickSlot(28, 0, false);
			game.host.clickSlot(0, 0, false);
			assertTrue(worn(game).isEmpty() && game.lastShown().endsWith("carried xgene:dense_helmet"), game.lastShown());
			// The helmet goes back to slot 28, then a shift-click moves the cape from 36 back into
			// slot 0.
			game.host.clickSlot(28, 0, false);
			game.host.clickSlot(36, 0, true);
			assertEquals("xgene:storm_white_cape", BuiltInRegistries.ITEM.getKey(worn(game).getItem()).toString());
			game.host.key("J");
			game.host.tick(1);
			assertEquals("[screen] closed", game.lastShown());
			// Closing must return Dev to his own inventory menu, not leave the cape menu open on
			// the server.
			assertTrue(game.host.player.containerMenu == game.host.player.inventoryMenu);
			// The inventory screen's Cape button opens it too.
			game.host.key("E");
			game.host.tick(1);
			assertTrue(game.host.click("Cape"));
			game.host.tick(1);
			assertTrue(game.lastShown().startsWith("[screen] Cape: slots [0 xgene:storm_white_cape"), game.lastShown());
		}
	}

	@Test
	void aTrackingPlayerSeesAndDrawsTheCape() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			// Alex stands three blocks ahead of Dev so that Dev's client tracks him; the cape's
			// use method is then called directly on the server side.
			ServerPlayer alex = game.host.join("Alex", 0);
			alex.setPos(0.5, 64, 3.5);
			alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("xgene:xmen_blue_cape"))));
			alex.getMainHandItem().getItem().use(alex.level(), alex, InteractionHand.MAIN_HAND);
			game.host.tick(1);
			assertEquals(CapeStyle.BLUE, CapeClient.style(alex.getUUID()));
			// Dev's client draws it on Alex: the player renderer's layers reach the cape layer.
			Entity seen = game.host.clientLevel.getEntity(alex.getId());
			// An immediate buffer source collects vertices per render type, so the vertices for
			// the cape texture can be counted after drawing.
			MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
			// Alex is drawn 3 blocks ahead with full packed light 0xF000F0; any vertex under the
			// cape texture's cutout type shows that the cape layer ran.
			game.host.minecraft.getEntityRenderDispatcher().render(seen, 0, 0, 3, 0, 1, new PoseStack(), buffers, 0xF000F0);
			assertTrue(buffers.vertexCount(RenderType.entityCutout(ResourceLocation.fromNamespaceAndPath("xgene", "textures/cape/xmen_blue_cape.png"))) > 0);
		}
	}

	@Test
	void deathDropsTheCapeUnlessKeptOrVanishing() {
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.command("/give Dev xgene:storm_black_cape");
			game.host.use();
			game.host.command("/kill Dev");
			game.host.tick(5);
			// look lists the entities near Dev; the dropped cape item shows up in that list as ",
			// xgene:storm_black_cape".
			assertTrue(String.join("\n", game.host.look()).contains(", xgene:storm_black_cape"), () -> String.join("\n", game.host.look()));
			assertTrue(worn(game).isEmpty());
			// Back at spawn, Dev picks it up; with keepInventory it stays in the slot through death.
			game.host.tick(25);
			game.host.command("/gamerule keepInventory true");
			game.host.use();
			game.host.command("/kill Dev");
			game.host.tick(25);
			// The respawn line shows that the death has finished before the slot is read.
			assertTrue(game.lastShown().startsWith("[respawn]"), game.lastShown());
			assertEquals("xgene:storm_black_cape", BuiltInRegistries.ITEM.getKey(worn(game).getItem()).toString());
			// Curse of Vanishing: off the slot, and not dropped.
			game.host.command("/gamerule keepInventory false");
			// The enchantment is put straight on the stack in the slot, so the next death sees a
			// worn cape with Curse of Vanishing.
			worn(game).enchant(game.host.player.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.VANISHING_CURSE), 1);
			game.host.command("/kill Dev");
			game.host.tick(25);
			assertTrue(worn(game).isEmpty());
			assertTrue(game.host.look().stream().noneMatch(line -> line.contains("cape")), () -> String.join("\n", game.host.look()));
		}
	}

	@Test
	void anOldSaveWithCountIsUpgraded() throws IOException {
		// Builds a player file by hand with the cape stored in the older form that has a "Count"
		// byte, under NeoForgeData, PlayerPersisted, xgene:cape_slot.
		CompoundTag cape = new CompoundTag(), persisted = new CompoundTag(), neoForgeData = new CompoundTag(), player = new CompoundTag();
		cape.putString("id", "xgene:xmen_black_cape");
		cape.putByte("Count", (byte) 1);
		persisted.put("xgene:cape_slot", cape);
		neoForgeData.put("PlayerPersisted", persisted);
		player.put("NeoForgeData", neoForgeData);
		// The file name uses the offline-mode UUID made from "OfflinePlayer:" plus the name, so
		// the server loads it when Dev joins.
		UUID dev = UUID.nameUUIDFromBytes(("OfflinePlayer:" + Host.PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(run.resolve("world/playerdata"));
		NbtIo.writeCompressed(player, run.resolve("world/playerdata/" + dev + ".dat"));
		try (TestHost game = TestHost.start(run, NO_ROLL, null)) {
			game.host.tick(1);
			assertEquals(CapeStyle.BLACK, CapeClient.style(game.host.player.getUUID()));
			// After the upgrade the stack keeps a count of 1 and the client sees the black style.
			assertEquals(1, worn(game).getCount());
		}
	}
}
