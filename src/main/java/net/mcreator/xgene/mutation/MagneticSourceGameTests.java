/*
 * GameTests for the magnetism mutation: where a metal attack gets its material, how blood-based
 * techniques pick and hurt targets, and how both roll back or stop when interrupted. Each test
 * builds a fake-player caster at a chosen mastery, sets up inventory, blocks, entities or config,
 * then calls MagneticSources.cast or MagneticPowers.input. It checks the result together with the
 * caster's MutationData, item stacks, the per-level MagneticSourceLedger and the world blocks. The
 * ledger, config values and event-bus listeners outlive a single test, so every test resets them
 * in a finally block before calling succeed.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.armortrim.TrimPatterns;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Under NeoForge these annotations register the tests in the xgene namespace and use template
 * names such as "empty" as written, without a class-name prefix.
 */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class MagneticSourceGameTests {
    /**
     * The random UUID gives each test a separate identity. hasDisconnected is forced false so the
     * caster counts as connected. Player harm is allowed unless the target is allied.
     */
    private static final class Caster extends FakePlayer {
        Caster(ServerLevel level) { super(level, new GameProfile(UUID.randomUUID(), "MagSourceTest")); }
        @Override public boolean hasDisconnected() { return false; }
        @Override public boolean canHarmPlayer(Player player) { return !isAlliedTo(player); }
    }

    /**
     * Puts the caster at relative height 275, high above the empty template. Yaw 0 and a pitch of
     * 3 make it face almost level toward +Z, which is where target offsets like (0, 0, 5) land. XP
     * is set to exactly threshold(tier), so mastery equals tier. Energy starts at 100, the
     * baseline the trace test measures its 20-point cost against.
     */
    private static Caster caster(GameTestHelper helper, int tier) {
        Caster caster = new Caster(helper.getLevel());
        caster.setPos(helper.absoluteVec(new Vec3(0.5, 275, 0.5)));
        caster.setYRot(0);
        caster.setXRot(3);
        MutationData data = MutationData.of(caster);
        data.grant(Mutation.MAGNETISM);
        data.classification(Mutation.MAGNETISM, MutationClassification.OMEGA);
        data.setXp(Mutation.MAGNETISM, Mutation.MAGNETISM.threshold(tier));
        data.selected(Mutation.MAGNETISM);
        data.energy(100);
        return caster;
    }

    /**
     * Powers and runtime state are cleared before the entities are discarded, and the caster is
     * discarded last, so no held ability outlives the test.
     */
    private static void cleanup(Caster caster, Entity... entities) {
        MagneticPowers.clear(caster);
        MutationRuntime.discard(caster);
        for (Entity entity : entities) entity.discard();
        caster.discard();
    }

    /**
     * A cow with no AI and no gravity stays where it is placed. Max health is raised before
     * setHealth because setHealth clamps to the current maximum. With 1,000 health, damage can be
     * read as 1000 minus health without killing it.
     */
    private static LivingEntity target(Caster caster, Vec3 offset) {
        Cow cow = EntityType.COW.create(caster.serverLevel());
        cow.setNoAi(true);
        cow.setNoGravity(true);
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1_000);
        cow.setHealth(1_000);
        cow.setPos(caster.position().add(offset));
        caster.serverLevel().addFreshEntity(cow);
        return cow;
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void fractionalMassSourcePriorityAndRollback(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        // The assertions read mass from this same MutationData that the casts draw from and
        // refund.
        MutationData data = MutationData.of(caster);
        try {
            // Slot 0 is the first hotbar slot, so these two ingots are carried material that must
            // stay untouched while a higher-priority source exists.
            caster.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 2));
            data.magneticMass(1);
            // The supplier reports whether the rod was built; only a true result lets the cast
            // commit what it took. Here stored mass 1 drops to 0 and the two ingots remain.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && data.magneticMass() == 0
                    && caster.getInventory().getItem(0).getCount() == 2,
                    "Gathered mass has priority over inventory");

            // A dropped ingot one block east is taken and removed ahead of the two ingots still in
            // slot 0.
            ItemEntity drop = new ItemEntity(caster.level(), caster.getX() + 1,
                    caster.getY(), caster.getZ(), new ItemStack(Items.IRON_INGOT));
            caster.serverLevel().addFreshEntity(drop);
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && drop.isRemoved()
                    && caster.getInventory().getItem(0).getCount() == 2,
                    "Nearby drops have priority over carried material");

            // Stored mass is zeroed so the ten nuggets are the only source left.
            caster.getInventory().setItem(0, new ItemStack(Items.IRON_NUGGET, 10));
            data.magneticMass(0);
            // A false supplier gives FAILED, and all ten nuggets and the zero mass are put back
            // exactly.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> false)
                    == MagneticSources.Result.FAILED && caster.getInventory().getItem(0).getCount() == 10
                    && data.magneticMass() == 0,
                    "Failed casts restore exact source stacks");
            // The ten nuggets together fund more than one rod, so the stack is emptied and the 0.1
            // left over is kept as stored mass rather than lost. The 0.00001 tolerance absorbs
            // floating-point error.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && caster.getInventory().getItem(0).isEmpty()
                    && Math.abs(data.magneticMass() - 0.1) < 0.00001,
                    "Fractional nuggets fund one rod and retain unused mass");

            // A snapshot round trip must keep the fractional part, not round 0.1 down to 0.
            MutationData restored = MutationData.fromSnapshot(data.snapshot());
            helper.assertTrue(Math.abs(restored.magneticMass() - 0.1) < 0.00001,
                    "Fractional mass survives saving and synchronization");
            // A raw tag holding only the integer key magneticAmmo must read back as mass 6.
            MutationData migrated = new MutationData(new CompoundTag());
            migrated.tag.putInt("magneticAmmo", 6);
            helper.assertTrue(migrated.magneticMass() == 6,
                    "Existing gathered ammunition migrates without loss");
        } finally { cleanup(caster); }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void ownEquipmentCostsWearAndNeverDeletesValuables(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        MutationData.of(caster);
        // The config value is fetched by reflection and saved so the finally block can restore it
        // whatever the test changes.
        ModConfigSpec.ConfigValue<Object> strip = setting("magnetism.materials.allowEquipmentStripping");
        Object previous = strip.get();
        try {
            // Slot 0 is the selected hotbar slot, so this sword is what getMainHandItem returns.
            caster.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
            helper.assertTrue(!MagneticMaterialSettings.enabled("allowEquipmentStripping"),
                    "Equipment is protected by default");
            // With stripping off, the held sword is the only metal, so the cast fails and the
            // sword takes no wear.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.FAILED && caster.getMainHandItem().getDamageValue() == 0,
                    "Default attacks never strip equipped metal");

            strip.set(true);
            // With stripping on, the sword is kept, and its material is paid as 8 points of
            // durability damage.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && caster.getMainHandItem().is(Items.IRON_SWORD)
                    && caster.getMainHandItem().getDamageValue() == 8,
                    "Own metal equipment can provide material through finite durability wear");
            // An immediate second cast fails and the damage stays at 8, which proves the cooldown
            // between strips.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.FAILED && caster.getMainHandItem().getDamageValue() == 8,
                    "Equipment stripping has a cooldown");

            caster.getInventory().clearContent();
            // A custom name must keep the sword from being used as material even though stripping
            // is still enabled.
            ItemStack named = new ItemStack(Items.IRON_SWORD);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Valuable"));
            caster.getInventory().setItem(0, named);
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.FAILED && named.getDamageValue() == 0,
                    "Named or enchanted equipment is not silently stripped");
            // The protected sword still counts as metal for being targeted at mastery 5.
            helper.assertTrue(MagneticMaterials.metallic(caster, 5),
                    "Carried metal still makes a wearer targetable even when it cannot be consumed");
        } finally {
            strip.set(previous);
            cleanup(caster);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void environmentalSourcesRespectExhaustionAndProtection(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        MutationData data = MutationData.of(caster);
        BlockPos position = caster.blockPosition().below();
        MagneticSourceLedger ledger = MagneticSourceLedger.of(caster.serverLevel());
        // Marking the position with 0 puts it in the state that available reports as usable. The
        // same reset runs in finally so the shared ledger carries no exhaustion into other tests.
        ledger.mark(position, 0);
        caster.level().setBlockAndUpdate(position, Blocks.IRON_BLOCK.defaultBlockState());
        // Cancels only this caster's break of this one position, standing in for a protected area.
        Consumer<BlockEvent.BreakEvent> denyBreak = event -> {
            if (event.getPlayer() == caster && event.getPos().equals(position)) event.setCanceled(true);
        };
        try {
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, denyBreak);
            int[] attempts = {0};
            // The attempts counter proves the supplier never runs when the source is refused, so
            // the refusal happens before any construction.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> {
                attempts[0]++;
                return true;
            }) == MagneticSources.Result.FAILED && attempts[0] == 0 && data.magneticMass() == 0,
                    "Protected source blocks cannot fund an attack");

            NeoForge.EVENT_BUS.unregister(denyBreak);
            // Failed construction must leave the ledger entry available and the iron block in
            // place.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> false)
                    == MagneticSources.Result.FAILED && ledger.available(position,
                    MutationManager.now(caster)) && caster.level().getBlockState(position).is(Blocks.IRON_BLOCK),
                    "Failed construction does not exhaust or delete a safe source");
            // Without destructive extraction the block stays, and its mass minus the one rod, 8.0,
            // is kept as stored mass.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && Math.abs(data.magneticMass() - 8.0) < 0.00001
                    && caster.level().getBlockState(position).is(Blocks.IRON_BLOCK),
                    "Safe extraction leaves terrain and reserves unused block mass");

            // Stored mass is cleared so the next cast has to draw on the block again, and it fails
            // because the block is now exhausted.
            data.magneticMass(0);
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.FAILED && !ledger.available(position,
                    MutationManager.now(caster)), "Exhausted blocks cannot generate unlimited ammunition");
            try {
                // load is private static, so it is invoked by reflection on the output of save to
                // prove exhaustion survives a save and load cycle.
                Method loadMethod = MagneticSourceLedger.class.getDeclaredMethod(
                        "load", CompoundTag.class);
                loadMethod.setAccessible(true);
                MagneticSourceLedger reloaded = (MagneticSourceLedger) loadMethod.invoke(null,
                        ledger.save(new CompoundTag(), helper.getLevel().registryAccess()));
                helper.assertTrue(!reloaded.available(position, MutationManager.now(caster)),
                        "Source exhaustion survives serialized world data");
            } catch (ReflectiveOperationException exception) {
                // Wrapping the reflection failure makes the test fail instead of silently passing.
                throw new RuntimeException(exception);
            }
        } finally {
            // Unregistering again is harmless, and it covers the case where an assertion threw
            // before the first unregister.
            NeoForge.EVENT_BUS.unregister(denyBreak);
            ledger.mark(position, 0);
            caster.level().removeBlock(position, false);
            cleanup(caster);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void destructiveExtractionIsOptionalAndHasNoDuplicateDrops(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        BlockPos position = caster.blockPosition().below();
        MagneticSourceLedger ledger = MagneticSourceLedger.of(caster.serverLevel());
        ledger.mark(position, 0);
        caster.level().setBlockAndUpdate(position, Blocks.IRON_BLOCK.defaultBlockState());
        ModConfigSpec.ConfigValue<Object> destructive = setting("magnetism.materials.destructiveExtraction");
        Object previous = destructive.get();
        try {
            // Checked before set(true) so the shipped default is what gets tested. The finally
            // block still restores it either way.
            helper.assertTrue(Boolean.FALSE.equals(previous), "Destructive extraction defaults off");
            destructive.set(true);
            // With extraction enabled the block itself is removed as it is consumed.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.SUCCESS && caster.level().isEmptyBlock(position),
                    "Explicitly enabled extraction removes its physical source");
            // The 0.9-inflated box around the old block must hold no item entities, and mass is 8,
            // the same as the non-destructive case, so the metal is counted only once.
            helper.assertTrue(caster.serverLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(position).inflate(0.9)).isEmpty()
                    && MutationData.of(caster).magneticMass() == 8,
                    "Removed metal is accounted once, without a second item drop");
        } finally {
            destructive.set(previous);
            ledger.mark(position, 0);
            caster.level().removeBlock(position, false);
            cleanup(caster);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void traceExtractionChargesAndCancelsWithoutSpending(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        MutationData data = MutationData.of(caster);
        // The block under the caster and its four horizontal neighbours, five positions that are
        // all reset in the ledger and filled with dirt.
        List<BlockPos> sources = List.of(
                caster.blockPosition().below(), caster.blockPosition().below().north(),
                caster.blockPosition().below().south(), caster.blockPosition().below().east(),
                caster.blockPosition().below().west());
        MagneticSourceLedger ledger = MagneticSourceLedger.of(caster.serverLevel());
        for (BlockPos position : sources) {
            ledger.mark(position, 0);
            caster.level().setBlockAndUpdate(position, Blocks.DIRT.defaultBlockState());
        }
        Runnable cleanupAll = () -> {
            for (BlockPos position : sources) {
                ledger.mark(position, 0);
                caster.level().removeBlock(position, false);
            }
            cleanup(caster);
        };
        try {
            // Dirt sources give QUEUED instead of an immediate result. While charging, no energy is
            // spent and none of the five positions is exhausted.
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.QUEUED && data.energy() == 100
                    && sources.stream().allMatch(position -> ledger.available(position,
                            MutationManager.now(caster))), "Trace charging reserves no items and does not exhaust sources early");

            // The damage handler is called directly, not through the event bus, so the cancellation
            // happens at once.
            MagneticSources.interrupted(new LivingDamageEvent.Post(caster,
                    new DamageContainer(caster.damageSources().generic(), 1.0F)));
            // The cancelled charge leaves nothing pending and credits no mass.
            helper.assertTrue(!MagneticSources.pending(caster) && data.magneticMass() == 0,
                    "Damage cancels uncommitted trace extraction");
            helper.assertTrue(MagneticSources.cast(caster, Ability.METAL, 0, () -> true)
                    == MagneticSources.Result.QUEUED, "A fresh trace charge can start");
        } catch (RuntimeException | Error failure) {
            cleanupAll.run();
            throw failure;
        }
        // After 35 ticks one player tick is run by hand to complete the charge. Cleanup and
        // succeed sit inside the delayed task because the test method has already returned by
        // then.
        helper.runAfterDelay(35, () -> {
            try {
                MagneticSources.tick(new PlayerTickEvent.Post(caster));
                // Completion costs 20 energy (100 to 80), exhausts all five positions and leaves
                // every dirt block in place.
                helper.assertTrue(!MagneticSources.pending(caster) && data.energy() == 80
                        && sources.stream().allMatch(position -> !ledger.available(position,
                                MutationManager.now(caster))
                        && caster.level().getBlockState(position).is(Blocks.DIRT)),
                        "Completed trace extraction pays the rod and extra energy, exhausts five sources, and preserves soil");
            } finally {
                cleanupAll.run();
            }
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void materialCategoriesAndPartialComponents(GameTestHelper helper) {
        Caster caster = caster(helper, 5);
        try {
            // The second argument is mastery. Gold gives no mass at 2 and one unit at 3.
            helper.assertTrue(MagneticProfiles.profile(new ItemStack(Items.GOLD_INGOT), 2).mass() == 0
                    && MagneticProfiles.profile(new ItemStack(Items.GOLD_INGOT), 3).mass() == 1,
                    "Conductive metals unlock at three");
            // The netherite sword is not eligible at mastery 3 and becomes eligible at 4.
            helper.assertTrue(!MagneticProfiles.profile(new ItemStack(Items.NETHERITE_SWORD), 3).eligible()
                    && MagneticProfiles.profile(new ItemStack(Items.NETHERITE_SWORD), 4).eligible(),
                    "Explicit exotic materials unlock at four");

            ItemStack armor = new ItemStack(Items.LEATHER_CHESTPLATE);
            Registry<net.minecraft.world.item.armortrim.TrimMaterial> materials =
                    caster.registryAccess().registryOrThrow(Registries.TRIM_MATERIAL);
            Registry<net.minecraft.world.item.armortrim.TrimPattern> patterns =
                    caster.registryAccess().registryOrThrow(Registries.TRIM_PATTERN);
            // A gold sentry trim on leather armour is the only metal on the chestplate.
            armor.set(DataComponents.TRIM, new ArmorTrim(
                    materials.getHolderOrThrow(TrimMaterials.GOLD),
                    patterns.getHolderOrThrow(TrimPatterns.SENTRY)));
            // The trim gives a mass strictly between 0 and 1 and is not consumable, so it makes
            // the armour targetable but cannot be spent.
            helper.assertTrue(MagneticProfiles.profile(armor, 3).mass() > 0
                    && MagneticProfiles.profile(armor, 3).mass() < 1
                    && !MagneticProfiles.profile(armor, 3).consumable(),
                    "Small metal trims are targetable without becoming a full ingot source");

            ItemStack wooden = new ItemStack(Items.STICK);
            // A metal-sounding custom name on a stick must not make it eligible, even at mastery
            // 100.
            wooden.set(DataComponents.CUSTOM_NAME, Component.literal("Steel Hammer"));
            helper.assertTrue(!MagneticProfiles.profile(wooden, 100).eligible(),
                    "Names alone never turn wood into metal");
            // Bedrock stays ineligible even at mastery 100.
            helper.assertTrue(!MagneticProfiles.profile(Blocks.BEDROCK.defaultBlockState(), 100).eligible(),
                    "Explicit block immunity overrides compatibility");

            // Slot 12 is in the main inventory, outside the hotbar and armour slots, so this
            // checks that the whole inventory is scanned.
            caster.getInventory().setItem(12, new ItemStack(Items.IRON_NUGGET));
            helper.assertTrue(MagneticMaterials.metallic(caster, 5),
                    "Inventory components are detected outside armor and hands");
        } finally { cleanup(caster); }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void biologicalTargetsAndPhysicalDamage(GameTestHelper helper) {
        // Mastery 35 is passed again to MagneticSettings.damage so the expected damage matches the
        // caster.
        Caster caster = caster(helper, 35);
        LivingEntity living = target(caster, new Vec3(0, 0, 5));
        // The zombie and golem are created but never added to the level; they are only passed to
        // eligible and then discarded.
        Zombie undead = EntityType.ZOMBIE.create(caster.serverLevel());
        IronGolem construct = EntityType.IRON_GOLEM.create(caster.serverLevel());
        try {
            helper.assertTrue(MagneticBiology.eligible(caster, living)
                    && !MagneticBiology.eligible(caster, undead)
                    && !MagneticBiology.eligible(caster, construct),
                    "Blood techniques accept living biology, not undead or mechanical targets");
            // The cow sits 5 blocks along +Z, where the caster is facing.
            MagneticPowers.input(caster, Ability.MAG_HEMIC_INTERFERENCE, 0);
            // The health lost from 1,000 must equal the configured damage for this ability at
            // mastery 35, within 0.02, and Weakness must be applied.
            helper.assertTrue(Math.abs((1_000.0F - living.getHealth())
                    - MagneticSettings.damage(Ability.MAG_HEMIC_INTERFERENCE, 35)) < 0.02
                    && living.hasEffect(MobEffects.WEAKNESS),
                    "Hemic Interference applies its own damage and conditions");

            // Looks up the xgene:magnetic_biological damage type from the level's registry, with
            // the caster as both direct and causing entity.
            Holder<net.minecraft.world.damagesource.DamageType> biological = caster.serverLevel()
                    .registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(
                            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(
                                    "xgene", "magnetic_biological")));
            helper.assertTrue(!EnergyPowers.compatible(
                    new DamageSource(biological, caster, caster), living),
                    "Blood damage is not automatically absorbable electricity");
        } finally {
            cleanup(caster, living);
            undead.discard();
            construct.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void vascularGraspBudgetAndCrimsonInterruption(GameTestHelper helper) {
        Caster caster = caster(helper, 50);
        LivingEntity target = target(caster, new Vec3(0, 0, 5));
        // Gravity is turned back on so that isNoGravity becoming true shows the grasp lifting the
        // target.
        target.setNoGravity(false);
        MutationData data = MutationData.of(caster);
        try {
            MagneticPowers.input(caster, Ability.MAG_VASCULAR_GRASP, 0);
            helper.assertTrue(MutationRuntime.of(caster).held == Ability.MAG_VASCULAR_GRASP
                    && target.isNoGravity(), "Vascular Grasp channels without requiring metal armor");
        } catch (RuntimeException | Error failure) {
            cleanup(caster, target);
            throw failure;
        }
        // At ticks 20, 40 and 60, invulnerableTime is cleared so vanilla hurt immunity does not
        // absorb a pulse. refreshHold keeps the channel alive, and biology is ticked by hand.
        for (int tick : new int[] {20, 40, 60}) helper.runAfterDelay(tick, () -> {
            target.invulnerableTime = 0;
            MutationRuntime.of(caster).refreshHold(MutationManager.now(caster));
            MagneticBiology.tick(new PlayerTickEvent.Post(caster));
        });
        helper.runAfterDelay(65, () -> {
            try {
                // Three pulses together must equal the single damage(MAG_VASCULAR_GRASP, 50) value
                // within 0.02, so pulses share one total budget. By tick 65 the hold has ended and
                // gravity is back.
                helper.assertTrue(Math.abs((1_000.0F - target.getHealth())
                        - MagneticSettings.damage(Ability.MAG_VASCULAR_GRASP, 50)) < 0.02
                        && !target.isNoGravity() && !MagneticBiology.sustained(caster),
                        "Vascular damage stays inside its total budget and restores gravity on release");

                // XP is raised to the mastery 75 threshold and energy refilled, and the target is
                // put back 5 blocks ahead, before Crimson Dominion is tried.
                data.setXp(Mutation.MAGNETISM, Mutation.MAGNETISM.threshold(75));
                data.energy(100);
                target.setPos(caster.position().add(0, 0, 5));
                MagneticPowers.input(caster, Ability.MAG_CRIMSON_DOMINION, 0);
                helper.assertTrue(MagneticBiology.sustained(caster),
                        "Omega mastery 75 unlocks Crimson Dominion");
                // A direct damage event on the caster must end the sustained technique, clear the
                // held ability and restore the target's gravity.
                MagneticBiology.interrupted(new LivingDamageEvent.Post(caster,
                        new DamageContainer(caster.damageSources().generic(), 1.0F)));
                helper.assertTrue(!MagneticBiology.sustained(caster)
                        && MutationRuntime.of(caster).held == null && !target.isNoGravity(),
                        "An interrupting attack releases concentration and every lift");
            } finally { cleanup(caster, target); }
            helper.succeed();
        });
    }

    // Reads a config entry from the private CharacterConfig.VALUES map by its path.
    @SuppressWarnings("unchecked")
    private static ModConfigSpec.ConfigValue<Object> setting(String key) {
        // Map.get returns null for an unknown key, which callers would only notice as a
        // NullPointerException on get or set. Keys are dotted paths such as
        // magnetism.materials.destructiveExtraction.
        try {
            Field field = CharacterConfig.class.getDeclaredField("VALUES");
            field.setAccessible(true);
            return (ModConfigSpec.ConfigValue<Object>) ((Map<?, ?>) field.get(null)).get(key);
        } catch (ReflectiveOperationException exception) {
            // Reflection failures are rethrown unchecked so the calling test fails at once.
            throw new RuntimeException(exception);
        }
    }
}
