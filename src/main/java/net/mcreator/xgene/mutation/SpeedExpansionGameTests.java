/*
 * Runs in-world game tests of the Super Speed and Sonic Speed mutations: step height and focus,
 * running on water, the running-charge meter, Electrical Discharge, the wind storms and slowed
 * nearby entities. Every test builds its player through runner, turns a speed form on through
 * activate and calls cleanup in a finally block before succeed. Mutation state lives in
 * MutationData and MutationRuntime for the player, so cleanup must also clear what SpeedPowers and
 * MutationRuntime keep for that player.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are registered under the xgene namespace, and turning the prefix off lets template "empty"
 * name the structure directly, without the class name in front.
 */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class SpeedExpansionGameTests {
    /**
     * The fake player is placed at a position relative to the test structure, facing yaw 0 and
     * pitch 0, and reports itself as never disconnected.
     */
    private static FakePlayer runner(GameTestHelper helper, Mutation active) {
        FakePlayer player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "SpeedExpansion")) {
            @Override
            public boolean hasDisconnected() {
                return false;
            }
        };
        player.setPos(helper.absoluteVec(new Vec3(0.5, 298, 0.5)));
        player.setYRot(0F);
        player.setXRot(0F);

        var data = MutationData.of(player);
        // Both speed genes are granted at OMEGA with XP at threshold(5), so later tests can switch
        // between them with activate without granting again.
        for (Mutation speed : new Mutation[] {Mutation.SUPER_SPEED, Mutation.SONIC_SPEED}) {
            data.grant(speed);
            data.classification(speed, MutationClassification.OMEGA);
            data.setXp(speed, speed.threshold(5));
        }
        data.selected(active);
        data.energy(100);
        return player;
    }

    /**
     * The cooldown is zeroed so the toggle is not refused. Clearing toggled is what the water test
     * uses to switch speed off, so here it resets the state and makes the slot 8 press turn speed
     * on rather than off.
     */
    private static void activate(FakePlayer player, Mutation speed) {
        var data = MutationData.of(player);
        data.selected(speed);
        data.cooldown(Ability.SPEED_TOGGLE, 0L);
        MutationRuntime.of(player).toggled.clear();
        MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
    }

    /**
     * Clears speed samples and storms first, then the runtime state, and only then removes the
     * entity.
     */
    private static void cleanup(FakePlayer player) {
        SpeedPowers.clear(player);
        MutationRuntime.discard(player);
        player.discard();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void sonicHasAutomaticFocusAndPhysicalTwoBlockStepping(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SONIC_SPEED);
        // Read before activation so the sneaking check can compare against the unboosted step
        // height.
        double normalStep = player.maxUpStep();
        try {
            activate(player, Mutation.SONIC_SPEED);
            // Under focus a requested multiplier of 35 must come back as at most 4; the last check
            // expects 35 unchanged once focus is off.
            helper.assertTrue(SpeedControl.focused(player) && player.maxUpStep() > 1.99
                            && SpeedControl.movementMultiplier(player, 35) <= 4.0,
                    "Sonic activation automatically applies the same focus and step height as Super");
            // The tick applies the tiered attributes, so the movement speed attribute can only be
            // checked after it.
            TieredPowers.tick(player, MutationManager.now(player));
            helper.assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0.401,
                    "Sonic focus actually limits its movement attribute");

            // Builds a stone floor one block down and clears the air over x -1..3, heights 0..4, z
            // -1..1, so nothing from the level gets in the way.
            BlockPos start = player.blockPosition();
            for (int x = -1; x <= 3; x++) {
                for (int y = -1; y <= 4; y++) {
                    for (int z = -1; z <= 1; z++) {
                        player.level().setBlockAndUpdate(start.offset(x, y, z),
                                y == -1 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    }
                }
            }
            for (int y = 0; y < 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    player.level().setBlockAndUpdate(start.offset(1, y, z), Blocks.STONE.defaultBlockState());
                }
            }
            Vec3 before = player.position();
            player.setOnGround(true);
            // A 1.2 block move reaches past the wall at offset 1, so it only passes if the step
            // height lets the player climb about two blocks.
            player.move(MoverType.SELF, new Vec3(1.2, 0, 0));
            helper.assertTrue(player.getY() > before.y + 1.9 && player.getX() > before.x + 1,
                    "Sonic physically steps over a two-block obstacle");

            // updateStepAssist is called directly because no tick runs between setting sneak and
            // the check.
            player.setShiftKeyDown(true);
            SpeedControl.updateStepAssist(player);
            helper.assertTrue(Math.abs(player.maxUpStep() - normalStep) < 0.01,
                    "Sneaking restores ordinary step height");
            player.setShiftKeyDown(false);

            SpeedControl.toggleFocus(player);
            helper.assertTrue(!SpeedControl.focused(player)
                            && SpeedControl.movementMultiplier(player, 35) == 35,
                    "Y can restore full Sonic speed");
        } finally {
            cleanup(player);
        }
        helper.succeed();
    }

    /**
     * The player starts on Super Speed; the loop below switches to Sonic with activate.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void bothSpeedFormsCollideWithWaterWithoutChangingIt(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SUPER_SPEED);
        // The water row sits in the block under the player's feet, so the player stands on its top
        // face.
        BlockPos water = player.blockPosition().below();
        try {
            for (int x = -1; x <= 4; x++) {
                for (int z = -1; z <= 1; z++) {
                    player.level().setBlockAndUpdate(water.offset(x, 0, z),
                            Blocks.WATER.defaultBlockState());
                }
            }

            for (Mutation speed : new Mutation[] {Mutation.SUPER_SPEED, Mutation.SONIC_SPEED}) {
                activate(player, speed);
                // Each form starts on top of the water block. A move of 2 across with a -0.3 drop
                // must keep the height at the surface and end past x + 2 (0.5 + 2 = 2.5).
                player.setPos(water.getX() + .5, water.getY() + 1, water.getZ() + .5);
                player.setOnGround(true);
                player.move(MoverType.SELF, new Vec3(2, -0.3, 0));
                helper.assertTrue(player.getY() >= water.getY() + .999
                                && player.getX() > water.getX() + 2,
                        "Both forms run over the real water surface using collision");
                helper.assertTrue(player.level().getBlockState(water)
                                .is(Blocks.WATER),
                        "Water is not frozen or replaced");
                // With sneaking on, a 0.4 drop must take the player more than 0.2 below the top
                // face.
                player.setShiftKeyDown(true);
                player.move(MoverType.SELF, new Vec3(0, -0.4, 0));
                helper.assertTrue(player.getY() < water.getY() + .8,
                        "Sneaking deliberately dives through the water surface");
                player.setShiftKeyDown(false);
                // Placed inside the water block, the player must get an empty collision shape.
                player.setPos(water.getX() + .5, water.getY() + .5, water.getZ() + .5);
                helper.assertTrue(player.level().getBlockState(water)
                                .getCollisionShape(player.level(), water, CollisionContext.of(player))
                                .isEmpty(),
                        "A submerged speedster is not trapped inside a solid water cube");
            }
            // Clearing toggled switches the speed form off; standing on the surface must then give
            // the normal empty water collision.
            player.setPos(water.getX() + .5, water.getY() + 1, water.getZ() + .5);
            MutationRuntime.of(player).toggled.clear();
            helper.assertTrue(player.level().getBlockState(water)
                            .getCollisionShape(player.level(), water, CollisionContext.of(player))
                            .isEmpty(),
                    "Deactivation restores ordinary water collision immediately");
        } finally {
            // Removes the water row even when an assertion failed.
            for (int x = -1; x <= 4; x++) {
                for (int z = -1; z <= 1; z++) {
                    player.level().removeBlock(water.offset(x, 0, z), false);
                }
            }
            cleanup(player);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void runningChargeHasNoTimedRefillAndCannotBeResetBySwitching(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SUPER_SPEED);
        try {
            activate(player, Mutation.SUPER_SPEED);
            player.setOnGround(true);
            long now = MutationManager.now(player);
            // The first sample only sets the baseline. The five still ticks that follow move less
            // than the configured minimum distance, so no charge is added.
            SpeedPowers.sample(player, now);
            for (int tick = 1; tick <= 5; tick++) {
                SpeedPowers.sample(player, now + tick);
            }
            helper.assertTrue(SpeedPowers.charge(MutationData.of(player)) == 0,
                    "Waiting creates no electrical charge");

            // A one-block step one tick later is expected to add exactly 1.0, which depends on the
            // configured per-block rate and per-tick limit.
            player.setPos(player.position().add(1, 0, 0));
            player.setOnGround(true);
            SpeedPowers.sample(player, now + 6L);
            double one = SpeedPowers.charge(MutationData.of(player));
            helper.assertTrue(one == 1.0, "A real fast running distance adds finite charge");
            player.setPos(player.position().add(1, 0, 0));
            // Same tick as the last sample, so sample returns before measuring.
            SpeedPowers.sample(player, now + 6L);
            helper.assertTrue(SpeedPowers.charge(MutationData.of(player)) == one,
                    "Repeated samples in one tick cannot farm charge");
            activate(player, Mutation.SONIC_SPEED);
            helper.assertTrue(SpeedPowers.charge(MutationData.of(player)) == one,
                    "Changing speed tiers keeps one reservoir");

            // While flying, sample stores the new position but returns before adding charge.
            player.getAbilities().flying = true;
            player.setPos(player.position().add(1, 0, 0));
            SpeedPowers.sample(player, now + 7L);
            helper.assertTrue(SpeedPowers.charge(MutationData.of(player)) == one,
                    "Creative or ability flight cannot refill running charge");
            player.getAbilities().flying = false;

            // Relies on a 100-block jump being above the distance ceiling in sample for this
            // player.
            player.setPos(player.position().add(100, 0, 0));
            SpeedPowers.sample(player, now + 8L);
            helper.assertTrue(SpeedPowers.charge(MutationData.of(player)) == one,
                    "Large teleports cannot recharge the meter");
            // Round-trips the data through snapshot to check the raw speedCharge tag.
            helper.assertTrue(MutationData.fromSnapshot(MutationData.of(player).snapshot())
                            .tag.getDouble("speedCharge") == one,
                    "Charge survives saving and owner synchronization");
        } finally {
            cleanup(player);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void dischargeSpendsRunningChargeAndElectricBoltIsShared(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SONIC_SPEED);
        // A 1000-health cow three blocks along +z, which is the direction yaw 0 faces.
        LivingEntity enemy = target(player, new Vec3(0, 0, 3));
        try {
            activate(player, Mutation.SONIC_SPEED);
            var data = MutationData.of(player);
            // With no charge the discharge is refused, so the cow keeps 1000 health and no ready
            // time is set.
            SpeedPowers.input(player, Mutation.SONIC_SPEED, Ability.SPEED_DISCHARGE);
            helper.assertTrue(enemy.getHealth() == 1000
                            && data.readyAt(Ability.SPEED_DISCHARGE) == 0L,
                    "Empty running charge cannot discharge or start a regular timer");

            // Fills the meter. Energy is recorded so the test can check that discharge spends none
            // and sets no cooldown: 1000 - 7 = 993.
            SpeedPowers.charge(player, 100);
            int energy = data.energy();
            SpeedPowers.input(player, Mutation.SONIC_SPEED, Ability.SPEED_DISCHARGE);
            helper.assertTrue(enemy.getHealth() == 993
                            && SpeedPowers.charge(data) == 0
                            && data.energy() == energy
                            && data.readyAt(Ability.SPEED_DISCHARGE) == 0L,
                    "A charged discharge deals seven HP, spends its reservoir and uses no timed cooldown");

            // Hurt immunity is reset, so unchanged health can only mean the empty meter blocked
            // the second discharge.
            enemy.invulnerableTime = 0;
            SpeedPowers.input(player, Mutation.SONIC_SPEED, Ability.SPEED_DISCHARGE);
            helper.assertTrue(enemy.getHealth() == 993,
                    "Discharge cannot repeat without earning more running charge");

            enemy.invulnerableTime = 0;
            // Each speed gene binds Electric Bolt to slot 0 and fires it from 100 energy,
            // expecting 6 damage and 10 energy spent.
            for (Mutation speed : new Mutation[] {Mutation.SUPER_SPEED, Mutation.SONIC_SPEED}) {
                data.selected(speed);
                data.cooldown(Ability.ELECTRIC, 0L);
                data.energy(100);
                data.bind(speed, 0, Ability.ELECTRIC);
                float before = enemy.getHealth();
                MutationAbilities.input(player, 0, true);
                helper.assertTrue(enemy.getHealth() == before - 6
                                && data.energy() == 90,
                        "Both speed genes have the existing Electric Bolt attack");
                enemy.invulnerableTime = 0;
            }
        } finally {
            enemy.discard();
            cleanup(player);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void speedWindTravelsAndVortexUsesOneDamageBudget(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SUPER_SPEED);
        activate(player, Mutation.SUPER_SPEED);
        try {
            // storm reads the private registry, because the input call does not return the storm.
            SpeedPowers.input(player, Mutation.SUPER_SPEED, Ability.SPEED_TORNADO);
            SpeedStorms.Storm before = storm(player);
            Vec3 center = before.center;
            // One tick of advance must move the tornado center more than 0.3 blocks.
            SpeedStorms.advance(before, before.born + 1L);
            helper.assertTrue(before.center.distanceTo(center) > .3,
                    "A speed tornado travels forward rather than staying as a platform or static aura");
            SpeedStorms.clear(player);

            // The cow starts eight blocks ahead and is then moved next to the vortex.
            LivingEntity enemy = target(player, new Vec3(0, 0, 8));
            try {
                MutationData.of(player).energy(100);
                SpeedPowers.input(player, Mutation.SUPER_SPEED, Ability.SPEED_VORTEX);
                SpeedStorms.Storm vortex = storm(player);
                // The enemy sits 1 block along +x from the center, so an inward pull shows as
                // negative x velocity.
                enemy.setPos(vortex.center.add(1, 0, 0));
                // Advances through every tick of the storm's life, resetting hurt immunity each
                // tick so every allowed hit lands; the total must still be 12 within 0.02.
                for (int i = 0; i < vortex.duration; i++) {
                    enemy.invulnerableTime = 0;
                    SpeedStorms.advance(vortex, vortex.born + i);
                }
                helper.assertTrue(Math.abs((1000 - enemy.getHealth()) - 12) < .02
                                && enemy.getDeltaMovement().x < 0,
                        "Vortex pulls enemies inward and applies one twelve-HP total budget");
                float health = enemy.getHealth();
                enemy.invulnerableTime = 0;
                // Advancing at the end tick must deal nothing more.
                SpeedStorms.advance(vortex, vortex.ends);
                helper.assertTrue(enemy.getHealth() == health,
                        "Expired wind cannot deal additional damage");
                helper.assertTrue(!MutationData.of(player).owns(Mutation.WEATHER_MANIPULATION),
                        "Wind attacks do not require or grant Weather Manipulation");
            } finally {
                enemy.discard();
            }
        } finally {
            cleanup(player);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void sonicFocusSlowsRealMobsAndProjectiles(GameTestHelper helper) {
        FakePlayer player = runner(helper, Mutation.SONIC_SPEED);
        // Unlike the other tests, this player is added to the level.
        helper.getLevel().addNewPlayer(player);
        activate(player, Mutation.SONIC_SPEED);
        // The zombie and arrow have no AI or gravity, so only their tick counts are measured.
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        zombie.setNoAi(true);
        zombie.setNoGravity(true);
        zombie.setPos(player.position().add(3, 0, 0));
        helper.getLevel().addFreshEntity(zombie);

        Arrow arrow = new Arrow(player.level(), player.getX() + 2, player.getY() + 2,
                player.getZ(), new ItemStack(Items.ARROW), null);
        arrow.setNoGravity(true);
        arrow.setDeltaMovement(.02, 0, 0);
        helper.getLevel().addFreshEntity(arrow);
        int zombieTicks = zombie.tickCount;
        int arrowTicks = arrow.tickCount;
        // Over 20 game ticks, a quarter rate gives about 5 entity ticks, so 4 to 6 is accepted.
        // Cleanup and succeed run inside the delayed check because the test method returns before
        // it.
        helper.runAfterDelay(20, () -> {
            try {
                helper.assertTrue(zombie.tickCount - zombieTicks >= 4
                                && zombie.tickCount - zombieTicks <= 6
                                && arrow.tickCount - arrowTicks >= 4
                                && arrow.tickCount - arrowTicks <= 6,
                        "Automatic Sonic focus advances real mobs and projectiles at quarter speed");
            } finally {
                zombie.discard();
                arrow.discard();
                cleanup(player);
            }
            helper.succeed();
        });
    }

    // Finds the player's storm in the private storm registry of SpeedStorms.
    private static SpeedStorms.Storm storm(FakePlayer player) {
        try {
            // Reads the static STORMS map by reflection and matches the storm owner by identity.
            // orElseThrow fails the test when no storm was created.
            Field field = SpeedStorms.class.getDeclaredField("STORMS");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<?, SpeedStorms.Storm> storms = (Map<?, SpeedStorms.Storm>) field.get(null);
            return storms.values().stream().filter(storm -> storm.owner == player)
                    .findFirst().orElseThrow();
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Spawns a cow with no AI or gravity and 1000 max health at an offset from the player, so
     * damage reads as 1000 minus its health.
     */
    private static LivingEntity target(FakePlayer player, Vec3 relative) {
        Cow cow = EntityType.COW.create(player.serverLevel());
        cow.setNoAi(true);
        cow.setNoGravity(true);
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        cow.setHealth(1000);
        cow.setPos(player.position().add(relative));
        player.serverLevel().addFreshEntity(cow);
        return cow;
    }
}
