/*
 * Game tests for throwing, recalling, chaining, magnetic transfer and blocking with the vibranium
 * shield. Each test spawns fake survival players, calls VibraniumShield, VibraniumThrown,
 * ShieldMagnetism and ShieldCombat directly, and ticks the thrown entity by hand instead of
 * waiting on world ticks. All work sits in try/finally, so cleanup discards the player's thrown
 * shields, its MutationRuntime state and the player itself even when an assertion throws.
 * test.succeed is reached only after every assertion has passed.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class VibraniumGameTests {
    /**
     * Fake player fixed in survival mode that reports itself as still connected, and whose
     * canHarmPlayer allows damage to any player it is not allied with, so attacker and defender
     * fighters can hurt each other.
     */
    private static final class Fighter extends FakePlayer {
        Fighter(ServerLevel level) {
            // A random UUID keeps two fighters in one test, such as user and carrier, distinct
            // players.
            super(level, new GameProfile(UUID.randomUUID(), "VibraniumTest"));
            setGameMode(GameType.SURVIVAL);
        }

        @Override public boolean hasDisconnected() { return false; }

        @Override public boolean canHarmPlayer(Player player) {
            return !this.isAlliedTo(player);
        }
    }

    /**
     * Places a fighter at the block centre (0.5, 248, 0.5) relative to the test origin plus
     * offset, with yaw and pitch 0 so its look vector is (0, 0, 1); a positive Z offset therefore
     * puts another entity directly in front of it.
     */
    private static Fighter fighter(GameTestHelper test, Vec3 offset) {
        Fighter player = new Fighter(test.getLevel());
        player.setPos(test.absoluteVec(new Vec3(0.5, 248.0, 0.5)).add(offset));
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        // Adding the player to the level lets getEntitiesOfClass searches and inventory-driven
        // logic see it.
        test.getLevel().addNewPlayer(player);
        return player;
    }

    /**
     * Removes this player's thrown shields within 40 blocks before the player, so no in-flight
     * shield outlives its owner.
     */
    private static void cleanup(Fighter player) {
        for (VibraniumThrown shield : player.serverLevel().getEntitiesOfClass(VibraniumThrown.class,
                player.getBoundingBox().inflate(40.0), s -> s.getOwner() == player)) {
            shield.discard();
        }
        MutationRuntime.discard(player);
        player.discard();
    }

    /**
     * Throws IndexOutOfBoundsException when no thrown shield owned by the player is within 40
     * blocks, which fails the test; with several, the first in the list is used.
     */
    private static VibraniumThrown shot(Fighter player) {
        return player.serverLevel().getEntitiesOfClass(VibraniumThrown.class,
                player.getBoundingBox().inflate(40.0), s -> s.getOwner() == player).get(0);
    }

    /**
     * A nonzero damage value and a custom name let ItemStack.matches detect any damage or name
     * data lost during the throw and return.
     */
    private static ItemStack shield() {
        ItemStack shield = new ItemStack(VibraniumShield.ITEM.get());
        shield.setDamageValue(27);
        shield.set(DataComponents.CUSTOM_NAME, Component.literal("Test shield"));
        return shield;
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void throwReturnsTheExactSingleItem(GameTestHelper test) {
        Fighter player = fighter(test, Vec3.ZERO);
        try {
            ItemStack original = shield();
            player.getInventory().setItem(0, original);
            // The slot is hotbar 0, which is the selected slot of a fresh inventory, so the shield
            // counts as the main-hand item.
            test.assertTrue(VibraniumShield.throwShield(player) && player.getMainHandItem().isEmpty(),
                    "Throw removes the physical item from the hand");

            VibraniumThrown shot = shot(player);
            // The second throw must fail because slot() no longer finds a shield and the 12-step
            // throw cooldown is active.
            test.assertTrue(ItemStack.matches(shot.getItem(), original) && !VibraniumShield.throwShield(player),
                    "Throw preserves damage/name and cannot duplicate an in-flight shield");
            shot.recall();
            // At most 8 manual ticks, stopping early once the returning entity removes itself.
            for (int i = 0; i < 8 && !shot.isRemoved(); i++) shot.tick();
            test.assertTrue(shot.isRemoved() && ItemStack.matches(player.getMainHandItem(), original),
                    "Returning shield restores its original empty slot and exact item data");
        } finally {
            cleanup(player);
        }
        test.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void shieldChainsOncePerTargetAndSavesItsState(GameTestHelper test) {
        Fighter player = fighter(test, Vec3.ZERO);
        Cow first = EntityType.COW.create(test.getLevel());
        Cow second = EntityType.COW.create(test.getLevel());
        // No AI and no gravity keep the cows at 4 and 5.5 blocks in front of the player for the
        // whole flight.
        for (Cow cow : new Cow[] {first, second}) {
            cow.setNoAi(true);
            cow.setNoGravity(true);
        }
        first.setPos(player.position().add(0.0, 0.0, 4.0));
        second.setPos(player.position().add(0.0, 0.0, 5.5));
        test.getLevel().addFreshEntity(first);
        test.getLevel().addFreshEntity(second);
        try {
            player.getInventory().setItem(0, shield());
            VibraniumShield.throwShield(player);
            VibraniumThrown shot = shot(player);
            // Up to 18 ticks for the shield to reach the first cow, chain to the second and come
            // back.
            for (int i = 0; i < 18 && !shot.isRemoved(); i++) shot.tick();
            // Cows start at 10 health, so both ending at exactly 4.0 means any extra hit on either
            // cow fails the check.
            test.assertTrue(first.getHealth() == 4.0F && second.getHealth() == 4.0F && shot.isRemoved()
                    && VibraniumShield.is(player.getMainHandItem()),
                    "Shield seeks an unhit enemy within four blocks across, hits each once, then returns: "
                            + first.getHealth() + " / " + second.getHealth() + " removed=" + shot.isRemoved()
                            + " pos=" + shot.position() + " item=" + player.getMainHandItem());

            // An unspawned entity recalled with original slot 0 is saved, loaded into a blank
            // entity built from the registered type, and saved again, so the round trip covers
            // both read and write.
            VibraniumThrown mid = new VibraniumThrown(player, player.getMainHandItem().copy(), 0);
            mid.recall();
            CompoundTag tag = new CompoundTag();
            mid.addAdditionalSaveData(tag);
            VibraniumThrown loaded = new VibraniumThrown(VibraniumShield.THROWN.get(), test.getLevel());
            loaded.readAdditionalSaveData(tag);
            CompoundTag saved = new CompoundTag();
            loaded.addAdditionalSaveData(saved);
            test.assertTrue(saved.getBoolean("Returning") && saved.getInt("OriginalSlot") == 0
                    && ItemStack.matches(mid.getItem(), loaded.getItem()),
                    "Return state, original slot and item survive entity serialization");
            mid.discard();
            loaded.discard();
        } finally {
            first.discard();
            second.discard();
            cleanup(player);
        }
        test.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void fullInventoryDropsOneReturnedShield(GameTestHelper test) {
        Fighter player = fighter(test, Vec3.ZERO);
        List<ItemEntity> drops = new ArrayList<>();
        try {
            player.getInventory().setItem(0, shield());
            VibraniumShield.throwShield(player);
            VibraniumThrown shot = shot(player);
            // Slots 0 to 35 are the hotbar and main inventory; they are filled after the throw so
            // the returning shield has nowhere to go.
            for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                player.getInventory().setItem(slot, new ItemStack(Items.COBBLESTONE, 64));
            }
            shot.recall();
            for (int i = 0; i < 8 && !shot.isRemoved(); i++) shot.tick();
            // Only shield item entities within 3 blocks are counted, and each is discarded in
            // finally.
            drops.addAll(test.getLevel().getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(3.0), item -> VibraniumShield.is(item.getItem())));
            test.assertTrue(shot.isRemoved() && drops.size() == 1 && drops.get(0).getItem().getCount() == 1,
                    "A full inventory leaves exactly one physical shield drop");
        } finally {
            for (ItemEntity drop : drops) drop.discard();
            cleanup(player);
        }
        test.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void magnetismPullsCarriedAndThrownShields(GameTestHelper test) {
        Fighter user = fighter(test, Vec3.ZERO);
        // The carrier stands 4 blocks in front of the user, and its shield sits in slot 12,
        // outside the hotbar.
        Fighter carrier = fighter(test, new Vec3(0.0, 0.0, 4.0));
        try {
            carrier.getInventory().setItem(12, shield());
            test.assertTrue(ShieldMagnetism.pull(user, 12.0, false)
                    && carrier.getInventory().getItem(12).isEmpty(),
                    "A targeted magnetic pull transfers a stored shield off another player");
            // The pull leaves a thrown shield owned by the user, which is then ticked home.
            VibraniumThrown shot = shot(user);
            for (int i = 0; i < 8 && !shot.isRemoved(); i++) shot.tick();
            test.assertTrue(VibraniumShield.is(user.getInventory().getItem(0)),
                    "The pulled shield arrives in the magnetism user's inventory");

            // The throw's return value is not checked; shot() fails the test if no thrown shield
            // appears.
            VibraniumShield.throwShield(user);
            VibraniumThrown thrown = shot(user);
            // Moves the shield 1 block up and 1 block further along +Z from the carrier, which is
            // in front of a carrier at yaw 0.
            thrown.setPos(carrier.position().add(0.0, 1.0, 1.0));
            carrier.setYRot(0.0F);
            test.assertTrue(ShieldMagnetism.pull(carrier, 12.0, true) && thrown.getOwner() == carrier,
                    "A thrown shield changes owner under magnetic capture");
            for (int i = 0; i < 8 && !thrown.isRemoved(); i++) thrown.tick();
            test.assertTrue(VibraniumShield.is(carrier.getInventory().getItem(0))
                    && user.getInventory().getItem(0).isEmpty(),
                    "Magnetic capture transfers the single shield without leaving an original copy");
        } finally {
            cleanup(user);
            cleanup(carrier);
        }
        test.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void heldShieldBlocksFrontBeamsArrowsAndClaws(GameTestHelper test) {
        // The attacker stands 5 blocks along +Z, in front of a defender that faces +Z.
        Fighter defender = fighter(test, Vec3.ZERO);
        Fighter attacker = fighter(test, new Vec3(0.0, 0.0, 5.0));
        try {
            defender.getInventory().setItem(12, shield());
            // Slot 12 is not a hand, so back() reports the shield while blocking() stays false
            // until the item is in use.
            test.assertTrue(!VibraniumShield.back(defender).isEmpty() && !VibraniumShield.blocking(defender),
                    "Stored shield is available for back rendering without granting passive blocking");
            // Moving the stack to selected slot 0 and starting to use it makes blocking() true,
            // and back() now returns empty because a hand holds the shield.
            defender.getInventory().setItem(0, defender.getInventory().removeItemNoUpdate(12));
            defender.startUsingItem(InteractionHand.MAIN_HAND);

            Vec3 beamStart = attacker.getEyePosition();
            // The beam ends 3 blocks behind the defender's eyes, so its segment passes through the
            // defender.
            Vec3 beamEnd = defender.getEyePosition().add(0.0, 0.0, -3.0);
            ShieldCombat.Contact contact = ShieldCombat.intercept(test.getLevel(), attacker, beamStart,
                    beamEnd, 0.15F, true);
            test.assertTrue(contact != null && contact.shield().special() == ShieldCombat.Special.VIBRANIUM
                    && VibraniumShield.back(defender).isEmpty(),
                    "A raised shield clips a beam before it reaches the player and leaves the back");
            // Start is 4 blocks behind the defender and the movement runs along the look
            // direction, so contact() returns positive infinity.
            test.assertTrue(!Double.isFinite(VibraniumShield.contact(defender,
                    defender.position().add(0.0, 1.0, -4.0), new Vec3(0.0, 0.0, 8.0), 0.1)),
                    "A raised shield leaves attacks from behind unblocked");

            // The arrow starts 2 blocks in front at chest height and moves toward the defender
            // along -Z.
            Arrow arrow = new Arrow(defender.level(), defender.getX(), defender.getY() + 1.0,
                    defender.getZ() + 2.0, new ItemStack(Items.ARROW), null);
            arrow.setOwner(attacker);
            arrow.setDeltaMovement(0.0, 0.0, -2.0);
            test.assertTrue(ShieldCombat.deflect(defender, arrow, defender.position().add(0.0, 1.0, 0.8))
                    && arrow.isRemoved(), "A raised shield stops an incoming arrow");

            // The attacker gets claws and an adamantium skeleton with claws toggled on, so the
            // 8-damage player attack counts as a metal claw strike.
            MutationData data = MutationData.of(attacker);
            data.grant(Mutation.CLAWS);
            data.grant(Mutation.ADAMANTIUM_SKELETON);
            MutationRuntime.of(attacker).toggled.add(Mutation.CLAWS);
            LivingIncomingDamageEvent hit = new LivingIncomingDamageEvent(defender,
                    new DamageContainer(attacker.damageSources().playerAttack(attacker), 8.0F));
            int beforeClaw = defender.getMainHandItem().getDamageValue();
            ShieldCombat.attack(hit);
            test.assertTrue(hit.isCanceled()
                    && defender.getMainHandItem().getDamageValue() == beforeClaw + 1
                    && MagneticMaterials.weapon(attacker, 1),
                    "Adamantium-claw contact is a metallic blocked impact that wears the shield");

            // Once the item is no longer in use, blocking() is false and the same beam must pass.
            defender.stopUsingItem();
            test.assertTrue(ShieldCombat.intercept(test.getLevel(), attacker, beamStart, beamEnd,
                    0.15F, true) == null,
                    "Lowering the shield immediately allows beams through");
        } finally {
            cleanup(defender);
            cleanup(attacker);
        }
        test.succeed();
    }
}
