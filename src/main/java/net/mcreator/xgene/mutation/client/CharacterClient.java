/*
 * Handles the character system on the client: registers two key mappings, sends their presses
 * through CharacterNetwork, and keeps state pushed down by the server. accept stores the latest
 * character data and opens or closes CharacterScreen. aura records per-entity aura packets, and
 * their speed value becomes an "xgene:speedSurface" flag in entity persistent data. Each client
 * tick runs a one-time key migration, reapplies that flag to every loaded player, then sends key
 * presses. Logging out drops all stored state and clears CombatFeedback and BodyLightningLayer.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.SpeedSurface;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class CharacterClient {

    /**
     * Moves keys still on the old defaults (C and Z) to the current defaults once; other bindings are kept.
     */
    private static void migrateControls(Minecraft minecraft) {
        // The stored schema value makes this a one-time step: once it reaches 2, every later tick
        // returns here.
        if (VisualConfig.CONTROL_SCHEMA.get() >= 2) {
            return;
        }
        if (OPEN.getKey().getValue() == InputConstants.KEY_C) {
            OPEN.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_K));
        }
        if (FOCUS.getKey().getValue() == InputConstants.KEY_Z) {
            FOCUS.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_Y));
        }
        // Rebuilds the key lookup so the moved bindings work at once. The options and config are
        // then saved so the move is not repeated on the next launch.
        KeyMapping.resetMapping();
        minecraft.options.save();
        VisualConfig.CONTROL_SCHEMA.set(2);
        VisualConfig.SPEC.save();
    }

    private static final KeyMapping OPEN = new KeyMapping(
            "key.xgene.character",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.xgene"
    );
    private static final KeyMapping FOCUS = new KeyMapping(
            "key.xgene.speed_focus",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Y,
            "key.categories.xgene"
    );

    /**
     * Display name of the key currently bound to speed focus.
     */
    public static String focusKeyLabel() {
        return FOCUS.getTranslatedKeyMessage().getString();
    }

    /**
     * Holds the last character data from the server. It is never null, because it is only ever
     * replaced by a new tag or by non-null data.
     */
    private static CompoundTag data = new CompoundTag();
    public static final Map<Integer, CharacterNetwork.Aura> AURAS = new HashMap<>();

    static CompoundTag data() {
        return data;
    }

    public static void accept(CharacterNetwork.State state) {
        // A state without data leaves the previous data in place, so open and close messages do
        // not need to resend it.
        if (state.data() != null) {
            data = state.data();
        }
        // Open code 1 or 2 opens the screen, with 2 passing true to its constructor. Code 3 closes
        // only a CharacterScreen, leaving other screens alone. Any other value changes nothing.
        if (state.open() == 1 || state.open() == 2) {
            Minecraft.getInstance().setScreen(new CharacterScreen(state.open() == 2));
        } else if (state.open() == 3 && Minecraft.getInstance().screen instanceof CharacterScreen) {
            Minecraft.getInstance().setScreen(null);
        }
    }

    public static void aura(CharacterNetwork.Aura aura) {
        // This is a blunt size limit: past 1024 entries, every stored aura is dropped, not just
        // stale ones.
        if (AURAS.size() > 1024) {
            AURAS.clear();
        }
        AURAS.put(aura.entityId(), aura);
        ClientLevel world = Minecraft.getInstance().level;
        if (world != null) {
            // If the entity is not loaded yet, the tick handler sets the flag later from AURAS.
            Entity entity = world.getEntity(aura.entityId());
            if (entity != null) {
                entity.getPersistentData().putBoolean(
                        SpeedSurface.CLIENT_FLAG,
                        aura.speed().equals("super_speed") || aura.speed().equals("sonic_speed")
                );
            }
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        migrateControls(minecraft);
        // Keep the speed-surface flag of every loaded player in line with the last aura received for it.
        if (minecraft.level != null) {
            // Runs every tick for every loaded player. A player who loads after the packet still
            // gets the flag, and a player with no stored aura gets false.
            for (AbstractClientPlayer player : minecraft.level.players()) {
                CharacterNetwork.Aura aura = AURAS.get(player.getId());
                player.getPersistentData().putBoolean(
                        SpeedSurface.CLIENT_FLAG,
                        aura != null && (aura.speed().equals("super_speed") || aura.speed().equals("sonic_speed"))
                );
            }
        }
        // Key presses are read only while a player exists and no screen is open.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        // consumeClick returns true once per buffered press, so each press sends one message.
        while (OPEN.consumeClick()) {
            CharacterNetwork.send("open", 0, 0L);
        }
        while (FOCUS.consumeClick()) {
            CharacterNetwork.send("focus", 0, 0L);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        data = new CompoundTag();
        AURAS.clear();
        CombatFeedback.clear();
        BodyLightningLayer.clear();
    }

    /**
     * This nested subscriber exists only to register the two key mappings.
     */
    @EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
    public static final class CharacterKeyRegistration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(OPEN);
            event.register(FOCUS);
        }
    }
}
