/*
 * Keeps a client cache of the cape style each player wears, opens the cape menu from a key or an
 * inventory button, and hands cape drawing to CapeLayer. wearing tells CapeLayer to forget a
 * player whenever that player's style changes or is evicted, and logout wipes the cache, the
 * buttons and CapeLayer together. The tick handler asks for a cape refresh shortly after each new
 * local player object appears.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.CapeNetwork;
import net.mcreator.xgene.mutation.CapeStyle;
import net.mcreator.xgene.mutation.Capes;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class CapeClient {
    /**
     * The default key is J. It is registered by CapeRegistration.keys and polled in tick.
     */
    static final KeyMapping OPEN = new KeyMapping("key.xgene.cape", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.xgene");
    /**
     * Insertion order makes the first key the oldest entry for eviction. Putting a player who is
     * already present keeps that player's original position.
     */
    private static final LinkedHashMap<UUID, CapeStyle> WORN = new LinkedHashMap<>();
    /**
     * Compared by identity each tick, so a new local player object restarts the refresh countdown.
     */
    private static LocalPlayer localPlayer;
    private static int refreshTicks;
    private static final Map<InventoryScreen, Button> BUTTONS = new WeakHashMap<>();
    private CapeClient() {}

    /** Caches a player's equipped style; changing it makes CapeLayer forget the player. */
    public static void wearing(UUID player, String style) {
        CapeStyle resolved = CapeStyle.find(style);
        // Compares by identity against the resolved style. Any change, including to or from null,
        // drops CapeLayer's state for the player.
        if (WORN.get(player) != resolved) CapeLayer.forget(player);
        if (resolved == null) WORN.remove(player); else WORN.put(player, resolved);
        // Caps the cache at 512 players by dropping the earliest inserted player and that player's
        // CapeLayer state.
        if (WORN.size() > 512) { UUID oldest = WORN.keySet().iterator().next(); WORN.remove(oldest); CapeLayer.forget(oldest); }
    }

    public static CapeStyle style(UUID player) { return WORN.get(player); }

    /**
     * Clears all per-connection state. Resetting refreshTicks and localPlayer makes the next
     * player trigger fresh refreshes.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { WORN.clear(); BUTTONS.clear(); CapeLayer.clear(); localPlayer = null; refreshTicks = 0; }

    /** Refreshes capes and opens the menu from the bound key. */
    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft instance = Minecraft.getInstance();
        if (instance.player == null) return;
        if (localPlayer != instance.player) { localPlayer = instance.player; refreshTicks = 0; }
        // Request a refresh twice shortly after the local player changes.
        if (++refreshTicks == 10 || refreshTicks == 60) CapeNetwork.refresh();
        // Key presses are left unconsumed while any screen is open.
        if (instance.screen != null) return;
        while (OPEN.consumeClick()) CapeNetwork.open();
    }

    @SubscribeEvent public static void inventoryButton(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // A 28×18 button at fixed offsets from the inventory's top-left corner. The weak map
            // drops it when the screen is collected.
            Button button = Button.builder(Component.literal("Cape"), pressed -> CapeNetwork.open()).bounds(screen.getGuiLeft() + 75, screen.getGuiTop() + 62, 28, 18).build();
            BUTTONS.put(screen, button); event.addListener(button);
        }
    }

    @SubscribeEvent public static void positionButton(ScreenEvent.Render.Pre event) {
        // Repositions the button before every render, so it follows guiLeft and guiTop if they
        // change after init.
        if (event.getScreen() instanceof InventoryScreen screen && BUTTONS.containsKey(screen)) { BUTTONS.get(screen).setX(screen.getGuiLeft() + 75); BUTTONS.get(screen).setY(screen.getGuiTop() + 62); }
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class CapeRegistration {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(OPEN); }
        /**
         * The factory builds a CapeScreen over each CapeMenu that Capes.MENU creates.
         */
        @SubscribeEvent public static void setup(RegisterMenuScreensEvent event) { event.register(Capes.MENU.get(), CapeScreen::new); }
        /** Draws capes: a layer on each player renderer hands its frame to renderEquipped. */
        @SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model skin : event.getSkins())
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) renderer.addLayer(new RenderLayer<>(renderer) {
                    @Override public void render(PoseStack stack, MultiBufferSource source, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                        renderEquipped(getParentModel(), stack, source, packedLight, player, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
                    }
                });
        }
    }

    /** Delegates cape rendering to CapeLayer. */
    public static void renderEquipped(PlayerModel<AbstractClientPlayer> model, PoseStack stack, MultiBufferSource source, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) { CapeLayer.render(model, stack, source, packedLight, player, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch); }
}
