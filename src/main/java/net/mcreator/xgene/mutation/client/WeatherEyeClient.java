/*
 * Keeps the eye style of each player as confirmed by the server, and answers which style to draw.
 * The local player always gets the live config values, so edits show at once. Other players get
 * the cached value, or DEFAULT if none is cached. A client tick resends the configured style until
 * the server echoes back an equal one through accept().
 */
package net.mcreator.xgene.mutation.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.xgene.mutation.VisualConfig;
import net.mcreator.xgene.mutation.WeatherEyeSettings;
import net.mcreator.xgene.mutation.WeatherNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class WeatherEyeClient {
    /**
     * Cache of sender UUID to cleaned style; it is cleared when full and on logout.
     */
    private static final Map<UUID, WeatherEyeSettings.Style> STYLES = new HashMap<>();
    /**
     * Last style the server echoed for the local player; null until then, so the first check
     * always sends.
     */
    private static WeatherEyeSettings.Style confirmedLocal;

    /**
     * Incoming styles are cleaned before use. The cache is cleared only when it is full and the
     * sender is new, so updating an existing sender never wipes it; the 1025th distinct sender
     * leaves a cache of size 1.
     */
    public static void accept(UUID sender, WeatherEyeSettings.Style style) {
        WeatherEyeSettings.Style clean = WeatherEyeSettings.clean(style);
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(sender)) confirmedLocal = clean;
        if (STYLES.size() >= 1024 && !STYLES.containsKey(sender)) STYLES.clear();
        STYLES.put(sender, clean);
    }

    /**
     * The local player's own style never comes from the cache, even after the server echoes it.
     */
    public static WeatherEyeSettings.Style style(UUID uuid) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(uuid)) return configuredStyle();
        return STYLES.getOrDefault(uuid, WeatherEyeSettings.DEFAULT);
    }

    /**
     * Reads and cleans the four config values on every call; tick() compares this result with the
     * confirmed style.
     */
    static WeatherEyeSettings.Style configuredStyle() {
        return WeatherEyeSettings.clean(new WeatherEyeSettings.Style(
                VisualConfig.WEATHER_EYE_Y.get().floatValue(),
                VisualConfig.WEATHER_EYE_WIDTH.get().floatValue(),
                VisualConfig.WEATHER_EYE_HEIGHT.get().floatValue(),
                VisualConfig.WEATHER_EYE_SPACING.get().floatValue()));
    }

    /**
     * Cleaning first means the config stores exactly what configuredStyle would rebuild. SPEC.save
     * persists the changes.
     */
    static void save(WeatherEyeSettings.Style style) {
        WeatherEyeSettings.Style clean = WeatherEyeSettings.clean(style);
        VisualConfig.WEATHER_EYE_Y.set((double) clean.verticalOffset());
        VisualConfig.WEATHER_EYE_WIDTH.set((double) clean.width());
        VisualConfig.WEATHER_EYE_HEIGHT.set((double) clean.height());
        VisualConfig.WEATHER_EYE_SPACING.set((double) clean.spacing());
        VisualConfig.SPEC.save();
    }

    // Every 40 ticks, resends the configured style while it differs from the one the server confirmed.
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Needs both a player and a live connection. The schedule follows the player's own
        // tickCount, so it restarts when a new player entity is created.
        if (minecraft.player != null && minecraft.getConnection() != null
                && minecraft.player.tickCount % 40 == 0) {
            WeatherEyeSettings.Style style = configuredStyle();
            if (!style.equals(confirmedLocal)) WeatherNetwork.sendEyeStyle(style);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Forgetting confirmedLocal forces the configured style to be sent again on the next
        // server.
        STYLES.clear();
        confirmedLocal = null;
    }
}
