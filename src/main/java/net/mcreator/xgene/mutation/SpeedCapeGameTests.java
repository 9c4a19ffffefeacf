/*
 * Game tests for Super Speed focus, step assist, local time slowing and cape equipment, all driven
 * through a fake player built by runner(). The first test switches Super Speed on and off through
 * the ability input and checks focus, the movement cap and step assist against real vanilla
 * collision. The second checks that a nearby zombie and arrow tick at reduced rate while focus is
 * on. The third cycles through every cape style. Each test discards its runtime and cape state
 * before succeeding so nothing leaks into later tests.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("xgene")
public final class SpeedCapeGameTests {
    private static FakePlayer runner(GameTestHelper helper) {
        // hasDisconnected is forced to false so the fake player counts as a connected player for
        // the code under test.
        FakePlayer player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "SpeedTest")) {
            @Override
            public boolean hasDisconnected() {
                return false;
            }
        };
        // The player is placed high in the test structure, at relative (0.5, 193, 0.5), so the
        // floor and obstacle built below sit in open air.
        player.setPos(helper.absoluteVec(new Vec3(0.5, 193.0, 0.5)));
        MutationData data = MutationData.of(player);
        data.grant(Mutation.SUPER_SPEED);
        // XP is set to the level-5 threshold, so level() reports mastery five and step assist uses
        // stepHeightLevel5.
        data.setXp(Mutation.SUPER_SPEED, Mutation.SUPER_SPEED.threshold(5));
        data.selected(Mutation.SUPER_SPEED);
        data.energy(100);
        return player;
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void focusAndStepControl(GameTestHelper helper) {
        FakePlayer player = runner(helper);
        double baseStep = player.maxUpStep();
        // The first input on slot 8 activates Super Speed; the identical call further down
        // deactivates it.
        MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
        helper.assertTrue(SpeedControl.focused(player), "Super Speed starts with automatic slow-time focus");
        // An unfocused multiplier of 25 must be clamped to 4 or less by the focus cap.
        helper.assertTrue(SpeedControl.movementMultiplier(player, 25.0) <= 4.0, "Focused movement stays steerable at high mastery");
        // A maxUpStep of about 2 means roughly 1.4 blocks of assist on top of the 0.6 base.
        helper.assertTrue(player.maxUpStep() >= 1.99, "Step assist works immediately from rest at mastery five");

        player.setShiftKeyDown(true);
        SpeedControl.updateStepAssist(player);
        // baseStep was read before activation, so a match proves the modifier fell back to zero.
        helper.assertTrue(Math.abs(player.maxUpStep() - baseStep) < 0.001, "Sneaking removes step assist");

        player.setShiftKeyDown(false);
        SpeedControl.updateStepAssist(player);
        BlockPos origin = player.blockPosition();
        // Stone floor with clear air above it.
        for (int x = -2; x <= 4; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -1; y <= 4; y++) {
                    helper.getLevel().setBlock(origin.offset(x, y, z), (y == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
            }
        }
        // Two-block-high obstacle right in front of the player.
        for (int z = -1; z <= 1; z++) {
            for (int y = 0; y < 2; y++) {
                // The obstacle occupies x+1, y 0 to 1, across the three-wide lane, so the player
                // must rise two full blocks to pass.
                helper.getLevel().setBlock(origin.offset(1, y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Vec3 start = player.position();
        player.setOnGround(true);
        // A single 1.2-block move must both step up and carry on forward, since the check needs Y
        // above +1.9 and X beyond +1.0.
        player.move(MoverType.SELF, new Vec3(1.2, 0.0, 0.0));
        helper.assertTrue(player.getY() > start.y + 1.9 && player.getX() > start.x + 1.0, "Step assist climbs a two-block obstacle using vanilla collision");

        player.setPos(start);
        player.setOnGround(true);
        for (int x = 0; x <= 2; x++) {
            // Stone at y+3 leaves only one block of clearance above the obstacle top at y+2, less
            // than the player's height, so the step-up has to be refused.
            helper.getLevel().setBlock(origin.offset(x, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        player.move(MoverType.SELF, new Vec3(1.2, 0.0, 0.0));
        helper.assertTrue(player.getY() < start.y + 0.1, "Step assist respects a low ceiling");

        SpeedControl.toggleFocus(player);
        // With focus off, movementMultiplier must pass the requested 25 through unchanged.
        helper.assertTrue(!SpeedControl.focused(player) && SpeedControl.movementMultiplier(player, 25.0) == 25.0, "Z restores full movement speed");
        SpeedControl.toggleFocus(player);
        helper.assertTrue(SpeedControl.focused(player), "Z restores focus");

        MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
        SpeedControl.updateStepAssist(player);
        helper.assertTrue(!SpeedControl.focused(player) && Math.abs(player.maxUpStep() - baseStep) < 0.001, "Deactivation clears focus and step assist");
        MutationRuntime.discard(player);
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void localTimeSlowsRealEntityTicks(GameTestHelper helper) {
        FakePlayer player = runner(helper);
        ServerLevel level = helper.getLevel();
        // The player is added to the level so that serverTick, which scans level.players(), finds
        // the focused watcher.
        level.addNewPlayer(player);
        MutationRuntime.of(player).toggled.add(Mutation.SUPER_SPEED);
        // The mutation is marked as toggled first, presumably so activated() treats Super Speed as
        // active and sets focus when automatic focus is configured.
        SpeedControl.activated(player, true);

        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setNoAi(true);
        zombie.setNoGravity(true);
        // The zombie stands 4 blocks away and has no AI or gravity, so only its tick count
        // matters.
        zombie.setPos(player.position().add(4.0, 0.0, 0.0));
        level.addFreshEntity(zombie);
        Arrow arrow = new Arrow(level, player.getX() + 2.0, player.getY() + 2.0, player.getZ(), new ItemStack(Items.ARROW), null);
        arrow.setNoGravity(true);
        // The arrow is placed 2 blocks away and 2 up, with no gravity, so it stays inside the
        // focus radius during the test.
        arrow.setDeltaMovement(0.1, 0.0, 0.0);
        level.addFreshEntity(arrow);
        int zombieTicks = zombie.tickCount;
        int arrowTicks = arrow.tickCount;
        long gameTime = level.getGameTime();
        helper.runAfterDelay(20L, () -> {
            try {
                // Over about 20 world ticks, 4 to 6 entity ticks matches a quarter time scale,
                // while the game-time check proves the world itself ran at full speed.
                helper.assertTrue((int) (level.getGameTime() - gameTime) >= 19 && zombie.tickCount - zombieTicks >= 4 && zombie.tickCount - zombieTicks <= 6, "Nearby mob AI and timers advance at quarter time while the world continues");
                helper.assertTrue(arrow.tickCount - arrowTicks >= 4 && arrow.tickCount - arrowTicks <= 6, "Nearby projectiles advance at quarter time");

                SpeedControl.toggleFocus(player);
                int focusTicks = zombie.tickCount;
                helper.runAfterDelay(5L, () -> {
                    zombie.discard();
                    arrow.discard();
                    player.discard();
                    MutationRuntime.discard(player);
                    // Over 5 ticks at full time, at least 4 entity ticks are expected.
                    helper.assertTrue(zombie.tickCount - focusTicks >= 4, "Turning focus off restores normal entity ticking");
                    helper.succeed();
                });
            } catch (RuntimeException | Error failure) {
                zombie.discard();
                arrow.discard();
                player.discard();
                MutationRuntime.discard(player);
                throw failure;
            }
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void everyCapeEquipsSwapsAndPersists(GameTestHelper helper) {
        FakePlayer player = runner(helper);
        CapeStyle previous = null;
        for (CapeStyle cape : CapeStyle.values()) {
            // Each cape item is looked up by its style id in the xgene namespace.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("xgene", cape.id));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
            // On the first pass previous is null, so the hand must then hold a stack whose style
            // is null.
            helper.assertTrue(Capes.style(Capes.inventory(player).getItem(0)) == cape
                    && Capes.style(player.getMainHandItem()) == previous, "Cape equips and returns the previously worn cape");
            // forget drops the in-memory cape inventory, so the next inventory() call must rebuild
            // it from saved player data.
            Capes.forget(player);
            helper.assertTrue(Capes.style(Capes.inventory(player).getItem(0)) == cape, "Cape reloads from saved player data");
            previous = cape;
        }

        // A second fresh runner stands in as the clone target for Capes.copy.
        FakePlayer copy = runner(helper);
        Capes.copy(player, copy);
        helper.assertTrue(Capes.style(Capes.inventory(copy).getItem(0)) == previous, "Cape survives player cloning");

        Capes.inventory(player).removeItem(0, 1);
        Capes.forget(player);
        helper.assertTrue(Capes.inventory(player).isEmpty(), "Removing a cape clears saved equipment");
        // Both players are forgotten so their cape state does not carry over to later tests.
        Capes.forget(player);
        Capes.forget(copy);
        helper.succeed();
    }
}
