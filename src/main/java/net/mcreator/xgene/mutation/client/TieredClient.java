/*
 * Client-side handling of tiered powers. It caps how far the field of view widens while a speed
 * power is active, and it slows the charge-up of bows, crossbows and tridents for the local player
 * by TieredPowers.attackTimeFactor. useProgress and previousItem carry the fractional charge state
 * between use-tick events, and the client tick resets both whenever the player stops using an
 * item.
 */
package net.mcreator.xgene.mutation.client;

import net.mcreator.xgene.mutation.TieredPowers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class TieredClient {
    private static double useProgress;
    private static ItemStack previousItem = ItemStack.EMPTY;

    private TieredClient() {}

    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        // Taking the minimum only ever lowers the modifier: it is capped at 1.05 in speed focus
        // and 1.15 otherwise, and a smaller value from elsewhere is kept.
        if (MutationClient.data().speedActive())
            event.setNewFovModifier(Math.min(event.getNewFovModifier(),
                    CharacterClient.data().getBoolean("speedFocus") ? 1.05f : 1.15f));
    }

    @SubscribeEvent
    public static void rangedUse(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof LocalPlayer player)
                || !(event.getItem().getItem() instanceof BowItem
                        || event.getItem().getItem() instanceof CrossbowItem
                        || event.getItem().getItem() instanceof TridentItem)) return;
        // The stacks are compared by reference, so a new ItemStack instance restarts the
        // accumulator at zero.
        if (previousItem != event.getItem()) {
            previousItem = event.getItem();
            useProgress = 0.0;
        }
        double factor = TieredPowers.attackTimeFactor(player);
        if (factor == 1.0) {
            useProgress = 0.0;
            return;
        }
        // Stretch the use duration so charging advances only factor ticks per tick
        useProgress += factor;
        // Each tick adds factor to the total. While the total is below one, the remaining duration
        // is raised by one, which cancels that tick's countdown. With factor 0.5, the first tick
        // reaches 0.5 and is cancelled; the next reaches 1.0, counts, and drops back to 0.0, so
        // charging takes twice as long.
        if (useProgress < 1.0)
            event.setDuration(event.getDuration() + 1);
        else
            useProgress -= 1.0;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Resetting here stops leftover progress from one draw from carrying into the next.
        if (player == null || !player.isUsingItem()) {
            previousItem = ItemStack.EMPTY;
            useProgress = 0.0;
        }
    }
}
