/*
 * Client-side half of speed focus: it decides whether each entity on this client advances this
 * tick, slowing everything near a focusing speedster, and it shows the current focus mode on the
 * HUD. allowTick reads aura state from CharacterClient.AURAS and config values, then passes the
 * chosen time scale and the per-entity TemporalBudget map to SpeedControl.allowTick. CLOCKS is
 * weakly keyed, so entities that are no longer referenced drop out of it, and it is emptied on
 * logout so budgets never carry into the next session.
 */
package net.mcreator.xgene.mutation.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.xgene.mutation.CharacterConfig;
import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.SpeedControl;
import net.mcreator.xgene.mutation.TemporalBudget;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class SpeedFocusClient {
    private static final Map<Entity, TemporalBudget> CLOCKS = new WeakHashMap<>();

    public static boolean allowTick(Entity entity) {
        // Entities that SpeedControl does not treat as eligible always tick.
        if (!SpeedControl.eligible(entity)) return true;
        double radius = CharacterConfig.d("superSpeed.focusRadius");
        // The scale stays at 1.0, normal time, unless the feature is enabled and a qualifying
        // player is found.
        double scale = 1.0;
        if (CharacterConfig.b("superSpeed.enableSpeedFocus"))
            // Slow time for this entity if any focusing speedster is within range
            for (Player viewer : entity.level().players()) {
                CharacterNetwork.Aura aura = CharacterClient.AURAS.get(viewer.getId());
                if (viewer.isAlive()
                        && !viewer.isSpectator()
                        && aura != null
                        && (aura.speed().equals("super_speed")
                                || aura.speed().equals("sonic_speed"))
                        && aura.focus()
                        && viewer.distanceToSqr(entity) <= radius * radius) {
                    scale = CharacterConfig.d("superSpeed.focusTimeScale");
                    // The loop stops at the first match, so several speedsters in range apply the
                    // configured scale once rather than compounding it.
                    break;
                }
            }
        return SpeedControl.allowTick(entity, scale, CLOCKS);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CLOCKS.clear();
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) return;
        var aura = CharacterClient.AURAS.get(minecraft.player.getId());
        // The line appears only for super or sonic speed holders, and only while the feature is
        // enabled.
        if (aura == null
                || (!aura.speed().equals("super_speed") && !aura.speed().equals("sonic_speed"))
                || !CharacterConfig.b("superSpeed.enableSpeedFocus")) return;
        // Drawn with a shadow at the top-left corner. The text names the current mode and what the
        // focus key switches to, and the colour follows the mode.
        event.getGuiGraphics().drawString(minecraft.font,
                aura.focus()
                        ? "Slow-time focus  ["
                                + CharacterClient.focusKeyLabel()
                                + ": full speed]"
                : "Full speed  ["
                        + CharacterClient.focusKeyLabel()
                        + ": slow-time focus]",
                8,
                8,
                aura.focus() ? 0x99E6FF : 0xF5DC91,
                true);
    }
}
