/*
 * Runs NeoForge game tests for the X-Gene mutation powers: landing bursts from mutation flight,
 * Mind Sense, the Dense Helmet blocking psychic powers in both directions, removal of psychic
 * status effects, flight shared among several sources, and the armor item registry. Most tests
 * build one or more Fighter players through fighter(), which grants five mutations and full
 * energy. They then drive abilities through press(), MutationAbilities.input or direct power calls
 * and assert on the MutationData and MutationRuntime state those calls leave behind. Tests that
 * change blocks or spawn entities undo them in a finally block, so the world is restored even when
 * an assertion throws. Each test also calls MutationRuntime.discard for its players so per-player
 * runtime state does not carry into other tests.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for psychic protection, mutation flight and the armor registry migration. */
@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class PsychicArmorGameTests {
    /** A fake player that stays connected and can harm players it is not allied to. */
    private static final class Fighter extends FakePlayer {
        /**
         * Each fighter gets a random UUID, so two fighters in one test have distinct profiles even
         * though they share the name.
         */
        Fighter(ServerLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "PsychicTest"));
        }

        /**
         * Any player that is not allied counts as harmable, so two fighters in the same test can
         * act as opponents to each other.
         */
        @Override public boolean canHarmPlayer(Player target) {
            return !isAlliedTo(target);
        }

        /**
         * Reports the fake player as connected at all times, for code that checks the connection
         * state before it acts on a player.
         */
        @Override public boolean hasDisconnected() {
            return false;
        }
    }

    /**
     * Places the fighter at a point given relative to the test structure, which absoluteVec turns
     * into world coordinates, and faces it along yaw 0 with level pitch, which looks toward
     * positive Z. Targets in the tests are placed at +4 Z so they sit in front of it. The fighter
     * then gets five mutations with their XP set to threshold(5) and full energy.
     */
    private static Fighter fighter(GameTestHelper helper) {
        Fighter fighter = new Fighter(helper.getLevel());
        fighter.setPos(helper.absoluteVec(new Vec3(0.5, 193.0, 0.5)));
        fighter.setYRot(0.0F);
        fighter.setXRot(0.0F);
        MutationData data = MutationData.of(fighter);
        for (Mutation mutation : new Mutation[] { Mutation.TELEKINESIS, Mutation.TELEPATHY, Mutation.MAGNETISM,
                Mutation.ENERGY_MANIPULATION, Mutation.SUNSPOT }) {
            data.grant(mutation);
            data.setXp(mutation, mutation.threshold(5));
        }
        // The helmet test later checks that energy is still exactly 100, so this is the baseline
        // no rejected cast may lower.
        data.energy(100);
        return fighter;
    }

    /**
     * The order matters: the mutation must be selected and the ability bound to slot 0 before
     * input sends a press on slot 0, because the press acts on whatever the selected mutation has
     * bound there.
     */
    private static void press(ServerPlayer player, Mutation mutation, Ability ability) {
        MutationData data = MutationData.of(player);
        data.selected(mutation);
        data.bind(mutation, 0, ability);
        MutationAbilities.input(player, 0, true);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void mutationFlightDispersesOnceAtTouchdown(GameTestHelper helper) {
        Fighter fighter = fighter(helper);
        Vec3 origin = fighter.position();
        BlockPos support = fighter.blockPosition().below();
        ServerLevel level = helper.getLevel();
        // Keeps every block's original state in insertion order so the finally block can put the
        // area back.
        Map<BlockPos, BlockState> old = new LinkedHashMap<>();
        try {
            // Lay a stone support under the fighter and clear the air above it.
            for (BlockPos pos : BlockPos.betweenClosed(support.offset(-1, 0, -1), support.offset(1, 5, 1))) {
                // betweenClosed reuses one mutable position, so the key must be made immutable or
                // every map entry would end up pointing at the last position.
                old.put(pos.immutable(), level.getBlockState(pos));
                // Turns the 3x6x3 box into a stone floor one block below the fighter's feet, with
                // five layers of air above it.
                level.setBlockAndUpdate(pos, pos.getY() == support.getY()
                        ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
            }

            // Ordinary vanilla flight is not tracked as mutation flight.
            fighter.setPos(origin.add(0.0, 2.0, 0.0));
            // Setting only the vanilla flying flag, with no mutation source granted, must leave
            // both the burst and the armed state untouched.
            fighter.setOnGround(false);
            fighter.getAbilities().flying = true;
            helper.assertTrue(MutationFlight.touchdown(fighter) == null && !MutationFlight.awaitingTouchdown(fighter),
                    "Ordinary creative flight never arms the mutation effect");

            // Only a mutation flight source arms the landing burst.
            fighter.getAbilities().flying = false;
            fighter.setPos(origin);
            fighter.setOnGround(true);
            // A source granted while the player is on the ground must not arm a landing, or taking
            // off from a standstill would already count as a touchdown.
            MutationFlight.grant(fighter, MutationFlight.Source.PSYCHIC, 0.05F, true);
            helper.assertTrue(MutationFlight.touchdown(fighter) == null && !MutationFlight.awaitingTouchdown(fighter),
                    "Activating flight while standing does not create a burst");
            // Raising the player two blocks and clearing the ground flag is the state that arms
            // the landing.
            fighter.setPos(origin.add(0.0, 2.0, 0.0));
            fighter.setOnGround(false);
            helper.assertTrue(MutationFlight.touchdown(fighter) == null && MutationFlight.awaitingTouchdown(fighter),
                    "Powered flight arms the landing effect only while airborne");
            // The weather source is added while airborne and one touchdown call samples that
            // state. Both sources are then released, yet the later landing is still expected to
            // report WEATHER as the last source.
            MutationFlight.grant(fighter, MutationFlight.Source.WEATHER, 0.07F, false);
            MutationFlight.touchdown(fighter);
            MutationFlight.release(fighter, MutationFlight.Source.WEATHER);
            MutationFlight.release(fighter, MutationFlight.Source.PSYCHIC);
            // Fast descent immediately before touchdown earns a larger burst.
            fighter.setPos(origin.add(0.0, 0.7, 0.0));
            MutationFlight.touchdown(fighter);
            fighter.setPos(origin);
            fighter.setOnGround(true);
            // This grounded call is the real touchdown and should return the Landing at the feet
            // position.
            MutationFlight.Landing landed = MutationFlight.touchdown(fighter);
            helper.assertTrue(landed != null && landed.source() == MutationFlight.Source.WEATHER
                    && landed.point().equals(origin) && landed.radius() > 1.7,
                    "A real touchdown uses the last flight source after release, at the feet, with a larger burst after a fast descent");
            // Calling touchdown again on the same grounded state must return null, because the
            // burst fires once per landing.
            helper.assertTrue(MutationFlight.touchdown(fighter) == null, "The burst is consumed on the first grounded tick");

            // A long spatial transition is attributed to teleportation rather than landing.
            fighter.setPos(origin.add(0.0, 2.0, 0.0));
            fighter.setOnGround(false);
            MutationFlight.grant(fighter, MutationFlight.Source.ENERGY, 0.07F, true);
            MutationFlight.touchdown(fighter);
            // An 18-block horizontal jump to the ground within one sample is treated as a
            // teleport, so it must produce no burst.
            fighter.setPos(origin.add(18.0, 0.0, 0.0));
            fighter.setOnGround(true);
            helper.assertTrue(MutationFlight.touchdown(fighter) == null,
                    "Teleporting far away does not cause a landing burst");
        } finally {
            // Runs even when an assertion throws, restoring each saved block state through the
            // level.
            old.forEach(level::setBlockAndUpdate);
            MutationRuntime.discard(fighter);
        }
        // Called only after the cleanup in the finally block has run.
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void mindSenseRespectsProtectionAfterCasting(GameTestHelper helper) {
        Fighter reader = fighter(helper);
        Fighter protectedPlayer = fighter(helper);
        // The zombie has no AI, so it stays exactly where it is placed, four blocks ahead along
        // the fighter's facing.
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        zombie.setNoAi(true);
        zombie.setPos(reader.position().add(0.0, 0.0, 4.0));
        helper.getLevel().addFreshEntity(zombie);
        // The protected player stands one block to the side of the zombie at the same distance,
        // inside the 16-block sensing range.
        protectedPlayer.setPos(reader.position().add(1.0, 0.0, 4.0));
        // One block up and two ahead is the stone at eye height between the reader and both
        // targets, blocking line of sight without blocking Mind Sense.
        BlockPos muffle = reader.blockPosition().offset(0, 1, 2);
        BlockState previous = helper.getLevel().getBlockState(muffle);
        try {
            helper.getLevel().setBlockAndUpdate(muffle, Blocks.STONE.defaultBlockState());
            helper.assertTrue(!reader.hasLineOfSight(zombie) && PsychicPowers.canSenseMind(reader, zombie, 16),
                    "Mind Sense reaches an unprotected mind through stone");
            MutationRuntime protectedRuntime = MutationRuntime.of(protectedPlayer);
            long now = MutationManager.now(reader);
            // Putting an expiry of now + 20 into psychicSustained stands in for an active Mind
            // Shield without paying a cast. Clearing the map afterwards keeps it from affecting
            // the checks that follow.
            protectedRuntime.psychicSustained.put(Ability.MIND_SHIELD, now + 20L);
            helper.assertTrue(!PsychicPowers.canSenseMind(reader, protectedPlayer, 16),
                    "Mind Shield hides a player's head");
            protectedRuntime.psychicSustained.clear();

            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
            helper.assertTrue(!PsychicPowers.canSenseMind(reader, zombie, 16),
                    "Dense Helmet hides an otherwise visible mind");
            zombie.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // The helmet is taken off first so the cast can detect the zombie; putting it back on
            // afterwards tests removal during an active highlight.
            press(reader, Mutation.TELEPATHY, Ability.MIND_SENSE);
            MutationRuntime readerRuntime = MutationRuntime.of(reader);
            helper.assertTrue(readerRuntime.mindSense != null && readerRuntime.mindSense.minds().contains(zombie),
                    "Mind Sense detects the target on cast");
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
            // A tick five ticks later rechecks every highlighted mind and should drop the zombie,
            // which now wears the helmet.
            PsychicPowers.tickPlayer(reader, now + 5L);
            helper.assertTrue(!readerRuntime.mindSense.minds().contains(zombie),
                    "Equipping the helmet clears a highlight in progress");
        } finally {
            helper.getLevel().setBlockAndUpdate(muffle, previous);
            zombie.discard();
            MutationRuntime.discard(reader);
            MutationRuntime.discard(protectedPlayer);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void denseHelmetBlocksBothDirections(GameTestHelper helper) {
        Fighter user = fighter(helper);
        MutationData data = MutationData.of(user);
        MutationRuntime runtime = MutationRuntime.of(user);
        // With the helmet on the caster, every outbound psychic press below must be refused before
        // energy is spent or a held target or sustained power is created.
        user.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));

        // Every selectable psychic outbound power is rejected before it can spend energy or start a channel.
        for (Ability ability : new Ability[] { Ability.PUSH, Ability.GRIP, Ability.PSYCHIC_WAVE, Ability.FLIGHT }) {
            press(user, Mutation.TELEKINESIS, ability);
        }
        for (Ability ability : new Ability[] { Ability.MIND_SENSE, Ability.MIND_READING, Ability.PSYCHIC_PAIN,
                Ability.OVERLOAD, Ability.MIND_SHIELD }) {
            press(user, Mutation.TELEPATHY, ability);
        }
        helper.assertTrue(data.energy() == 100 && runtime.held == null && runtime.psychicSustained.isEmpty(),
                "Helmet rejects psychic casts before spending energy or creating channels/forms");
        user.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        // Clear a lane of air between the user and the target.
        Map<BlockPos, BlockState> old = new LinkedHashMap<>();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 8; z++) {
                for (int y = 0; y < 4; y++) {
                    BlockPos pos = user.blockPosition().offset(x, y, z);
                    old.put(pos, helper.getLevel().getBlockState(pos));
                    helper.getLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        Zombie target = EntityType.ZOMBIE.create(helper.getLevel());
        target.setNoAi(true);
        target.setPos(user.position().add(0.0, 0.0, 4.0));
        helper.getLevel().addFreshEntity(target);
        try {
            target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
            // force and cast return false here because the target wears the helmet, even though
            // nothing blocks the view.
            helper.assertTrue(!PsychicPowers.force(user, Ability.PUSH, 5)
                            && !PsychicPowers.cast(user, Ability.MIND_READING, 5)
                            && !PsychicPowers.cast(user, Ability.CRUSH, 5),
                    "Helmet blocks telekinetic forces, mind reading, and crushing on its target");

            Registry<DamageType> damageTypes = helper.getLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
            // Looks up each damage type through the level's registry and builds a source that
            // names the user as attacker, as a real psychic or telekinetic hit would.
            for (String id : new String[] { "psychic", "telekinetic" }) {
                DamageSource source = new DamageSource(damageTypes.getHolderOrThrow(ResourceKey.create(
                        Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("xgene", id))), user);
                // Builds the event by hand and passes it straight to the handler, so only
                // PsychicProtection.incoming decides whether it is cancelled.
                LivingIncomingDamageEvent attack = new LivingIncomingDamageEvent(target,
                        new DamageContainer(source, 5.0F));
                PsychicProtection.incoming(attack);
                helper.assertTrue(attack.isCanceled(), "Helmet blocks the " + id + " damage type at the attack stage");
            }
            // Ordinary physical attacks are not affected by the helmet.
            DamageSource physical = user.damageSources().playerAttack(user);
            LivingIncomingDamageEvent ordinary = new LivingIncomingDamageEvent(target,
                    new DamageContainer(physical, 5.0F));
            PsychicProtection.incoming(ordinary);
            helper.assertTrue(!ordinary.isCanceled(), "Helmet immunity does not cancel ordinary physical attacks");

            target.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // startGrip acts for the selected mutation, so Telekinesis is selected again before
            // the grip starts.
            data.selected(Mutation.TELEKINESIS);
            PsychicPowers.startGrip(user, 0);
            helper.assertTrue(runtime.gripTarget == target, "Grip still works on an unprotected target");
            target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
            // The grip is only checked again on a tick; a helmet put on mid-grip must clear both
            // the grip target and the held reference.
            PsychicPowers.tickGrip(user, data, runtime, MutationManager.now(user));
            helper.assertTrue(runtime.gripTarget == null && runtime.held == null,
                    "Equipping the helmet breaks an existing telekinetic grip");

            // Resets the Flight cooldown to zero so the toggle below is not refused by a cooldown
            // left from earlier presses.
            data.cooldown(Ability.FLIGHT, 0L);
            PsychicPowers.toggle(user, Ability.FLIGHT);
            helper.assertTrue(user.getAbilities().flying, "Telekinetic flight starts without a helmet");
            user.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
            // The player tick is where sustained powers are checked again, so the helmet ends
            // flight and clears psychicSustained here.
            PsychicPowers.tickPlayer(user, MutationManager.now(user));
            helper.assertTrue(runtime.psychicSustained.isEmpty() && !user.getAbilities().mayfly,
                    "Equipping the helmet stops existing psychic flight and sustained powers");
        } finally {
            old.forEach(helper.getLevel()::setBlockAndUpdate);
            target.discard();
            MutationRuntime.discard(user);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void helmetClearsPsychicEffectsWithoutCleansingPotions(GameTestHelper helper) {
        Fighter source = fighter(helper);
        Zombie target = EntityType.ZOMBIE.create(helper.getLevel());
        long now = MutationManager.now(source);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 150, 0));
        // The psychic slowness overrides the existing slowness I potion.
        PsychicProtection.effect(source, target, MobEffects.MOVEMENT_SLOWDOWN, 60, 3);
        // Levitation exists only as a psychic effect, so it must vanish completely once the target
        // is protected.
        PsychicProtection.effect(source, target, MobEffects.LEVITATION, 40, 0);
        helper.assertTrue(target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 3
                        && target.hasEffect(MobEffects.LEVITATION),
                "Psychic effects apply normally before protection");

        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DenseHelmet.ITEM.get()));
        PsychicProtection.tickEffects(now + 20L);
        helper.assertTrue(!target.hasEffect(MobEffects.LEVITATION)
                        && target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 0
                        && target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration() == 130,
                "Helmet clears tracked psychic effects and restores the remaining non-psychic potion");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void magneticFlightCoordinatesAllSources(GameTestHelper helper) {
        Fighter player = fighter(helper);
        MutationData data = MutationData.of(player);
        MutationRuntime runtime = MutationRuntime.of(player);
        // Saved so the test can check that releasing the last flight source puts the flying speed
        // back.
        float originalSpeed = player.getAbilities().getFlyingSpeed();
        data.selected(Mutation.MAGNETISM);
        // Input slot 8 toggles Magnetic Field.
        MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
        helper.assertTrue(MagneticField.active(player) && player.getAbilities().mayfly
                        && !player.getAbilities().flying,
                "Magnetic Field grants flight permission without forcing a takeoff");

        // Telekinetic flight is switched on first; ending the field on slot 8 afterwards must keep
        // the player flying on that remaining source.
        PsychicPowers.toggle(player, Ability.FLIGHT);
        data.selected(Mutation.MAGNETISM);
        MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
        helper.assertTrue(player.getAbilities().mayfly && player.getAbilities().flying,
                "Ending Magnetic Field preserves an active telekinetic flight source");
        // Switching off telekinetic flight when no other source is left must clear both flags and
        // restore the saved speed.
        PsychicPowers.toggle(player, Ability.FLIGHT);
        helper.assertTrue(!player.getAbilities().mayfly && !player.getAbilities().flying
                        && player.getAbilities().getFlyingSpeed() == originalSpeed,
                "The last flight source restores survival permissions and speed");

        // Adding Magnetism to the toggled set and calling updateFlight turns the field's flight on
        // without going through input.
        runtime.toggled.add(Mutation.MAGNETISM);
        MagneticField.updateFlight(player);
        data.selected(Mutation.ENERGY_MANIPULATION);
        // The first Energy Flight input starts it and the second, after the field has ended, stops
        // it, so the second release is the last permission.
        EnergyPowers.input(player, Ability.ENERGY_FLIGHT, 0);
        runtime.toggled.remove(Mutation.MAGNETISM);
        MagneticField.updateFlight(player);
        helper.assertTrue(player.getAbilities().mayfly && player.getAbilities().flying,
                "Ending Magnetic Field preserves Energy Flight");
        EnergyPowers.input(player, Ability.ENERGY_FLIGHT, 0);
        helper.assertTrue(!player.getAbilities().mayfly, "Energy Flight releases its final permission");

        // Solar Flight is started before the field, so ending Solar Flight must leave the field's
        // permission in place.
        SolarFlight.update(player, true);
        runtime.toggled.add(Mutation.MAGNETISM);
        MagneticField.updateFlight(player);
        SolarFlight.update(player, false);
        helper.assertTrue(player.getAbilities().mayfly,
                "Ending Solar Flight preserves Magnetic Field flight");

        // With zero energy the field can no longer hold flight, and the next updateFlight removes
        // mayfly at once.
        data.energy(0);
        MagneticField.updateFlight(player);
        helper.assertTrue(!player.getAbilities().mayfly,
                "Depleting field energy revokes magnetic flight immediately");

        // A non-owner external permission is preserved once X-Gene has no flight source left.
        data.energy(100);
        // These flags are set while the field is active but were not granted by any X-Gene source,
        // so clearing the toggled set must leave them as they are.
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        MagneticField.updateFlight(player);
        runtime.toggled.clear();
        MagneticField.updateFlight(player);
        helper.assertTrue(player.getAbilities().mayfly && player.getAbilities().flying,
                "Pre-existing external flight permissions survive field deactivation");
        // Runtime state is discarded so the toggles and flight sources from this test are cleared.
        MutationRuntime.discard(player);
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void suppliedArmorReplacesOldItems(GameTestHelper helper) {
        // 16 armor items are expected: five suits of three pieces each make 15, plus the Dense
        // Helmet.
        long armorCount = BuiltInRegistries.ITEM.entrySet().stream()
                .filter(entry -> entry.getKey().location().getNamespace().equals("xgene")
                        && entry.getValue() instanceof ArmorItem)
                .count();
        helper.assertTrue(armorCount == 16, "The mod contains exactly five three-piece suits and the dense helmet");
        // Suit pieces follow the pattern xmensuit<n>_<piece> for n from 1 to 5.
        for (int series = 1; series <= 5; series++) {
            for (String piece : new String[] { "chestplate", "leggings", "boots" }) {
                helper.assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(
                        "xgene", "xmensuit" + series + "_" + piece)), "Supplied suit pieces are registered");
            }
        }
        // Scans the registry's entries for an exact key match instead of using a lookup, so an
        // entry only counts if it is actually registered under that name.
        helper.assertTrue(BuiltInRegistries.ITEM.entrySet().stream().noneMatch(entry ->
                entry.getKey().location().equals(ResourceLocation.fromNamespaceAndPath(
                        "xgene", "wolverine_suit_chestplate"))),
                "Retired armor has no active registration, even if Forge retains a saved-item migration alias");
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(
                        "xgene", "yellow_visor"))
                        && BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(
                        "xgene", "storm_white_cape")),
                "Visors and capes are retained");
        // Old suit ids map to their numbered replacements, while retained items such as visors
        // have no replacement and return null.
        helper.assertTrue(ArmorMigration.replacement("xmen_suit_chestplate").equals("xmensuit1_chestplate")
                && ArmorMigration.replacement("yellow_visor") == null, "Saved armor remapping never replaces visors");
        helper.succeed();
    }
}
