/*
 * Game tests that check the mutation, energy, classification, character-progression and
 * save-migration rules in-world, using fake players on empty templates. Each test writes state
 * directly into MutationData, MutationRuntime, CharacterData and the separate absorbed-energy
 * reservoir behind EnergyPowers.stored. It then drives the same entry points that gameplay uses:
 * bound key input through MutationAbilities.input, per-tick updates through EnergyPowers.tick,
 * damage events, commands and NBT save/load. Finally it asserts on exact energy totals, health,
 * flags and saved tags. Shared helpers build a level-five energy user, clear a flight lane ahead
 * of it, and bind-and-press an ability. Energy tests run their cleanup in finally blocks so held
 * channels and active powers are reset even when an assertion throws.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class CharacterGameTests {
    /**
     * Checks that regeneration scales with Alpha mastery level 50 while still spending no mutation
     * energy, and that it respects the health ceiling and does not act on a dead player.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void earnedRegenerationGrowthStillRespectsHealth(GameTestHelper helper) {
        TestPlayer player = new TestPlayer(helper.getLevel(), "RegenPotential");
        MutationData data = MutationData.of(player);
        data.grant(Mutation.REGENERATION);
        data.classification(Mutation.REGENERATION, MutationClassification.ALPHA);
        // threshold(n) is the XP that reaches level n, so this puts Regeneration at level 50,
        // which Alpha allows (its maxLevel is 50, as the classification test confirms).
        data.setXp(Mutation.REGENERATION, Mutation.REGENERATION.threshold(50));
        player.setHealth(5.0F);
        data.energy(45);
        MutationRuntime runtime = MutationRuntime.of(player);
        // All timing below uses MutationManager.now, so healAt and later tick arguments share one
        // clock.
        long now = MutationManager.now(player);
        runtime.healingGene = Mutation.REGENERATION;
        // Setting healingGene and healAt by hand makes a heal due on this very tick, without
        // waiting for the usual scheduling.
        runtime.healAt = now;
        Regeneration.tick(player, data, runtime, now);
        // Worked numbers: health starts at 5.0 and one level-50 heal adds 2.8, giving 7.8. Energy
        // must still read exactly 45, so the heal neither costs nor refunds energy.
        helper.assertTrue(Math.abs(player.getHealth() - 7.8) < 0.001 && data.energy() == 45,
                "Earned mastery beyond five improves actual regeneration without spending or refilling energy");

        // Starting 0.1 below maximum means any heal larger than 0.1 would overshoot, so an exact
        // equality with getMaxHealth proves the result is clamped.
        player.setHealth(player.getMaxHealth() - 0.1F);
        // The timer is re-armed to now so this second tick is due no matter what the first tick
        // scheduled.
        runtime.healAt = now;
        Regeneration.tick(player, data, runtime, now);
        helper.assertTrue(player.getHealth() == player.getMaxHealth(),
                "High mastery cannot heal above maximum health");

        player.setHealth(0.0F);
        // The tick is 60 ticks later, so a heal would be due if dead players were eligible. Health
        // must stay at 0.
        Regeneration.tick(player, data, runtime, now + 60L);
        helper.assertTrue(player.getHealth() == 0.0F,
                "High-potential regeneration cannot revive a dead mutant");
        helper.succeed();
    }

    /**
     * Exercises per-mutation classification: level caps by class, independent XP per mutation,
     * clamping without losing XP, and class survival through snapshot, death clone, legacy
     * migration and reinitialisation.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void classificationPersistenceAndEarnedMastery(GameTestHelper helper) {
        TestPlayer player = new TestPlayer(helper.getLevel(), "ClassTest");
        MutationData data = MutationData.of(player);
        data.grant(Mutation.SUPER_SPEED);
        data.grant(Mutation.ENERGY_MANIPULATION);
        data.classification(Mutation.SUPER_SPEED, MutationClassification.ALPHA);
        data.classification(Mutation.ENERGY_MANIPULATION, MutationClassification.OMEGA);
        data.selected(Mutation.ENERGY_MANIPULATION);
        data.energy(45);
        // A freshly granted Omega mutation reports level 1 with a maxLevel of 100. The class sets
        // the ceiling, not the starting level.
        helper.assertTrue(data.level(Mutation.ENERGY_MANIPULATION) == 1
                && data.maxLevel(Mutation.ENERGY_MANIPULATION) == 100,
                "A new Omega mutation starts at mastery one with growth room, not unlocked abilities");
        // At level 1 the explosion input must be refused (input returns false) and the 45 energy
        // left untouched.
        helper.assertTrue(!EnergyPowers.input(player, Ability.ENERGY_EXPLOSION, 0) && data.energy() == 45,
                "Omega does not bypass unlocks or grant free casts");
        data.setXp(Mutation.SUPER_SPEED, Mutation.SUPER_SPEED.threshold(50));
        // Super Speed reaches 50 under Alpha while Energy Manipulation sits at 5 under Omega, so
        // XP on one mutation does not affect the other.
        data.setXp(Mutation.ENERGY_MANIPULATION, Mutation.ENERGY_MANIPULATION.threshold(5));
        helper.assertTrue(data.level(Mutation.SUPER_SPEED) == 50
                && data.level(Mutation.ENERGY_MANIPULATION) == 5,
                "Each owned mutation trains independently under its own class limit");

        MutationData novice = MutationData.of(new TestPlayer(helper.getLevel(), "NoviceOmega"));
        novice.grant(Mutation.SUPER_SPEED);
        novice.classification(Mutation.SUPER_SPEED, MutationClassification.OMEGA);
        novice.setXp(Mutation.SUPER_SPEED, Mutation.SUPER_SPEED.threshold(5));
        // Same power, different classes: Alpha at level 50 must give a higher speedMultiplier than
        // Omega at level 5. The multiplier therefore follows the effective level more than the
        // class.
        helper.assertTrue(data.speedMultiplier(Mutation.SUPER_SPEED) > novice.speedMultiplier(Mutation.SUPER_SPEED),
                "Experienced Alpha is stronger than novice Omega for the same power");

        // The raw XP is saved so the next checks can prove a class change leaves it untouched.
        int xp = data.xp(Mutation.SUPER_SPEED);
        // Epsilon caps Super Speed at level 5, so level() reads 5 while xp() still holds the
        // level-50 amount.
        data.classification(Mutation.SUPER_SPEED, MutationClassification.EPSILON);
        helper.assertTrue(data.level(Mutation.SUPER_SPEED) == 5
                && data.xp(Mutation.SUPER_SPEED) == xp,
                "Lower potential clamps the effective level while preserving earned XP");
        // Switching back to Alpha brings the effective level back to 50 from the same stored XP.
        // Energy stays 45, so a class change does not refill resources.
        data.classification(Mutation.SUPER_SPEED, MutationClassification.ALPHA);
        helper.assertTrue(data.level(Mutation.SUPER_SPEED) == 50 && data.energy() == 45,
                "Restoring potential restores earned mastery without refilling resources");

        // The snapshot round-trip must carry both classes and the computed maxLevel, not just the
        // XP.
        MutationData restored = MutationData.fromSnapshot(data.snapshot());
        helper.assertTrue(restored.classification(Mutation.SUPER_SPEED) == MutationClassification.ALPHA
                && restored.classification(Mutation.ENERGY_MANIPULATION) == MutationClassification.OMEGA
                && restored.maxLevel(Mutation.SUPER_SPEED) == 50,
                "Owner snapshot preserves both classes and authoritative mastery limits");

        TestPlayer clone = new TestPlayer(helper.getLevel(), "ClassClone");
        // The third argument marks the clone as a death respawn. MutationEvents.clonePlayer is
        // called directly to copy data from the old player to the new one.
        MutationEvents.clonePlayer(new PlayerEvent.Clone(clone, player, true));
        MutationData cloned = MutationData.of(clone);
        helper.assertTrue(cloned.classification(Mutation.SUPER_SPEED) == MutationClassification.ALPHA
                && cloned.xp(Mutation.SUPER_SPEED) == xp, "Death cloning preserves mutation class and XP");

        // Copying the tag and deleting "classifications" reproduces data saved before classes
        // existed. Migration must then assign Beta and keep the XP.
        MutationData migrated = new MutationData(data.tag.copy());
        migrated.tag.remove("classifications");
        migrated.migrateClassifications();
        helper.assertTrue(migrated.classification(Mutation.SUPER_SPEED) == MutationClassification.BETA
                && migrated.xp(Mutation.SUPER_SPEED) == xp,
                "Old mutations migrate to the baseline without erasing XP");
        // A class is set explicitly before migrating again, to show that migration only fills in
        // missing entries and leaves existing ones alone.
        migrated.classification(Mutation.SUPER_SPEED, MutationClassification.DELTA);
        migrated.migrateClassifications();
        helper.assertTrue(migrated.classification(Mutation.SUPER_SPEED) == MutationClassification.DELTA,
                "Repeated migration never rerolls a saved class");

        // Marking the player as already initialised makes MutationManager.initialize treat it as
        // an existing player. The Omega class rolled earlier must survive.
        data.tag.putBoolean("xgeneInitialized", true);
        MutationManager.initialize(player);
        helper.assertTrue(data.classification(Mutation.ENERGY_MANIPULATION) == MutationClassification.OMEGA,
                "Reinitializing an existing player preserves rolled classes");
        helper.succeed();
    }

    /**
     * Drives the "xgene classification" and "xgene level" commands through the server's real
     * dispatcher to check permission gating and how the class cap interacts with level commands.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void classificationCommandPermissionsAndCaps(GameTestHelper helper) throws Exception {
        TestPlayer player = new TestPlayer(helper.getLevel(), "ClassCommands");
        MutationData data = MutationData.of(player);
        data.grant(Mutation.SUPER_SPEED);
        data.classification(Mutation.SUPER_SPEED, MutationClassification.ALPHA);
        data.setXp(Mutation.SUPER_SPEED, Mutation.SUPER_SPEED.threshold(50));
        CommandDispatcher dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        // Permission level 2 is the operator level the class-changing command requires. The same
        // stack is later lowered to 0 to act as an ordinary player.
        CommandSourceStack stack = player.createCommandSourceStack().withPermission(2);
        // Brigadier's execute returns the command's result, and 1 is the success value here.
        // Mastery stays 50 because Omega's cap of 100 is above it.
        helper.assertTrue(dispatcher.execute("xgene classification set @s super_speed omega", stack) == 1
                && data.classification(Mutation.SUPER_SPEED) == MutationClassification.OMEGA
                && data.level(Mutation.SUPER_SPEED) == 50,
                "Admin class change preserves earned mastery and merges into existing xgene commands");
        boolean rejected = false;
        try {
            // At permission 0 the set subcommand's requirement fails, so brigadier cannot parse
            // the command and throws CommandSyntaxException instead of running it. The flag
            // records that this throw happened.
            dispatcher.execute("xgene classification set @s super_speed epsilon", stack.withPermission(0));
        } catch (CommandSyntaxException expected) {
            rejected = true;
        }
        // Both conditions are needed: the command was rejected and the class is still Omega, so
        // nothing was partly applied.
        helper.assertTrue(rejected && data.classification(Mutation.SUPER_SPEED) == MutationClassification.OMEGA,
                "Ordinary players cannot change class");
        // The read-only get subcommand has no argument target and must succeed at permission 0.
        helper.assertTrue(dispatcher.execute("xgene classification get", stack.withPermission(0)) == 1,
                "A player can inspect their own classification without admin permission");

        dispatcher.execute("xgene classification set @s super_speed epsilon", stack);
        // Asking for level 100 under Epsilon is clamped to 5. The XP written is exactly
        // threshold(5), so the command stores the capped XP rather than the requested amount.
        dispatcher.execute("xgene level @s super_speed 100", stack);
        helper.assertTrue(data.level(Mutation.SUPER_SPEED) == 5
                        && data.xp(Mutation.SUPER_SPEED) == Mutation.SUPER_SPEED.threshold(5),
                "Existing mastery commands respect the per-mutation potential ceiling");
        dispatcher.execute("xgene classification set @s super_speed omega", stack);
        // Under Omega the same request reaches 100, confirming that the previous result came from
        // the class cap.
        dispatcher.execute("xgene level @s super_speed 100", stack);
        helper.assertTrue(data.level(Mutation.SUPER_SPEED) == 100,
                "Existing level command can train to the Omega ceiling");
        // sync copies mutation state into the XgeneModVariables attachment. The class is written
        // as a lowercase name, "omega".
        MutationWorkspaceVariables.sync(player, data);
        helper.assertTrue(XgeneModVariables.get(player).xgeneSelectedClassification.equals("omega"),
                "MCreator's selected-class variable stays synchronized");
        helper.succeed();
    }

    /**
     * Builds a save in the older Forge player-data layout, loads it into a new player, and checks
     * that mutation, character, variable and cape data all come through and are written back in
     * the NeoForge layout.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void forgePlayerDataSurvivesNeoForgeSave(GameTestHelper helper) {
        TestPlayer player = new TestPlayer(helper.getLevel(), "ForgeSave");
        MutationData data = MutationData.of(player);
        data.grant(Mutation.CLAWS);
        data.setXp(Mutation.CLAWS, Mutation.CLAWS.threshold(4));
        data.energy(37);
        // Character level 12 is stored straight into the raw tag under "level" so the reload can
        // be checked through level().
        CharacterData.of(player).tag.putInt("level", 12);
        CompoundTag persisted = Capes.persisted(player);
        CompoundTag capeStack = new CompoundTag();
        capeStack.putString("id", "xgene:storm_white_cape");
        // "id" plus a byte "Count" is the older ItemStack NBT shape. Current stacks use a
        // lowercase "count", so this exercises the legacy read path for the cape slot.
        capeStack.putByte("Count", (byte) 1);
        persisted.put("xgene:cape_slot", capeStack);

        // Rewrite the save into the legacy Forge layout before loading it back.
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        // NeoForge writes persistent mod data under "NeoForgeData". Moving it to "ForgeData" and
        // deleting the original makes the loader find it only in the legacy location.
        saved.put("ForgeData", saved.getCompound("NeoForgeData"));
        saved.remove("NeoForgeData");
        CompoundTag variables = new CompoundTag();
        variables.putBoolean("xgene", true);
        variables.putBoolean("started", true);
        CompoundTag caps = new CompoundTag();
        caps.put("xgene:player_variables", variables);
        // Legacy capability data sits under "ForgeCaps", keyed by capability id. Only "started" is
        // checked later, as proof it became attachment data.
        saved.put("ForgeCaps", caps);

        TestPlayer loaded = new TestPlayer(helper.getLevel(), "NeoForgeSave");
        loaded.load(saved);
        MutationData loadedData = MutationData.of(loaded);
        helper.assertTrue(loadedData.level(Mutation.CLAWS) == 4
                && loadedData.energy() == 37, "Forge mutation mastery and energy survive NeoForge loading");
        helper.assertTrue(CharacterData.of(loaded).level() == 12,
                "Forge character levels survive NeoForge loading");
        helper.assertTrue(XgeneModVariables.get(loaded).started,
                "Forge player capability values become NeoForge attachment values");
        // Slot 0 of the cape inventory must decode as the storm white style from the old-format
        // stack written above.
        helper.assertTrue(Capes.style(Capes.inventory(loaded).getItem(0)) == CapeStyle.STORM_WHITE,
                "The old cape ItemStack format is read");
        TestPlayer reloaded = new TestPlayer(helper.getLevel(), "ReloadedSave");
        // Saving the loaded player and loading again proves the migrated values are re-saved in
        // the current layout, not only read once from the legacy keys.
        reloaded.load(loaded.saveWithoutId(new CompoundTag()));
        helper.assertTrue(MutationData.of(reloaded).level(Mutation.CLAWS) == 4
                && XgeneModVariables.get(reloaded).started,
                "Migrated data persists in the new save format");
        helper.succeed();
    }

    /**
     * Fake player used by most tests. Each instance gets a random UUID, so players created in one
     * test never share identity or attached data.
     */
    private static final class TestPlayer extends FakePlayer {
        TestPlayer(ServerLevel level, String name) {
            super(level, new GameProfile(UUID.randomUUID(), name));
        }

        @Override
        public boolean canHarmPlayer(Player player) {
            // Player-versus-player damage is allowed unless the two are allied, which lets energy
            // attacks such as Drain affect another test player.
            return !isAlliedTo(player);
        }

        @Override
        public boolean hasDisconnected() {
            // Always reports a connected player.
            return false;
        }
    }

    /**
     * Builds the standard energy user for the ability tests: Energy Manipulation and Energy
     * Absorption both at level 5, Manipulation selected, 100 normal energy and 400 absorbed
     * energy. The position is relative to the test structure.
     */
    private static ServerPlayer energyPlayer(GameTestHelper helper) {
        TestPlayer player = new TestPlayer(helper.getLevel(), "EnergyTest");
        player.setPos(helper.absoluteVec(new Vec3(0.5, 163.0, 0.5)));
        // Yaw 0 and pitch 0 face the player level along +Z. clearLane and every target placement
        // assume this heading.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        MutationData data = MutationData.of(player);
        for (Mutation mutation : new Mutation[]{Mutation.ENERGY_MANIPULATION, Mutation.ENERGY_ABSORPTION}) {
            data.grant(mutation);
            data.setXp(mutation, mutation.threshold(5));
        }
        data.selected(Mutation.ENERGY_MANIPULATION);
        data.energy(100);
        EnergyPowers.stored(player, 400.0);
        // lastAbsorb is set to the current tick, on the same clock as the rest of the timing.
        data.tag.putLong("lastAbsorb", MutationManager.now(player));
        return player;
    }

    /**
     * Replaces a box in front of the player with air so aiming, projectiles and movement are never
     * blocked by terrain. The box is 5 wide (dx -2..2), 4 high from the feet (dy 0..3), and runs
     * from 2 behind to 27 ahead along +Z. A target at 19.7 is therefore well inside it.
     */
    private static void clearLane(GameTestHelper helper, ServerPlayer player) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 27; dz++) {
                for (int dy = 0; dy <= 3; dy++) {
                    helper.getLevel().setBlock(player.blockPosition().offset(dx, dy, dz),
                            Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Reproduces a real key press: select the mutation, bind the ability to the slot, then send a
     * pressed input for that slot. Pressing the same bound slot again is how the tests toggle
     * sustained powers off. Passing false releases a held channel.
     */
    private static void press(ServerPlayer player, Mutation mutation, Ability ability, int slot) {
        MutationData data = MutationData.of(player);
        data.selected(mutation);
        data.bind(mutation, slot, ability);
        MutationAbilities.input(player, slot, true);
    }

    /**
     * Walks every level-5 energy form through the binding route: toggled powers (Blade, Barrier,
     * Flight, Empowerment, Overload), the separate discharge slot, and the abilities that spend
     * both pools.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void maxRankEnergyFormsAndLateBindings(GameTestHelper helper) {
        ServerPlayer player = energyPlayer(helper);
        MutationData data = MutationData.of(player);
        try {
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BLADE, 0);
            // Blade costs 15 to activate: 100 - 15 = 85.
            helper.assertTrue(EnergyPowers.active(player, "blade") && data.energy() == 85,
                    "Bound Blade activates at max rank and spends its activation cost");
            CompoundTag bladeTag = data.snapshot();
            // data.snapshot holds only mutation data. EnergyPowers.snapshot adds the live power
            // flags, which is what lets sustained() see the active Blade.
            EnergyPowers.snapshot(player, bladeTag);
            helper.assertTrue(MutationData.fromSnapshot(bladeTag).sustained(Ability.ENERGY_BLADE),
                    "Menu/HUD snapshot reports Blade active immediately");
            // The zombie is never added to the world. It only serves as the damage target and
            // attacker inside hand-built events.
            Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
            LivingIncomingDamageEvent bladeEvent = new LivingIncomingDamageEvent(zombie,
                    new DamageContainer(player.damageSources().playerAttack(player), 2.0F));
            // The blade handler is called directly on a 2.0 player-attack event and must raise the
            // amount above 2.0.
            EnergyPowers.blade(bladeEvent);
            helper.assertTrue(bladeEvent.getAmount() > 2.0F,
                    "Active Blade actually increases melee damage");
            data.energy(0);
            // A second press of slot 0 with no energy must still turn Blade off, so deactivation
            // is never blocked by cost.
            MutationAbilities.input(player, 0, true);
            helper.assertTrue(!EnergyPowers.active(player, "blade"),
                    "Blade can be switched off with zero energy");
            data.energy(100);

            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BARRIER, 0);
            LivingIncomingDamageEvent barrierEvent = new LivingIncomingDamageEvent(player,
                    new DamageContainer(player.damageSources().mobAttack(zombie), 10.0F));
            EnergyPowers.shield(barrierEvent);
            // Worked numbers: 10.0 incoming minus 70 percent leaves 3.0, checked to within 0.001.
            helper.assertTrue(Math.abs(barrierEvent.getAmount() - 3.0F) < 0.001,
                    "Max-rank Barrier reduces damage by 70 percent");
            MutationAbilities.input(player, 0, true);

            // The abilities are recorded before Flight so the check after deactivation can compare
            // against the exact prior values, whatever they were.
            boolean mayfly = player.getAbilities().mayfly;
            boolean flying = player.getAbilities().flying;
            float flyingSpeed = player.getAbilities().getFlyingSpeed();
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_FLIGHT, 0);
            helper.assertTrue(player.getAbilities().mayfly && player.getAbilities().flying,
                    "Bound Flight grants actual flying permissions");
            MutationAbilities.input(player, 0, true);
            helper.assertTrue(player.getAbilities().mayfly == mayfly
                            && player.getAbilities().flying == flying
                            && player.getAbilities().getFlyingSpeed() == flyingSpeed,
                    "Flight deactivation restores prior permissions and speed");

            press(player, Mutation.ENERGY_ABSORPTION, Ability.ENERGY_EMPOWERMENT, 0);
            helper.assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST)
                            && EnergyPowers.stored(player) == 385.0,
                    "Empowerment applies its buff immediately and spends absorbed energy");
            MutationAbilities.input(player, 0, true);
            helper.assertTrue(!player.hasEffect(MobEffects.DAMAGE_BOOST),
                    "Empowerment removes its own buff immediately on deactivation");

            // Slot 1 is used here to prove toggles work on a non-primary key. Pressing slot 1
            // again must turn Overload off.
            press(player, Mutation.ENERGY_ABSORPTION, Ability.ENERGY_OVERLOAD, 1);
            helper.assertTrue(EnergyPowers.active(player, "overload"),
                    "Overload can be bound to the secondary key");
            MutationAbilities.input(player, 1, true);
            helper.assertTrue(!EnergyPowers.active(player, "overload"),
                    "Secondary-bound Overload switches off instead of being trapped in Discharge");

            // Clearing the cooldown lets Overload be activated again right after it was just
            // turned off.
            data.cooldown(Ability.ENERGY_OVERLOAD, 0L);
            press(player, Mutation.ENERGY_ABSORPTION, Ability.ENERGY_OVERLOAD, 0);
            double stored = EnergyPowers.stored(player);
            press(player, Mutation.ENERGY_ABSORPTION, Ability.OVERLOAD_DISCHARGE, 7);
            // Slot 7 is the eighth binding slot. Discharge must take 40 from the reservoir on its
            // own and set its own cooldown into the future.
            helper.assertTrue(EnergyPowers.stored(player) == stored - 40.0
                            && data.readyAt(Ability.OVERLOAD_DISCHARGE) > MutationManager.now(player),
                    "A dedicated eighth-slot discharge pays its own cost");
            // Presses slot 0 to turn off the Overload activated above.
            MutationAbilities.input(player, 0, true);

            data.selected(Mutation.ENERGY_MANIPULATION);
            data.energy(50);
            EnergyPowers.stored(player, 0.0);
            // With the reservoir at 0 the cast is refused and the 50 normal energy is not touched
            // either, so neither pool is charged for a failed cast.
            helper.assertTrue(!EnergyPowers.input(player, Ability.AMPLIFIED_ENERGY_BLAST, 0)
                            && data.energy() == 50,
                    "Mastered Amplified Blast fails without absorbed energy and does not spend normal energy");
            EnergyPowers.stored(player, 100.0);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.AMPLIFIED_ENERGY_BLAST, 0);
            // Amplified Blast charges both pools: normal energy 50 - 25 = 25, and absorbed energy
            // 100 - 30 = 70.
            helper.assertTrue(data.energy() == 25 && EnergyPowers.stored(player) == 70.0,
                    "The last Manipulation ability works through the real binding route and spends both pools");

            data.energy(50);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_RECYCLING, 0);
            // Recycling turns 20 absorbed into 10 normal energy: the reservoir goes 70 - 20 = 50
            // and energy goes 50 + 10 = 60.
            helper.assertTrue(data.energy() == 60 && EnergyPowers.stored(player) == 50.0,
                    "Late-page Recycling consumes absorbed energy and replenishes normal energy");

            data.energy(100);
            EnergyPowers.stored(player, 400.0);
            press(player, Mutation.ENERGY_ABSORPTION, Ability.ABSORB_ENERGY, 0);
            CompoundTag absorbTag = data.snapshot();
            EnergyPowers.snapshot(player, absorbTag);
            helper.assertTrue(MutationData.fromSnapshot(absorbTag).holding(Ability.ABSORB_ENERGY),
                    "Owner snapshot reports held absorption");
            // Sending false on slot 0 is the key release that ends a held channel.
            MutationAbilities.input(player, 0, false);
            CompoundTag releaseTag = data.snapshot();
            EnergyPowers.snapshot(player, releaseTag);
            helper.assertTrue(!MutationData.fromSnapshot(releaseTag).holding(Ability.ABSORB_ENERGY),
                    "Release immediately clears the channel in the owner snapshot");
        } finally {
            // Both pieces of runtime state are reset in finally, so a failing assertion still ends
            // with no held channel and no active powers.
            MutationRuntime.of(player).stopHolding();
            EnergyPowers.clear(player);
        }
        helper.succeed();
    }

    /**
     * Checks that Ability.ENERGY_PLATFORM, called Energy Ram in the assertions, charges once,
     * moves the player on the next post-tick, and places no EnergyPlatform blocks under them.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void energyRamMovesWithoutLeavingPlatforms(GameTestHelper helper) {
        ServerPlayer player = energyPlayer(helper);
        // Raising the player 15 blocks and clearing the lane leaves open air ahead, so any lack of
        // movement cannot be blamed on collision.
        player.setPos(player.position().add(0.0, 15.0, 0.0));
        clearLane(helper, player);
        Vec3 start = player.position();
        try {
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_PLATFORM, 0);
            // Activation costs 20: 100 - 20 = 80.
            helper.assertTrue(MutationData.of(player).energy() == 80, "Energy Ram pays once");
            // A single post-tick event is fired by hand. The player must end up more than 0.7
            // blocks from the starting point.
            EnergyMobility.tick(new PlayerTickEvent.Post(player));
            helper.assertTrue(player.position().distanceTo(start) > 0.7,
                    "Energy Ram actually moves the caster through clear space");
            BlockPos blockPos = player.blockPosition();
            // Only the 3x3 ring at the player's new feet level is checked for
            // EnergyPlatform.BLOCK.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    helper.assertTrue(!player.level().getBlockState(blockPos.offset(dx, 0, dz))
                                    .is(EnergyPlatform.BLOCK.get()),
                            "Energy Ram never lays stationary platform blocks");
        } finally {
            EnergyPowers.clear(player);
        }
        helper.succeed();
    }

    /**
     * Covers the held and charged energy channels against a live target: Beam upkeep and release,
     * Burst, Explosion charge timing, and Blade upkeep failing at zero energy.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void energyChannelsAndDamage(GameTestHelper helper) {
        ServerPlayer player = energyPlayer(helper);
        player.setPos(player.position().add(0.0, 15.0, 0.0));
        clearLane(helper, player);
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        long now = MutationManager.now(player);
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        // With no AI the zombie stays 4 blocks straight ahead on +Z, inside the cleared lane and
        // on the player's line of sight.
        zombie.setNoAi(true);
        zombie.setPos(player.position().add(0.0, 0.0, 4.0));
        helper.getLevel().addFreshEntity(zombie);
        try {
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BEAM, 0);
            helper.assertTrue(runtime.held == Ability.ENERGY_BEAM,
                    "Beam starts through a bound input");
            // Pushing heldUntil 200 ticks ahead keeps the beam held through the manual ticks
            // below, so only the explicit release can end it.
            runtime.heldUntil = now + 200L;
            EnergyPowers.tick(player, now);
            // Clearing invulnerableTime lets the tick at now+10 land a hit even if the first tick
            // already damaged the zombie.
            zombie.invulnerableTime = 0;
            EnergyPowers.tick(player, now + 10L);
            // Worked numbers: across the ticks at now and now+10, energy falls from 100 to 94,
            // which matches the six-per-second rate in the assertion.
            helper.assertTrue(zombie.getHealth() < 20.0F && data.energy() == 94,
                    "Held Beam actually damages a target and pays six normal energy per second");
            MutationAbilities.input(player, 0, false);
            int energy = data.energy();
            // After the release, a later tick must find no held channel and must leave the energy
            // total exactly as it was.
            EnergyPowers.tick(player, now + 20L);
            helper.assertTrue(runtime.held == null && data.energy() == energy,
                    "Released Beam does not keep firing or charging its owner");

            zombie.invulnerableTime = 0;
            zombie.setHealth(20.0F);
            data.energy(100);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BURST, 0);
            // Burst costs 25: 100 - 25 = 75. The long message only dumps distance, sight line and
            // a block clip between eye positions, to show why the hit failed if it does.
            helper.assertTrue(zombie.getHealth() < 20.0F && data.energy() == 75,
                    "Bound Burst damages a nearby visible entity; hp=" + zombie.getHealth()
                            + ", energy=" + data.energy()
                            + ", distance=" + player.distanceTo(zombie)
                            + ", visible=" + player.hasLineOfSight(zombie)
                            + ", from=" + player.getEyePosition()
                            + ", to=" + zombie.getEyePosition()
                            + ", wall=" + helper.getLevel().clip(new ClipContext(
                                    player.getEyePosition(), zombie.getEyePosition(),
                                    ClipContext.Block.COLLIDER,
                                    ClipContext.Fluid.NONE, player)));

            zombie.invulnerableTime = 0;
            zombie.setHealth(20.0F);
            data.energy(100);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_EXPLOSION, 0);
            // Explosion costs 50 when pressed and then holds the channel while charging.
            helper.assertTrue(data.energy() == 50 && runtime.held == Ability.ENERGY_EXPLOSION,
                    "Explosion pays its activation cost once and begins charging");
            // Sending the same input again while it charges must return true without charging
            // another 50, even though the ability is on cooldown.
            helper.assertTrue(EnergyPowers.input(player, Ability.ENERGY_EXPLOSION, 0)
                            && data.energy() == 50,
                    "Repeated hold input refreshes a charging explosion despite its cooldown");
            runtime.heldUntil = now + 200L;
            // The charge takes 40 ticks, which is two seconds at 20 ticks per second. At now+39
            // the zombie is still at full health and the channel is still held.
            EnergyPowers.tick(player, now + 39L);
            helper.assertTrue(zombie.getHealth() == 20.0F && runtime.held == Ability.ENERGY_EXPLOSION,
                    "Explosion does not detonate before its two-second charge");
            // At now+40 it detonates, damages the zombie and clears held. Energy stays 50, so
            // detonation is not charged a second time.
            EnergyPowers.tick(player, now + 40L);
            helper.assertTrue(zombie.getHealth() < 20.0F && runtime.held == null
                            && data.energy() == 50,
                    "Explosion detonates at two seconds, damages entities, and clears its channel without charging twice");

            zombie.invulnerableTime = 0;
            zombie.setHealth(20.0F);
            data.energy(100);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BLADE, 0);
            // Energy is zeroed right after Blade is activated, so the upkeep check on the tick at
            // now+60 cannot be paid and Blade must shut off.
            data.energy(0);
            EnergyPowers.tick(player, now + 60L);
            helper.assertTrue(!EnergyPowers.active(player, "blade"),
                    "Blade shuts down when its upkeep cannot be paid");
        } finally {
            runtime.stopHolding();
            EnergyPowers.clear(player);
            zombie.discard();
        }
        helper.succeed();
    }

    /**
     * Checks that Drain only moves energy the target actually has into the caster's absorbed
     * reservoir, and that it stops with a cooldown once the target runs out.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void energyDrainTransfersExistingEnergy(GameTestHelper helper) {
        ServerPlayer player = energyPlayer(helper);
        // 30 blocks up keeps this arena separate from the lower heights the other energy tests
        // raise their players to.
        player.setPos(player.position().add(0.0, 30.0, 0.0));
        clearLane(helper, player);
        TestPlayer target = new TestPlayer(helper.getLevel(), "DrainTarget");
        target.setPos(player.position().add(0.0, 0.0, 4.0));
        // addNewPlayer puts the fake target into the level's player list so the aim and
        // eligibility checks can find it.
        helper.getLevel().addNewPlayer(target);
        MutationData data = MutationData.of(player);
        MutationData targetData = MutationData.of(target);
        targetData.grant(Mutation.ENERGY_MANIPULATION);
        targetData.energy(30);
        long now = MutationManager.now(player);
        // The reservoir starts at 0, so every stored point afterwards must have come from the
        // target.
        EnergyPowers.stored(player, 0.0);
        try {
            press(player, Mutation.ENERGY_ABSORPTION, Ability.ENERGY_DRAIN, 0);
            MutationRuntime runtime = MutationRuntime.of(player);
            // The diagnostic message reports what MutationEffects.aim picked and whether the
            // target was eligible, visible and alive, in case Drain fails to lock on.
            helper.assertTrue(runtime.held == Ability.ENERGY_DRAIN,
                    "Drain acquires a valid mutant player; picked="
                            + MutationEffects.aim(player, 10.0, 0.2F).target()
                            + ", valid=" + MutationEffects.eligible(player, target)
                            + ", visible=" + player.hasLineOfSight(target)
                            + ", alive=" + target.isAlive());
            runtime.heldUntil = now + 200L;
            EnergyPowers.tick(player, now);
            // One tick moves 5 energy: the target goes 30 - 5 = 25 and the reservoir goes 0 + 5 =
            // 5.
            helper.assertTrue(targetData.energy() == 25
                            && EnergyPowers.stored(player) == 5.0,
                    "Drain transfers five existing normal energy to the owner's separate reservoir");
            targetData.energy(0);
            // With the target empty, the next tick must release the channel, add nothing to the
            // reservoir beyond the earlier 5, and put Drain on cooldown.
            EnergyPowers.tick(player, now + 20L);
            helper.assertTrue(runtime.held == null
                            && EnergyPowers.stored(player) == 5.0
                            && data.readyAt(Ability.ENERGY_DRAIN) > now,
                    "An empty target stops Drain without generating free stored energy and starts its cooldown");
        } finally {
            MutationRuntime.of(player).stopHolding();
            EnergyPowers.clear(player);
            target.discard();
        }
        helper.succeed();
    }

    /**
     * Uses the "ranged_empty" template and fires projectile abilities at a zombie, ticking time
     * forward by hand until each shot arrives.
     */
    @GameTest(template = "ranged_empty", timeoutTicks = 100)
    public static void energyProjectilesReachTheirFullRange(GameTestHelper helper) {
        ServerPlayer player = energyPlayer(helper);
        player.setPos(player.position().add(0.0, 45.0, 0.0));
        clearLane(helper, player);
        MutationData.of(player);
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        zombie.setNoAi(true);
        // 19.7 blocks ahead sits just inside the 20.0 range passed to MutationEffects.aim in the
        // diagnostic message, to test the far end of the Bolt's reach.
        zombie.setPos(player.position().add(0.0, 0.0, 19.7));
        helper.getLevel().addFreshEntity(zombie);
        try {
            long now = MutationManager.now(player);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.ENERGY_BOLT, 0);
            // Sixteen manual ticks after the press give the bolt time to cross the distance before
            // the health check.
            for (long tick = now + 1L; tick <= now + 16L; tick++)
                EnergyPowers.tick(player, tick);
            helper.assertTrue(zombie.getHealth() < 20.0F,
                    "Bolt hits final range; hp=" + zombie.getHealth()
                            + ", position=" + zombie.position()
                            + ", eye=" + player.getEyePosition()
                            + ", hit=" + MutationEffects.aim(player, 20.0, 0.18F));
            zombie.invulnerableTime = 0;
            zombie.setHealth(20.0F);
            // The zombie is moved back to 4 blocks and healed so each of the next two shots is
            // judged on its own damage.
            zombie.setPos(player.position().add(0.0, 0.0, 4.0));
            press(player, Mutation.ENERGY_ABSORPTION, Ability.ENERGY_REDIRECTION, 0);
            for (long tick = now + 1L; tick <= now + 6L; tick++)
                EnergyPowers.tick(player, tick);
            // Redirection is paid from the reservoir: 400 - 20 = 380.
            helper.assertTrue(zombie.getHealth() < 20.0F && EnergyPowers.stored(player) == 380.0,
                    "Redirection fires a real damaging shot and spends stored energy");
            zombie.invulnerableTime = 0;
            zombie.setHealth(20.0F);
            press(player, Mutation.ENERGY_MANIPULATION, Ability.AMPLIFIED_ENERGY_BLAST, 0);
            for (long tick = now + 1L; tick <= now + 6L; tick++)
                EnergyPowers.tick(player, tick);
            // Health below 12 means more than 8 damage from one shot. The reservoir pays 30: 380 -
            // 30 = 350.
            helper.assertTrue(zombie.getHealth() < 12.0F && EnergyPowers.stored(player) == 350.0,
                    "Final-page Amplified Blast deals its larger damage and spends absorbed energy");
        } finally {
            EnergyPowers.clear(player);
            zombie.discard();
        }
        helper.succeed();
    }

    /**
     * Covers character XP and points, rank caps, stat application, energy capacity, absorption
     * math and capture budgets, normal-energy casts with cooldowns, Recycling conversion, and
     * manual study.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void progressionAndEnergyTransactions(GameTestHelper helper) {
        // FakePlayerFactory builds both the subject and a separate attacker, so absorbed hits can
        // come from someone other than the victim.
        FakePlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "XGeneTest"));
        FakePlayer source = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "XGeneSource"));
        CharacterData characterData = CharacterData.of(player);
        MutationData mutationData = MutationData.of(player);
        helper.assertTrue(!mutationData.mutant(), "Ordinary humans start without a gene in the progression test");

        // 148 XP is exactly enough to reach level 2 with nothing left over, so xp() reads 0 and 3
        // points are awarded for the level.
        characterData.gain(148L);
        helper.assertTrue(characterData.level() == 2 && characterData.xp() == 0L && characterData.points() == 3,
                "XP uses level-local progress and awards three points");

        characterData.tag.putInt("rank_health", 85);
        // CharacterRules.effective takes the smaller of the saved rank and the cap: 85 under a cap
        // of 50 gives 50, and under a cap of 100 gives 85. Points stay at 3, so capping refunds
        // nothing.
        helper.assertTrue(characterData.saved(CharacterData.Stat.HEALTH) == 85
                        && CharacterRules.effective(characterData.saved(CharacterData.Stat.HEALTH), 50) == 50
                        && CharacterRules.effective(characterData.saved(CharacterData.Stat.HEALTH), 100) == 85
                        && characterData.points() == 3,
                "Lower and restored caps preserve saved ranks without refunds");

        player.setHealth(10.0F);
        CharacterProgression.apply(player);
        double maxHealth = player.getMaxHealth();
        // Calling apply a second time must leave max health unchanged and keep current health at
        // 10.
        CharacterProgression.apply(player);
        helper.assertTrue(player.getHealth() == 10.0F && player.getMaxHealth() == maxHealth,
                "Applying stat modifiers twice neither stacks nor refills health");

        characterData.tag.putInt("rank_energy", 100);
        CharacterProgression.apply(player);
        // Rank 100 energy raises maxEnergy to 600 while current energy stays 100.
        helper.assertTrue(mutationData.maxEnergy() == 600 && mutationData.energy() == 100,
                "Energy capacity grows separately from current energy");
        mutationData.grant(Mutation.ENERGY_ABSORPTION);
        // XP 0 puts Absorption at its lowest level, where the assertion below expects 40 percent
        // absorption.
        mutationData.setXp(Mutation.ENERGY_ABSORPTION, 0);

        // Setting held directly simulates an active absorb channel without going through key
        // input.
        MutationRuntime.of(player).held = Ability.ABSORB_ENERGY;
        // Looks up the mod's "xgene:energy" damage type, since only damage of that type is
        // expected to be absorbed.
        Holder.Reference energyDamageType = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE,
                        ResourceLocation.fromNamespaceAndPath("xgene", "energy")));
        LivingDamageEvent.Pre absorbed = new LivingDamageEvent.Pre(player,
                new DamageContainer(new DamageSource(energyDamageType, source), 10.0F));
        EnergyPowers.absorb(absorbed);
        // Worked numbers: 40 percent of 10 damage is 4, so 6 gets through. Those 4 prevented
        // points are stored as 8 energy, two per point.
        helper.assertTrue(Math.abs(absorbed.getNewDamage() - 6.0F) < 0.001
                        && Math.abs(EnergyPowers.stored(player) - 8.0) < 0.001,
                "40% absorption prevents four HP and captures eight energy");

        double stored = EnergyPowers.stored(player);
        LivingDamageEvent.Pre selfHit = new LivingDamageEvent.Pre(player,
                new DamageContainer(new DamageSource(energyDamageType, player), 10.0F));
        // The same energy damage but with the victim as its source. Nothing is absorbed and the
        // full 10 goes through.
        EnergyPowers.absorb(selfHit);
        helper.assertTrue(EnergyPowers.stored(player) == stored && selfHit.getNewDamage() == 10.0F,
                "Self-generated energy cannot be absorbed");

        mutationData.setXp(Mutation.ENERGY_ABSORPTION, Mutation.ENERGY_ABSORPTION.threshold(5));
        EnergyPowers.stored(player, 400.0);
        LivingDamageEvent.Pre burst = new LivingDamageEvent.Pre(player,
                new DamageContainer(new DamageSource(energyDamageType, source), 1000.0F));
        EnergyPowers.absorb(burst);
        // At level 5 with a full 400 reservoir, a 1000 hit may be reduced by at most 24. The
        // reservoir stays at 400 because it is already full.
        helper.assertTrue(burst.getNewDamage() >= 976.0F && EnergyPowers.stored(player) == 400.0,
                "Intake limits preserve lethal bursts and a full reservoir cannot grow");

        CompoundTag tag = mutationData.tag.copy();
        // Reading a copy of the raw tag shows the reservoir is stored in mutation data under
        // "absorbedEnergy".
        helper.assertTrue(new MutationData(tag).tag.getDouble("absorbedEnergy") == 400.0,
                "Stored energy survives a player-data snapshot");

        EnergyPowers.stored(player, 0.0);
        // Two 10-damage hits run inside one captureBudget of 5. Alone each would store 8, but
        // together they may store only 5.
        EnergyPowers.captureBudget(5.0, () -> {
            EnergyPowers.absorb(new LivingDamageEvent.Pre(player,
                    new DamageContainer(new DamageSource(energyDamageType, source), 10.0F)));
            EnergyPowers.absorb(new LivingDamageEvent.Pre(player,
                    new DamageContainer(new DamageSource(energyDamageType, source), 10.0F)));
        });
        helper.assertTrue(EnergyPowers.stored(player) == 5.0,
                "A multi-target attack cannot create more stored energy than its shared capture budget");

        MutationRuntime.of(player).stopHolding();
        mutationData.grant(Mutation.ENERGY_MANIPULATION);
        mutationData.selected(Mutation.ENERGY_MANIPULATION);
        mutationData.energy(100);
        // Bolt costs 8: 100 - 8 = 92. The second cast right after lands inside its cooldown and
        // must spend nothing.
        EnergyPowers.input(player, Ability.ENERGY_BOLT, 0);
        int energy = mutationData.energy();
        helper.assertTrue(energy == 92, "Energy Bolt costs eight normal energy");
        EnergyPowers.input(player, Ability.ENERGY_BOLT, 0);
        helper.assertTrue(mutationData.energy() == energy,
                "Cooldown rejects duplicate casts without spending energy");

        mutationData.setXp(Mutation.ENERGY_MANIPULATION, Mutation.ENERGY_MANIPULATION.threshold(5));
        mutationData.energy(0);
        EnergyPowers.stored(player, 20.0);
        // Recycling converts at half value: 20 absorbed becomes 10 normal energy and empties the
        // reservoir.
        EnergyPowers.input(player, Ability.ENERGY_RECYCLING, 0);
        helper.assertTrue(mutationData.energy() == 10 && EnergyPowers.stored(player) == 0.0,
                "Recycling is lossy and consumes its separate reservoir");

        // A study window open for 100 ticks plus slot 0 form the selection context that
        // TrainingManual.study checks.
        characterData.tag.putLong("studyUntil", MutationManager.now(player) + 100L);
        characterData.tag.putInt("studySlot", 0);
        player.getInventory().setItem(0, new ItemStack(TrainingManual.ITEM.get(), 2));
        // The first study must raise archery to 2 and use exactly one of the two manuals in slot
        // 0.
        TrainingManual.study(player, CharacterData.Discipline.ARCHERY);
        helper.assertTrue(characterData.skill(CharacterData.Discipline.ARCHERY) == 2
                        && player.getInventory().getItem(0).getCount() == 1,
                "A successful study consumes exactly one book and grants exactly one level");
        // A second call must change neither the skill nor the book count, so the first study uses
        // up the selection context.
        TrainingManual.study(player, CharacterData.Discipline.ARCHERY);
        helper.assertTrue(characterData.skill(CharacterData.Discipline.ARCHERY) == 2
                        && player.getInventory().getItem(0).getCount() == 1,
                "Repeated packets cannot study from an expired selection context");
        EnergyPowers.clear(player);
        helper.succeed();
    }
}
