/*
 * Server-side event hooks that keep each player's cape slot consistent across the player
 * lifecycle. Login, respawn and dimension change broadcast the player's worn style to the player
 * and to anyone tracking them. When one player starts tracking another, the tracked player's style
 * is sent to the viewer only. Logout and clone drop the cached CapeInventory so it is rebuilt
 * later from persisted data; clone first copies the saved slot to the new entity. On death without
 * keepInventory, the cape slot is emptied and its item normally joins the death drops.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "xgene")
public final class CapeEvents {
    private CapeEvents() {}

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CapeNetwork.sync(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Capes.forget(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The copy runs first because it reads the original entity's persisted data. Forgetting
        // the original then releases its cached inventory.
        Capes.copy(event.getOriginal(), event.getEntity());
        if (event.getOriginal() instanceof ServerPlayer player) Capes.forget(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CapeNetwork.sync(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CapeNetwork.sync(player);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer player) CapeNetwork.sync(viewer, player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent event) {
        // Registered at LOWEST priority, so this runs after listeners of higher priority. With
        // keepInventory on, the cape stays in the slot.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        Capes.CapeInventory inventory = Capes.inventory(player);
        // removeItemNoUpdate does not call setChanged, so it is called explicitly below to persist
        // the empty slot and resync the player.
        ItemStack stack = inventory.removeItemNoUpdate(0);
        if (stack.isEmpty()) return;
        inventory.setChanged();
        // A stack carrying the prevent-equipment-drop effect still leaves the slot but is not
        // added as a drop.
        if (!EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
            // Spawned 0.4 above the player's feet, with the standard pickup delay.
            ItemEntity dropped = new ItemEntity(player.level(), player.getX(), player.getY() + 0.4D, player.getZ(), stack);
            dropped.setDefaultPickUpDelay();
            event.getDrops().add(dropped);
        }
    }
}
