/*
 * Registers the vibranium shield item and its thrown entity type, holds the server rules for
 * finding, throwing and blocking with the shield, and keeps each player's back-carried shield
 * synced to clients. throwShield moves a stack out of one inventory slot into a VibraniumThrown
 * that remembers that slot. blocking, facing and contact decide whether a raised shield stops
 * something, and impact plays its feedback and wear. The tick, tracking and logout handlers share
 * the BACK and THROWS maps keyed by player. register must run on the mod bus before ITEM or THROWN
 * resolve.
 */
package net.mcreator.xgene.mutation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "xgene")
public final class VibraniumShield extends ShieldItem {
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "xgene");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "xgene");
    public static final DeferredHolder<Item, Item> ITEM =
            ITEMS.register("vibranium_shield", VibraniumShield::new);
    /**
     * A 0.65 by 0.65 hitbox, tracked up to 96 blocks and updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VibraniumThrown>> THROWN =
            ENTITIES.register("vibranium_shield", () -> EntityType.Builder.<VibraniumThrown>of(
                    VibraniumThrown::new, MobCategory.MISC).sized(0.65F, 0.65F)
                    .clientTrackingRange(96).updateInterval(1)
                    .build("xgene:vibranium_shield"));
    /**
     * Last back stack sent per player, used to skip redundant packets; weak keys plus logout
     * removal keep players from being retained.
     */
    private static final Map<ServerPlayer, ItemStack> BACK = new WeakHashMap<>();
    /**
     * The MutationManager.now value before which a new throw is refused.
     */
    private static final Map<ServerPlayer, Long> THROWS = new WeakHashMap<>();

    private VibraniumShield() {
        super(new Properties().durability(4096).fireResistant()
                .rarity(Rarity.EPIC));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    public static boolean is(ItemStack stack) {
        // isBound keeps this false instead of failing when called before registration completes.
        return ITEM.isBound() && !stack.isEmpty() && stack.is(ITEM.get());
    }

    static boolean blocking(ServerPlayer player) {
        // Only a raised shield counts; a shield that is merely held or stored never blocks.
        return player.isAlive() && !player.isSpectator()
                && player.isUsingItem() && is(player.getUseItem());
    }

    /**
     * Returns the first stored shield only when neither hand holds one, so a shield is never both
     * in hand and on the back. The live stack is returned, so callers that keep it must copy it.
     */
    static ItemStack back(Player player) {
        if (!is(player.getMainHandItem()) && !is(player.getOffhandItem())) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (is(player.getInventory().getItem(slot))) {
                    return player.getInventory().getItem(slot);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Search order is the selected hotbar slot, then 40 for the offhand, then the first inventory
     * slot holding a shield, with -1 for none. For example, a shield only in slot 12 gives 12.
     */
    static int slot(ServerPlayer player) {
        if (is(player.getMainHandItem())) return player.getInventory().selected;
        if (is(player.getOffhandItem())) return Inventory.SLOT_OFFHAND;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (is(player.getInventory().getItem(slot))) return slot;
        }
        return -1;
    }

    /**
     * The entity gets a copy and is spawned before the slot is cleared, so a failed spawn leaves
     * the item untouched.
     */
    static boolean throwShield(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()
                || MutationManager.now(player) < THROWS.getOrDefault(player, 0L)) return false;
        int slot = slot(player);
        if (slot < 0) return false;
        ItemStack original = player.getInventory().getItem(slot);
        VibraniumThrown shot = new VibraniumThrown(player, original.copy(), slot);
        if (!player.serverLevel().addFreshEntity(shot)) return false;
        // If spawning replaced the stack object in that slot, the shot is dropped rather than
        // leaving two shields.
        if (player.getInventory().getItem(slot) != original) {
            shot.discard();
            return false;
        }
        // Stopping use first ends blocking before the used stack vanishes from the slot.
        player.stopUsingItem();
        player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.getInventory().setChanged();
        // A throw at now 100 refuses further throws until now reaches 112.
        THROWS.put(player, MutationManager.now(player) + 12L);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.65F, 1.2F);
        return true;
    }

    static void impact(ServerPlayer player, Vec3 point, boolean sparks) {
        if (sparks) {
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    point.x, point.y, point.z, 7, 0.13, 0.13, 0.13, 0.03);
        }
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.6F, 1.25F);
        // Wear applies only while the shield is raised, so a stored shield takes no durability.
        if (blocking(player)) {
            player.getUseItem().hurtAndBreak(1, player,
                    LivingEntity.getSlotForHand(player.getUsedItemHand()));
        }
    }

    static boolean facing(ServerPlayer player, Vec3 source) {
        // A source counts as in front when the direction from the box centre to it has a dot
        // product with the look vector above 0.1, about 84 degrees either side; a null source
        // never counts.
        return blocking(player) && source != null && source.subtract(
                player.getBoundingBox().getCenter()).normalize()
                .dot(player.getLookAngle()) > 0.1;
    }

    /**
     * Models the raised shield as a 1.6 by 2.2 rectangle, widened by radius, 0.6 ahead of the
     * point one block above the feet and facing the look. It returns the fraction of movement
     * where start plus movement crosses that plane, or positive infinity. Example: look (0,0,1) at
     * the origin, start (0,1,5), movement (0,0,-8) gives speed -8, distance -4.4 / -8 = 0.55,
     * local offset zero, result 0.55. Movement along the look, as from behind, has speed of zero
     * or more and is rejected.
     */
    static double contact(ServerPlayer player, Vec3 start, Vec3 movement, double radius) {
        if (!blocking(player)) return Double.POSITIVE_INFINITY;
        Vec3 look = player.getLookAngle();
        Vec3 center = player.position().add(0.0, 1.0, 0.0).add(look.scale(0.6));
        double speed = look.dot(movement);
        if (speed >= -1.0E-8) return Double.POSITIVE_INFINITY;
        double distance = center.subtract(start).dot(look) / speed;
        if (distance < 0.0 || distance > 1.0) return Double.POSITIVE_INFINITY;
        Vec3 local = start.add(movement.scale(distance)).subtract(center);
        // Falls back to the X axis when the look is nearly vertical, because the cross product
        // with world up would be near zero.
        Vec3 right = look.cross(Math.abs(look.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(look).normalize();
        return Math.abs(local.dot(right)) <= 0.8 + radius
                && Math.abs(local.dot(up)) <= 1.1 + radius ? distance : Double.POSITIVE_INFINITY;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack back = back(player);
        ItemStack old = BACK.get(player);
        // Sends on first sight, on any change, and every 40 ticks as a refresh; the stored copy
        // prevents a later comparison against the same mutated live stack.
        if (old == null || !ItemStack.matches(old, back) || player.tickCount % 40 == 0) {
            BACK.put(player, back.copy());
            ShieldNetwork.back(player, player, back);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer player) {
            // Sends the target's back shield at once to a player who starts tracking it, without
            // waiting for a change or refresh.
            ShieldNetwork.back(viewer, player, back(player));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BACK.remove(player);
            THROWS.remove(player);
        }
    }
}
