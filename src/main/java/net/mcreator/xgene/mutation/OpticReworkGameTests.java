/*
 * Runs game tests that exercise optic beams through the real cast and tick path, with fake players
 * and Husk targets. `fighter` builds a mastered Omega optic user, `enemy` spawns a floating,
 * armorless Husk with 1000 health, and `cleanup` tears both down together with beam and runtime
 * state. `pulse` drives a held continuous cast over eight scheduled ticks and runs the assertion
 * after the last one. Damage checks compare lost health against exact values within a small
 * tolerance. Terrain tests call `OpticTerrain.impact` directly with a fixed hit and also through a
 * real beam.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Vector3f;

/** Integrated checks for optic beam damage, thrown-shield orientation, cracked terrain and real beam collision. */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class OpticReworkGameTests {
    /**
     * A fake player kept in survival that can hurt other players unless allied, so one `Fighter`'s
     * beam can reach another in the shield test.
     */
    private static final class Fighter extends FakePlayer {
        Fighter(ServerLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "OpticRework"));
            setGameMode(GameType.SURVIVAL);
        }

        @Override
        public boolean hasDisconnected() {
            return false;
        }

        @Override
        public boolean canHarmPlayer(Player other) {
            return !isAlliedTo(other);
        }
    }

    /**
     * Stands at offset (0.5, 268, 0.5) inside the test structure, facing yaw 0 and pitch 0, so
     * looks point along positive z. Optic Blasts XP is set to `threshold(5)`, and the tests pass 5
     * as the cast mastery.
     */
    private static Fighter fighter(GameTestHelper helper) {
        Fighter player = new Fighter(helper.getLevel());
        player.setPos(helper.absoluteVec(new Vec3(0.5, 268, 0.5)));
        player.setYRot(0);
        player.setXRot(0);
        MutationData data = MutationData.of(player);
        data.grant(Mutation.OPTIC_BLASTS);
        data.classification(Mutation.OPTIC_BLASTS, MutationClassification.OMEGA);
        data.setXp(Mutation.OPTIC_BLASTS, Mutation.OPTIC_BLASTS.threshold(5));
        data.selected(Mutation.OPTIC_BLASTS);
        data.energy(100);
        return player;
    }

    /**
     * The offset is relative to the fighter, so (0, 0, 5) puts the Husk five blocks straight along
     * the line of sight. It has no AI and no gravity, so it stays put.
     */
    private static LivingEntity enemy(Fighter player, Vec3 offset) {
        Husk target = EntityType.HUSK.create(player.serverLevel());
        target.setNoAi(true);
        target.setPersistenceRequired();
        // Removes armor so assertions isolate optic damage.
        target.getAttribute(Attributes.ARMOR).setBaseValue(0);
        target.setNoGravity(true);
        // With 1000 max health, repeated hits never kill the target, and damage is read as 1000
        // minus current health.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        target.setHealth(1000);
        target.setPos(player.position().add(offset));
        player.serverLevel().addFreshEntity(target);
        return target;
    }

    /**
     * Clears beams first, then the entities, then the runtime, and removes the player last, so no
     * beam state outlives its caster.
     */
    private static void cleanup(Fighter player, Entity... entities) {
        OpticBeamCombat.clear(player);
        for (Entity entity : entities) entity.discard();
        MutationRuntime.discard(player);
        player.discard();
    }

    private static void pulse(GameTestHelper helper, Fighter player, Runnable assertion) {
        // Keep a real held cast alive for several ticks, releasing it on the last one.
        MutationRuntime.of(player).held = Ability.CONTINUOUS;
        MutationRuntime.of(player).refreshHold(MutationManager.now(player));
        // The first cast happens right away. Each scheduled tick below re-casts and then advances
        // `OpticBeamCombat.tick` with the current time.
        OpticBeamCombat.cast(player, Ability.CONTINUOUS, 5, false, false);
        for (int delay = 1; delay <= 8; delay++) {
            final int tick = delay;
            helper.runAfterDelay(delay, () -> {
                // Only the eighth call passes true, and the assertion runs in the same callback
                // after that tick. Tests using `pulse` therefore call `succeed` inside their
                // assertion.
                OpticBeamCombat.cast(player, Ability.CONTINUOUS, 5, tick == 8, false);
                long now = MutationManager.now(player);
                OpticBeamCombat.tick(now);
                if (tick == 8) assertion.run();
            });
        }
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void shieldFliesFlatAndSpinsInItsOwnPlane(GameTestHelper helper) {
        // Three horizontal or diagonal throws, plus one straight up where the flatness check does
        // not apply.
        Vec3[] throwDirections = {new Vec3(0, 0, 1), new Vec3(1, 0, 0), new Vec3(.4, .5, -.7), new Vec3(0, 1, 0)};
        for (Vec3 direction : throwDirections) {
            // The rotated local X axis is the shield's face normal.
            Vector3f rotatedX = VibraniumFlight.orientation(direction).transform(new Vector3f(1, 0, 0));
            // A zero dot product means the normal is perpendicular to flight. The throw vectors
            // are not normalized, but that does not change a zero result.
            helper.assertTrue(Math.abs(rotatedX.x * direction.x + rotatedX.y * direction.y + rotatedX.z * direction.z) < 0.0001,
                    "Shield face normal is perpendicular to flight, so its edge leads");
            if (direction.y == 0) helper.assertTrue(rotatedX.y > 0.999,
                    "Horizontal throws keep the shield flat like a discus");
            // `rotateX` is applied to the vector before the orientation, and rotating (1, 0, 0)
            // about X leaves it unchanged. So spin must never move the normal.
            Vector3f spunX = VibraniumFlight.orientation(direction).rotateX(1.7F).transform(new Vector3f(1, 0, 0));
            helper.assertTrue(rotatedX.distance(spunX) < 0.0001,
                    "Spinning never turns the shield into a vertical cartwheel");
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "optic_burst_clock", timeoutTicks = 100)
    public static void strongerBurstAndChargedBeamsDamageRealTargets(GameTestHelper helper) {
        Fighter player = fighter(helper);
        LivingEntity target = enemy(player, new Vec3(0, 0, 5));
        try {
            long now = MutationManager.now(player);
            OpticBeamCombat.cast(player, Ability.OPTIC, 5, true, false);
            // Advances the beam clock to five ticks after the cast time.
            OpticBeamCombat.tick(now + 5L);
            // For example, a target at 987.5 health has lost 12.5, which misses 12 by more than
            // the 0.01 tolerance and fails.
            helper.assertTrue(Math.abs((1000.0F - target.getHealth()) - 12.0F) < 0.01,
                    "Mastered normal optic beam now deals twelve HP");
            OpticBeamCombat.clear(player);
            // Clears the hurt cooldown left by the first hit, so the charged blast is not
            // absorbed.
            target.invulnerableTime = 0;
            target.setHealth(1000);
            OpticBeamCombat.cast(player, Ability.CHARGED, 5, true, false);
            OpticBeamCombat.tick(now + 5L);
            helper.assertTrue(Math.abs((1000.0F - target.getHealth()) - 20.0F) < 0.01,
                    "Core charged blast now deals twenty HP");
            // Checks the damage table directly at low, high and extreme mastery. A mastery of 1000
            // must stay at or below 128.
            helper.assertTrue(OpticSettings.damage(Ability.CONTINUOUS, 3) == 6
                            && OpticSettings.damage(Ability.CONTINUOUS, 10) == 8
                            && OpticSettings.damage(Ability.CHARGED, 10) == 30
                            && OpticSettings.damage(Ability.CHARGED, 1000) <= 128.0F,
                    "Continuous, charged mastery and administrator scaling have explicit caps");
        } finally {
            cleanup(player, target);
        }
        helper.succeed();
    }

    @GameTest(template = "ranged_empty", timeoutTicks = 100)
    public static void continuousBeamChainsOnceThroughNearbyEnemies(GameTestHelper helper) {
        Fighter player = fighter(helper);
        // Each ricochet test lifts the fighter to a different height (41, 61 or 81) above the base
        // position.
        player.setPos(player.position().add(0, 41, 0));
        LivingEntity first = enemy(player, new Vec3(0, 0, 4));
        // Layout: the first target is four blocks ahead, the second 1.5 to the side of it, the
        // third 1.5 further along z, and `outside` 4.5 beyond the third on x, outside the search
        // area.
        LivingEntity second = enemy(player, new Vec3(1.5, 0, 4));
        LivingEntity third = enemy(player, new Vec3(1.5, 0, 5.5));
        LivingEntity outside = enemy(player, new Vec3(6, 0, 5.5));
        pulse(helper, player, () -> {
            try {
                double damage = OpticSettings.damage(Ability.CONTINUOUS, 5);
                // With d as the continuous damage at mastery 5, the second target loses 0.8d and
                // the third 0.64d, each within 0.02. This shows each bounce takes 20% off and no
                // target is hit twice.
                helper.assertTrue(Math.abs((1000.0F - first.getHealth()) - damage) < 0.02
                        && Math.abs((1000.0F - second.getHealth()) - damage * .8D) < 0.02
                        && Math.abs((1000.0F - third.getHealth()) - damage * .64D) < 0.02
                        && outside.getHealth() == 1000F,
                        "One pulse hits each linked enemy once, loses twenty percent damage per bounce and respects its search area: "
                                + first.getHealth() + "/" + second.getHealth() + "/" + third.getHealth());
            } finally {
                cleanup(player, first, second, third, outside);
            }
            helper.succeed();
        });
    }

    @GameTest(template = "ranged_empty", timeoutTicks = 100)
    public static void ricochetCannotPassThroughBlocks(GameTestHelper helper) {
        Fighter player = fighter(helper);
        player.setPos(player.position().add(0, 61, 0));
        LivingEntity first = enemy(player, new Vec3(0, 0, 4));
        LivingEntity second = enemy(player, new Vec3(1.9, 0, 4));
        ArrayList<BlockPos> wall = new ArrayList<>();
        // Builds a two-deep, three-high obsidian wall one block to the side, between the first
        // target (x offset 0) and the second (x offset 1.9).
        for (int z = 3; z <= 4; z++) for (int y = 0; y <= 2; y++) {
            BlockPos position = player.blockPosition().offset(1, y, z);
            wall.add(position);
            player.level().setBlockAndUpdate(position, Blocks.OBSIDIAN.defaultBlockState());
        }
        pulse(helper, player, () -> {
            try {
                helper.assertTrue(first.getHealth() < 1000F && second.getHealth() == 1000F,
                        "A wall prevents a secondary beam from reaching a nearby enemy: " + first.getHealth() + "/" + second.getHealth());
            } finally {
                // The wall is removed even when the assertion fails, so it does not outlive the
                // test.
                for (BlockPos position : wall) player.level().removeBlock(position, false);
                cleanup(player, first, second);
            }
            helper.succeed();
        });
    }

    @GameTest(template = "ranged_empty", timeoutTicks = 100)
    public static void raisedShieldStopsASecondaryBeam(GameTestHelper helper) {
        Fighter player = fighter(helper);
        player.setPos(player.position().add(0, 81, 0));
        LivingEntity target = enemy(player, new Vec3(0, 0, 4));
        Fighter defender = new Fighter(helper.getLevel());
        defender.setNoGravity(true);
        // Places the defender beside the incoming ricochet, where a correctly angled shield can actually stop it.
        defender.setPos(player.position().add(1.5, 0, 4));
        // Yaw 90 faces negative x, back toward the first target, so the raised shield is angled
        // toward the incoming ricochet.
        defender.setYRot(90F);
        defender.setXRot(0F);
        defender.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(VibraniumShield.ITEM.get()));
        // Starting to use the shield raises it, which is what should block the secondary beam.
        defender.startUsingItem(InteractionHand.MAIN_HAND);
        // Adding the defender to the level makes it findable by the ricochet search.
        helper.getLevel().addNewPlayer(defender);
        pulse(helper, player, () -> {
            try {
                // Health still at 20 means the wearer took no damage, and a nonzero damage value
                // on the shield shows the beam struck it.
                helper.assertTrue(target.getHealth() < 1000F && defender.getHealth() == 20F
                        && defender.getMainHandItem().getDamageValue() > 0,
                        "A sideways ricochet clips the raised shield instead of damaging its wearer");
            } finally {
                cleanup(player, target, defender);
            }
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void opticTerrainCracksAndBreaksOnlySuitableBlocks(GameTestHelper helper) {
        Fighter player = fighter(helper);
        BlockPos block = player.blockPosition().offset(0, 1, 4);
        // A synthetic hit on the north face at the block's center, four blocks ahead and one up,
        // reused for every block placed below.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(block), Direction.NORTH, block, false);
        try {
            // Each pair is the placed block and the block a direct impact should leave behind.
            Block[][] stages = {{Blocks.GRASS_BLOCK, Blocks.DIRT}, {Blocks.STONE, Blocks.COBBLESTONE},
                    {Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE}, {Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS}};
            for (Block[] stage : stages) {
                player.level().setBlockAndUpdate(block, stage[0].defaultBlockState());
                helper.assertTrue(OpticTerrain.impact(player.serverLevel(), player, hit)
                        && player.level().getBlockState(block).is(stage[1]),
                        "Direct impacts transform grass and crack stone variants");
            }
            // Each of these must be removed outright, leaving air, and `impact` must return true.
            for (Block destructible : new Block[]{Blocks.OAK_LOG, Blocks.OAK_LEAVES, Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.GLASS}) {
                player.level().setBlockAndUpdate(block, destructible.defaultBlockState());
                helper.assertTrue(OpticTerrain.impact(player.serverLevel(), player, hit) && player.level().isEmptyBlock(block),
                        "The beam breaks wood, leaves, ice and glass");
            }
            // For these, `impact` must return false and leave the block unchanged.
            for (Block protected_ : new Block[]{Blocks.BEDROCK, Blocks.DIAMOND_ORE, Blocks.CHEST}) {
                player.level().setBlockAndUpdate(block, protected_.defaultBlockState());
                helper.assertTrue(!OpticTerrain.impact(player.serverLevel(), player, hit) && player.level().getBlockState(block).is(protected_),
                        "Indestructible blocks, ores and containers are outside terrain erosion");
            }
        } finally {
            player.level().removeBlock(block, false);
            // Discards item drops within two blocks left by the broken blocks.
            for (ItemEntity item : player.serverLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(block).inflate(2)))
                item.discard();
            cleanup(player);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "optic_terrain_clock", timeoutTicks = 100)
    public static void terrainRespectsClaimsAndActualBeamCollision(GameTestHelper helper) {
        Fighter player = fighter(helper);
        BlockPos block = player.blockPosition().offset(0, 1, 4);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(block), Direction.NORTH, block, false);
        // Cancels only breaks by this fighter at this position, so other tests sharing the event
        // bus are unaffected.
        Consumer<BlockEvent.BreakEvent> canceler = event -> {
            if (event.getPlayer() == player && event.getPos().equals(block)) event.setCanceled(true);
        };
        try {
            player.level().setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
            NeoForge.EVENT_BUS.addListener(canceler);
            helper.assertTrue(!OpticTerrain.impact(player.serverLevel(), player, hit)
                            && player.level().getBlockState(block).is(Blocks.STONE),
                    "A canceled Forge break event prevents even the initial crack");
            // Removed right after the first check so later steps can break blocks. It is also
            // unregistered in `finally` in case that assertion throws.
            NeoForge.EVENT_BUS.unregister(canceler);
            // Adventure mode is expected to block erosion even though no event is canceled.
            player.setGameMode(GameType.ADVENTURE);
            helper.assertTrue(!OpticTerrain.impact(player.serverLevel(), player, hit),
                    "Adventure build restrictions prevent erosion");
            // Switched back to survival so the real beam step below is allowed to edit terrain.
            player.setGameMode(GameType.SURVIVAL);
            // Exercises the real optic beam path rather than only the terrain helper.
            OpticBeamCombat.cast(player, Ability.OPTIC, 5, true, false);
            OpticBeamCombat.tick(MutationManager.now(player) + 5L);
            // A direct hit on stone leaves cobblestone, the same stage as in the table of the
            // previous test.
            helper.assertTrue(player.level().getBlockState(block).is(Blocks.COBBLESTONE),
                    "A real beam hit calls the terrain transformation path");
        } finally {
            NeoForge.EVENT_BUS.unregister(canceler);
            player.level().removeBlock(block, false);
            cleanup(player);
        }
        helper.succeed();
    }
}
