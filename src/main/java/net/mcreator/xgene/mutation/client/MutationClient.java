/*
 * Holds the client's copy of the mutation data snapshot and per-player appearance state that
 * renderers read. That state covers claw extension and strikes, cosmic skin and glow, and material
 * skins. It also turns key presses into MutationNetwork actions. accept and appearance fill the
 * maps from server data, and the renderers query them through the small static getters. tick sends
 * press, held, release and cycle actions each client tick, and logout empties every map along with
 * other renderers' caches. Claw animations are timed with System.nanoTime, while glow expiry uses
 * level game time.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.MutationData;
import net.mcreator.xgene.mutation.MutationLoadouts;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Client-side mutation companion UI and ability key handling. */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class MutationClient {
    /**
     * These are four animation frames, chosen by tickCount / 4 in cosmicSkin.
     */
    private static final ResourceLocation[] COSMIC_SKINS = {
        cosmicTexture(0), cosmicTexture(1), cosmicTexture(2), cosmicTexture(3)};
    private static final KeyMapping CYCLE = key("cycle", GLFW.GLFW_KEY_H);
    private static final KeyMapping MENU = key("menu", GLFW.GLFW_KEY_R);
    private static final KeyMapping TOGGLE_LOADOUT_HUD = key("loadout_hud", GLFW.GLFW_KEY_O);
    private static final KeyMapping TOGGLE_RESERVES_HUD = key("reserves_hud", GLFW.GLFW_KEY_I);
    /**
     * Array order is the slot index sent to the server and looked up in MutationLoadouts.slot. It
     * also indexes heldSlots and heldTicks, which both have length 8.
     */
    static final KeyMapping[] SLOTS = {key("slot_z", GLFW.GLFW_KEY_Z), key("slot_x", GLFW.GLFW_KEY_X),
        key("slot_c", GLFW.GLFW_KEY_C), key("secondary", GLFW.GLFW_KEY_V), key("primary", GLFW.GLFW_KEY_G),
        key("tertiary", GLFW.GLFW_KEY_B), key("slot_n", GLFW.GLFW_KEY_N), key("slot_m", GLFW.GLFW_KEY_M)};
    /**
     * All four maps are keyed by player UUID and may hold other players as well as the local one.
     * A claw entry is removed by extension once its retraction finishes.
     */
    private static final Map<UUID, Change> APPEARANCE = new HashMap<>();
    private static final Map<UUID, Strike> STRIKES = new HashMap<>();
    /**
     * The value is the game time when the glow ends. Presence alone switches on the cosmic skin,
     * even after the glow has expired.
     */
    private static final Map<UUID, Long> COSMIC = new HashMap<>();
    /**
     * 1 selects the diamond skin and 2 the steel skin. Other values are never stored.
     */
    private static final Map<UUID, Integer> MATERIAL = new HashMap<>();
    private static final ResourceLocation DIAMOND_SKIN = ResourceLocation.fromNamespaceAndPath(
        "xgene", "textures/entity/diamond_skin.png");
    private static final ResourceLocation STEEL_SKIN = ResourceLocation.fromNamespaceAndPath(
        "xgene", "textures/entity/steel_skin.png");
    /**
     * Starting from an empty snapshot means data() is never null before the server sends anything.
     */
    private static MutationData data = MutationData.fromSnapshot(new CompoundTag());
    /**
     * heldSlots marks slots whose held ability is being kept active. heldTicks counts ticks since
     * the press to pace KEEP_HELD.
     */
    private static final boolean[] heldSlots = new boolean[8];
    private static final int[] heldTicks = new int[8];

    /**
     * Every mapping is active only in game, shares one category, and has a translation key
     * prefixed key.xgene.
     */
    private static KeyMapping key(String id, int code) {
        return new KeyMapping("key.xgene." + id, KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, code, "key.categories.xgene");
    }

    public static void accept(CompoundTag snapshot) {
        if (snapshot == null) return;
        // When the active loadout changes, held flags are cleared without sending RELEASE, because
        // slot indexes now point at different bindings.
        int activeLoadout = MutationLoadouts.active(data);
        data = MutationData.fromSnapshot(snapshot);
        if (activeLoadout != MutationLoadouts.active(data)) Arrays.fill(heldSlots, false);
        LocalPlayer player = Minecraft.getInstance().player;
        // Only snapshots that carry visualClaws update the local player's look. An empty material
        // string means the claws are retracted.
        if (player != null && snapshot.contains("visualClaws")) {
            String material = snapshot.getString("visualClaws");
            appearance(player.getUUID(), !material.isEmpty(), data.clawLayout(true), data.clawLayout(false),
                snapshot.getBoolean("visualSolar"), snapshot.getInt("visualGlowTicks"),
                snapshot.getInt("visualMaterial"), material.equals("adamantium_claws"));
        }
    }

    public static void appearance(UUID id, boolean extended, int left, int right, boolean solar,
        int solarTicks, int cosmicMaterial, boolean adamantium) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded, now is 0, so a solar end time is just solarTicks.
        long now = level == null ? 0 : level.getGameTime();
        if (solar) COSMIC.put(id, now + solarTicks); else COSMIC.remove(id);
        if (cosmicMaterial == 1 || cosmicMaterial == 2) MATERIAL.put(id, cosmicMaterial);
        else MATERIAL.remove(id);
        Change previous = APPEARANCE.get(id);
        // There is nothing to animate when claws that were never shown are retracted.
        if (previous == null && !extended) return;
        // The animation start resets only when the extended state flips. Repeated updates with the
        // same state keep the old start, so the animation does not restart.
        long start = previous == null || previous.extended() != extended ? System.nanoTime() : previous.when();
        // On retraction, the previous adamantium flag is kept so the claws keep their look while
        // sliding back.
        APPEARANCE.put(id, new Change(extended, start, left, right, extended ? adamantium :
            previous != null && previous.adamantium()));
    }
    static boolean adamantiumClaws(UUID id) { Change c = APPEARANCE.get(id); return c != null && c.adamantium(); }
    static boolean cosmic(UUID id) { return COSMIC.containsKey(id); }

    private static ResourceLocation cosmicTexture(int frame) {
        return ResourceLocation.fromNamespaceAndPath("xgene",
            "textures/entity/sunspot_" + frame + ".png");
    }

    /** Cosmic takes precedence over material skins. */
    public static ResourceLocation cosmicSkin(AbstractClientPlayer player) {
        if (cosmic(player.getUUID()))
            return COSMIC_SKINS[(player.tickCount / 4) % COSMIC_SKINS.length];
        int material = MATERIAL.getOrDefault(player.getUUID(), 0);
        // null means no skin override for this player.
        return material == 1 ? DIAMOND_SKIN : material == 2 ? STEEL_SKIN : null;
    }
    static boolean cosmicGlow(UUID id) {
        ClientLevel level = Minecraft.getInstance().level;
        // A missing entry defaults to 0, which is never greater than game time, so the glow is
        // off.
        return level != null && COSMIC.getOrDefault(id, 0L) > level.getGameTime();
    }

    /**
     * Each player keeps only the latest strike, and a new one overwrites it.
     */
    public static void clawStrike(UUID id, int blade) { STRIKES.put(id, new Strike(blade, System.nanoTime())); }
    static int clawLayout(UUID id, boolean left) {
        // With no record, all three low bits (mask 7) are set for either hand.
        Change change = APPEARANCE.get(id); return change == null ? 1 | 2 | 4 : left ? change.left() : change.right();
    }
    /**
     * A strike lasts 220 ms and follows a sine arc that peaks at 110 ms. For example, at 55 ms
     * progress is 0.25 and the result is sin(pi/4) ≈ 0.71. Any other blade reads 0.
     */
    static float clawAttack(UUID id, int blade) {
        Strike strike = STRIKES.get(id);
        if (strike == null || strike.blade() != blade) return 0;
        float progress = (System.nanoTime() - strike.when()) / 220_000_000f;
        return progress >= 1 ? 0 : (float)Math.sin(progress * Math.PI);
    }

    /**
     * Extending or retracting takes 155 ms. This getter has a side effect: once a retraction
     * completes it deletes the record, so later calls return 0 and appearance treats the next
     * extension as fresh.
     */
    static float extension(UUID id) {
        Change change = APPEARANCE.get(id);
        if (change == null) return 0;
        float progress = Math.min(1, (System.nanoTime() - change.when()) / 155_000_000f);
        if (change.extended()) return progress;
        if (progress == 1) APPEARANCE.remove(id);
        return 1 - progress;
    }

    static MutationData data() { return data; }

    public static void openComputer(boolean attemptCheat) {
        Minecraft client = Minecraft.getInstance();
        // Does nothing while another screen is open or before a player exists. A cheat attempt
        // that is not allowed also opens nothing.
        if (client.player == null || client.screen != null) return;
        if (!attemptCheat) client.setScreen(new MutationScreen());
        else if (CheatScreen.allowed()) client.setScreen(new CheatScreen(null));
    }
    /**
     * Resets all per-player state and the shared caches so nothing from one session carries into
     * the next.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        APPEARANCE.clear(); STRIKES.clear(); COSMIC.clear(); MATERIAL.clear(); SunspotLayer.clear();
        EnergyLights.clear(); MutationModelRenderer.clear(); MutationVisualRenderer.clear();
        OpticShakeRenderer.clear();
        data = MutationData.fromSnapshot(new CompoundTag()); Arrays.fill(heldSlots, false);
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Nothing runs outside a connected world.
        if (client.player == null || client.getConnection() == null) return;
        // Age out finished strikes and renew held abilities every fifth tick.
        STRIKES.values().removeIf(strike -> System.nanoTime() - strike.when() >= 220_000_000L);
        for (int index = 0; index < heldSlots.length; index++) {
            if (!heldSlots[index]) continue;
            // A held ability is released as soon as any screen opens or its key comes up.
            // heldTicks is incremented before the test, so KEEP_HELD goes out on held ticks 5, 10,
            // 15 and so on.
            if (client.screen != null || !SLOTS[index].isDown()) {
                MutationNetwork.send(MutationNetwork.Action.RELEASE, index, "");
                heldSlots[index] = false;
            } else if (++heldTicks[index] % 5 == 0) {
                MutationNetwork.send(MutationNetwork.Action.KEEP_HELD, index, "");
            }
        }
        // Held-slot releases above still run while a GUI is open. Only new key handling is
        // skipped.
        if (client.screen != null) return;
        // HUD toggles only change local display state.
        while (TOGGLE_LOADOUT_HUD.consumeClick()) {
            LoadoutHud.toggle();
            client.player.displayClientMessage(Component.literal("Loadout HUD " +
                (LoadoutHud.visible() ? "shown" : "hidden")), true);
        }
        while (TOGGLE_RESERVES_HUD.consumeClick()) {
            boolean visible = EnergyHud.toggle();
            client.player.displayClientMessage(Component.translatable(visible
                ? "message.xgene.reserves_shown" : "message.xgene.reserves_hidden"), true);
        }
        // Opening the menu skips the remaining key handling this tick.
        if (MENU.consumeClick()) { client.setScreen(new MutationScreen()); return; }
        // At most one cycle is sent per tick, and extra queued clicks are handled on later ticks.
        if (CYCLE.consumeClick()) MutationNetwork.send(MutationNetwork.Action.CYCLE, 0, "");
        // PRESS is sent for every slot key, even an empty one. Only abilities marked held start
        // tracking, and their tick counter starts again from 0.
        for (int index = 0; index < SLOTS.length; index++) if (SLOTS[index].consumeClick()) {
            MutationNetwork.send(MutationNetwork.Action.PRESS, index, "");
            MutationLoadouts.Binding binding = MutationLoadouts.slot(data, index);
            Ability ability = binding == null ? null : binding.ability();
            if (ability != null && ability.held()) { heldSlots[index] = true; heldTicks[index] = 0; }
        }
    }

    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class MutationKeyRegistration {
        /**
         * Registers every mapping so each one appears in the controls menu and can be rebound.
         */
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) {
            event.register(CYCLE); event.register(MENU); event.register(TOGGLE_LOADOUT_HUD); event.register(TOGGLE_RESERVES_HUD);
            for (KeyMapping slot : SLOTS) event.register(slot);
        }
    }
    /**
     * when is the nanoTime of the last extend or retract flip, and left and right are the claw
     * layout bitmasks for each hand.
     */
    private record Change(boolean extended, long when, int left, int right, boolean adamantium) {}
    /**
     * when is the nanoTime at which the strike with this blade index began.
     */
    private record Strike(int blade, long when) {}
}
