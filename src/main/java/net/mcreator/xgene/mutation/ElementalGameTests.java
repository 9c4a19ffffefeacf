/*
 * Server game tests for the elemental mutations, each run on the empty template without a
 * class-name prefix. Every test builds a floating fake-player caster that holds Pyrokinesis,
 * Cryokinesis and Electrokinesis at Omega class with level-five experience and a 600 energy pool.
 * It then triggers abilities through the same input path a key press uses, and checks health,
 * energy, cooldowns, blocks or attributes. Cleanup runs in a finally block, or inside the delayed
 * callback for tests that wait, so the runtime state and entities are removed even when an
 * assertion fails.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("xgene")
public final class ElementalGameTests {
    // Raises each new caster so tests do not overlap each other.
    private static int isolatedHeight;

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void stormEyeAlignmentIsBoundedAndPersistent(GameTestHelper helper) {
        Caster caster = caster(helper);
        try {
            // Cleaning this in-range style and saving it must round-trip unchanged through the
            // player's stored settings.
            WeatherEyeSettings.Style style = WeatherEyeSettings.clean(
                    new WeatherEyeSettings.Style(1.5f, 2.0f, 2.0f, 4.0f));
            WeatherEyeSettings.update(caster, style);
            helper.assertTrue(WeatherEyeSettings.of(caster).equals(style),
                    "Individual 2x2 high-eye settings persist on the player");
            // The assertion expects NaN to become a zero offset, a width of 999 to clamp to 4, a
            // height of -5 to rise to 0.25, and infinite spacing to become some finite value.
            WeatherEyeSettings.Style untrusted = WeatherEyeSettings.clean(
                    new WeatherEyeSettings.Style(Float.NaN, 999.0f, -5.0f, Float.POSITIVE_INFINITY));
            helper.assertTrue(untrusted.verticalOffset() == 0.0f && untrusted.width() == 4.0f
                            && untrusted.height() == 0.25f
                            && Float.isFinite(untrusted.spacing()),
                    "Untrusted cosmetic dimensions are finite and bounded");
            helper.succeed();
        } finally {
            cleanup(caster);
        }
    }

    /**
     * A fake player in survival mode with gravity off, so it stays at its test height. It always
     * reports itself as still connected.
     */
    private static final class Caster extends FakePlayer {
        Caster(ServerLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "Elements"));
            setGameMode(GameType.SURVIVAL);
            setNoGravity(true);
        }

        @Override public boolean hasDisconnected() { return false; }
    }

    private static Caster caster(GameTestHelper helper) {
        Caster caster = new Caster(helper.getLevel());
        // Uses the shared counter to offset each caster vertically, keeping separate casters and
        // their effects apart.
        caster.setPos(helper.absoluteVec(new Vec3(2.5, 220 + isolatedHeight++ * 8, 2.5)));
        // Zero yaw and pitch give a fixed, level facing, so targets and walls can be placed at
        // known x/z offsets.
        caster.setYRot(0.0f);
        caster.setXRot(0.0f);
        MutationData data = MutationData.of(caster);
        for (Mutation mutation : List.of(Mutation.PYROKINESIS, Mutation.CRYOKINESIS,
                Mutation.ELECTROKINESIS)) {
            data.grant(mutation);
            data.classification(mutation, MutationClassification.OMEGA);
            // Gives each gene the experience threshold for level five, and the Omega class lets
            // that level count.
            data.setXp(mutation, mutation.threshold(5));
        }
        // Writes the cap into the tag before filling energy to the same 600. Later tests measure
        // costs from this value, so a fifteen-energy toggle leaves 585.
        data.tag.putInt("energyMax", 600);
        data.energy(600);
        return caster;
    }

    /**
     * Spawns a husk with no AI or gravity, 1000 health and zero armor, so damage lands unreduced
     * on a fixed position and exact totals such as 994 can be asserted. The offset is added to the
     * caster's x and z.
     */
    private static LivingEntity target(Caster caster, double right, double forward) {
        Husk target = EntityType.HUSK.create(caster.serverLevel());
        target.setPos(caster.position().add(right, 0.0, forward));
        target.setNoAi(true);
        target.setNoGravity(true);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        target.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        target.setHealth(1000.0f);
        caster.serverLevel().addFreshEntity(target);
        return target;
    }

    /**
     * Selects the ability's gene, then simulates pressing key slot 0 while withBinding maps that
     * slot to this gene and ability.
     */
    private static void input(Caster caster, Ability ability) {
        MutationData.of(caster).selected(ElementalSettings.gene(ability));
        MutationLoadouts.withBinding(caster, new MutationLoadouts.Binding(
                ElementalSettings.gene(ability), ability), () -> MutationAbilities.input(caster, 0, true));
    }

    /**
     * Clears the mutation runtime for the caster before removing the entity itself.
     */
    private static void cleanup(Caster caster) {
        MutationRuntime.discard(caster);
        caster.discard();
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void elementalRegistryPreservesGenesCapsAndBindings(GameTestHelper helper) {
        Caster caster = caster(helper);
        try {
            MutationData data = MutationData.of(caster);
            for (Mutation mutation : List.of(Mutation.PYROKINESIS, Mutation.CRYOKINESIS,
                    Mutation.ELECTROKINESIS)) {
                // Threshold ten is reached, but Beta class must still report level five. Switching
                // the same experience to Omega must report ten or more.
                data.setXp(mutation, mutation.threshold(10));
                data.classification(mutation, MutationClassification.BETA);
                helper.assertTrue(data.level(mutation) == 5,
                        "Normal elemental mastery is capped at five");
                data.classification(mutation, MutationClassification.OMEGA);
                helper.assertTrue(data.level(mutation) >= 10,
                        "Individual Omega class permits earned higher mastery");
                // Fails if any castable elemental ability lacks a settings entry.
                for (Ability ability : mutation.castable()) {
                    helper.assertTrue(ElementalSettings.handles(ability),
                            "Every elemental active has settings and server handling");
                }
            }
            helper.assertTrue(Mutation.ELECTROKINESIS.passives().contains(Ability.STATIC_SENSE)
                    && !Mutation.ELECTROKINESIS.castable().contains(Ability.STATIC_SENSE),
                    "Static Sense belongs to Passives");
            // Bindings stored as gene:ABILITY text must still parse to the named ability.
            helper.assertTrue(MutationLoadouts.parse("pyrokinesis:FIREBOLT").ability()
                            == Ability.FIREBOLT
                            && MutationLoadouts.parse("cryokinesis:FLASH_FREEZE").ability()
                            == Ability.FLASH_FREEZE,
                    "Legacy serialized bindings remain valid");
            helper.succeed();
        } finally {
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void failedElementalTargetCostsNothingAndFormsCooldownOnExit(
            GameTestHelper helper) {
        Caster caster = caster(helper);
        try {
            MutationData data = MutationData.of(caster);
            // No target has been spawned, so Burning Touch must leave energy at 600 and its ready
            // time at zero.
            input(caster, Ability.BURNING_TOUCH);
            helper.assertTrue(data.energy() == 600
                            && data.readyAt(Ability.BURNING_TOUCH) == 0,
                    "No-target attacks do not spend resources");

            // The first press turns the form on and takes 15 energy (600 to 585). The second press
            // turns it off, and only then must the ready time move past the current time.
            input(caster, Ability.LIVING_CURRENT_TOGGLE);
            helper.assertTrue(data.energy() == 585
                            && MutationRuntime.of(caster).toggled.contains(
                            Mutation.ELECTROKINESIS),
                    "Form activation costs fifteen energy");
            input(caster, Ability.LIVING_CURRENT_TOGGLE);
            helper.assertTrue(!MutationRuntime.of(caster).toggled.contains(
                            Mutation.ELECTROKINESIS)
                            && data.readyAt(Ability.LIVING_CURRENT_TOGGLE)
                            > MutationManager.now(caster),
                    "Form cooldown begins on deactivation");
            helper.succeed();
        } finally {
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 50)
    public static void temporaryIceRestoresWaterButKeepsReplacement(GameTestHelper helper) {
        Caster caster = caster(helper);
        ServerLevel level = caster.serverLevel();
        // The water cell is five blocks east of the caster, and the replacement cell is the next
        // block east.
        BlockPos water = caster.blockPosition().offset(5, 0, 0);
        BlockPos replacement = water.east();
        level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(replacement, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Both placements use the same value 5 as their last argument, and the 20-tick delay below
        // expects both to have expired by the time the checks run.
        try {
            helper.assertTrue(ElementalIce.place(caster, List.of(water),
                            Blocks.ICE.defaultBlockState(), 5),
                    "Water can freeze into a solid traversable block");
            helper.assertTrue(ElementalIce.place(caster, List.of(replacement),
                            IceWallBlock.elementalState(3), 5),
                    "Temporary wall can occupy clear space");
        } catch (RuntimeException | Error failure) {
            level.removeBlock(water, false);
            level.removeBlock(replacement, false);
            cleanup(caster);
            throw failure;
        }
        // Puts stone over the temporary wall before it expires, to check that expiry leaves a
        // block it no longer owns untouched.
        level.setBlock(replacement, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        helper.runAfterDelay(20L, () -> {
            try {
                helper.assertTrue(level.getBlockState(water).is(Blocks.WATER),
                        "Expiry restores the saved water state");
                helper.assertTrue(level.getBlockState(replacement).is(Blocks.STONE),
                        "Expiry never overwrites a replacement block");
                helper.succeed();
            } finally {
                // Runs inside the delayed task, so the test blocks and the caster are removed only
                // after the expiry checks.
                level.removeBlock(water, false);
                level.removeBlock(replacement, false);
                cleanup(caster);
            }
        });
    }


    @GameTest(template = "empty", timeoutTicks = 40)
    public static void expandedIceWallCollidesAndIsDestructible(GameTestHelper helper) {
        Caster caster = caster(helper);
        ServerLevel level = caster.serverLevel();
        // The wall base sits three blocks south, the direction zero yaw faces. A five-wide stone
        // row one block lower gives the wall ground to stand on.
        BlockPos wallBottom = caster.blockPosition().south(3);
        for (int x = -2; x <= 2; x++) {
            level.setBlock(wallBottom.offset(x, -1, 0), Blocks.STONE.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        try {
            helper.assertTrue(ElementalIce.wall(caster),
                    "Five-by-three wall can rise on grounded clear terrain");
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y < 3; y++) {
                    BlockPos wallPosition = wallBottom.offset(x, y, 0);
                    // Every one of the five-by-three cells must be an ice wall block with a
                    // non-empty collision shape.
                    helper.assertTrue(level.getBlockState(wallPosition).getBlock()
                                    instanceof IceWallBlock
                                    && !level.getBlockState(wallPosition).getCollisionShape(
                                    level, wallPosition).isEmpty(),
                            "All fifteen cells physically block movement and projectiles");
                }
            }
            // Eight chips on the bottom centre cell must be enough to remove it.
            for (int hit = 0; hit < 8; hit++) IceWallBlock.chip(level, wallBottom);
            helper.assertTrue(level.isEmptyBlock(wallBottom),
                    "Configured crystal integrity can be destroyed");
            helper.succeed();
        } finally {
            // Cleanup starts at y = -1 so the stone floor is removed along with any wall cells
            // left standing.
            for (int x = -2; x <= 2; x++) {
                for (int y = -1; y < 3; y++) {
                    level.removeBlock(wallBottom.offset(x, y, 0), false);
                }
            }
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void chainLightningHasFourDistinctHits(GameTestHelper helper) {
        Caster caster = caster(helper);
        java.util.ArrayList<LivingEntity> targets = new java.util.ArrayList<>();
        // The first target is straight ahead at 4 blocks. The other three sit 2 blocks across at
        // 6, 8 and 10 blocks, giving a chain of four separate hops.
        for (int index = 0; index < 4; index++) {
            targets.add(target(caster, index == 0 ? 0.0 : 2.0, 4 + index * 2));
        }
        try {
            input(caster, Ability.CHAIN);
            helper.assertTrue(targets.stream().allMatch(target -> target.getHealth() < 1000f),
                    "Chain reaches four distinct enemies");
            // The primary hit must take exactly 6 health (1000 to 994), and the first jump exactly
            // 4 (996).
            helper.assertTrue(Math.abs(targets.get(0).getHealth() - 994.0f) < 0.01
                            && Math.abs(targets.get(1).getHealth() - 996.0f) < 0.01,
                    "Primary and secondary damages use six and four HP");
            helper.succeed();
        } finally {
            targets.forEach(Entity::discard);
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void waterConductsAndCoreProjectilesScaleModestly(GameTestHelper helper) {
        Caster caster = caster(helper);
        LivingEntity dry = target(caster, 0.0, 4.0);
        LivingEntity wet = target(caster, 3.0, 4.0);
        // Marks the wet target as chilled and wet for 60 ticks and puts it in a water block, while
        // the dry target gets none of these.
        wet.getPersistentData().putLong("xgeneChilled", wet.level().getGameTime() + 60);
        WeatherZones.markWet(wet, 60);
        ServerLevel level = caster.serverLevel();
        level.setBlock(wet.blockPosition(), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        try {
            ElementalPowers.hit(caster, dry, Ability.ELECTRIC, 1, 4.0);
            ElementalPowers.hit(caster, wet, Ability.ELECTRIC, 1, 4.0);
            // The same base hit of 4 must take the dry target to exactly 996 and the wet target to
            // 995 or lower.
            helper.assertTrue(dry.getHealth() == 996f
                            && wet.getHealth() <= 995.01,
                    "Wet targets conduct the configured extra electrical damage");
            // At level five, Firebolt must deal 6 and Ice Shard 5.
            helper.assertTrue(ElementalSettings.damage(Ability.FIREBOLT, 5) == 6.0
                            && ElementalSettings.damage(Ability.ICE_SHARD, 5) == 5.0,
                    "Starter projectiles scale by half HP, not a blanket doubling");
            helper.succeed();
        } finally {
            level.removeBlock(wet.blockPosition(), false);
            dry.discard();
            wet.discard();
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void channelReleaseAndCleanupRemoveFrozenModifiers(GameTestHelper helper) {
        Caster caster = caster(helper);
        try {
            input(caster, Ability.FLAMETHROWER);
            helper.assertTrue(MutationRuntime.of(caster).held == Ability.FLAMETHROWER,
                    "Flamethrower uses the existing held-key state");
            // Sends a release on slot 0, which must clear the held channel.
            MutationAbilities.input(caster, 0, false);
            helper.assertTrue(MutationRuntime.of(caster).held == null,
                    "Key release stops the channel");

            input(caster, Ability.FROZEN_FORM_TOGGLE);
            // Fires one post-tick event by hand so the Frozen Form modifier is applied without
            // waiting for the server tick.
            ElementalPowers.playerTick(new PlayerTickEvent.Post(caster));
            helper.assertTrue(caster.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)
                            > 0.3, "Frozen Form grants temporary knockback resistance");
            // Clearing elemental state must remove the knockback-resistance modifier, bringing the
            // value back near zero.
            ElementalPowers.clear(caster);
            helper.assertTrue(caster.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)
                            < 0.01, "Cleanup removes its attribute modifier");
            helper.succeed();
        } finally {
            cleanup(caster);
        }
    }

    @GameTest(template = "empty", timeoutTicks = 60)
    public static void travellingBoltHasCollisionDamageAndNoTerrainDestruction(
            GameTestHelper helper) {
        Caster caster = caster(helper);
        LivingEntity target = target(caster, 0.0, 5.0);
        // Places a log beside the bolt's path, three blocks across and one up near the target's
        // distance, to check that the projectile leaves terrain intact.
        BlockPos blocker = caster.blockPosition().offset(3, 1, 5);
        caster.serverLevel().setBlock(blocker, Blocks.OAK_LOG.defaultBlockState(),
                Block.UPDATE_CLIENTS);
        input(caster, Ability.FIREBOLT);
        // Waits 15 ticks so the travelling bolt can reach the target before health and the log are
        // checked, with cleanup inside the callback.
        helper.runAfterDelay(15L, () -> {
            try {
                helper.assertTrue(target.getHealth() < 1000f,
                        "Ember Bolt travels and damages a real target");
                helper.assertTrue(caster.serverLevel().getBlockState(blocker).is(Blocks.OAK_LOG),
                        "Elemental projectiles do not destroy terrain");
                helper.succeed();
            } finally {
                caster.serverLevel().removeBlock(blocker, false);
                target.discard();
                cleanup(caster);
            }
        });
    }

}
