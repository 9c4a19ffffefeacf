/*
 * On-screen window in the top-right corner that lists the eight slots of the active loadout, each
 * with its key, ability name and status. Visibility comes from a client config flag that `toggle`
 * flips and saves. The handler runs after the GUI is drawn each frame, bails out early when
 * nothing should show, and scales its drawing by the shared HUD scale inside a matched push/pop
 * pair.
 */
package net.mcreator.xgene.mutation.client;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.MutationData;
import net.mcreator.xgene.mutation.MutationLoadouts;
import net.mcreator.xgene.mutation.SpeedPowers;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/// HUD window listing every slot of the active loadout with its status.
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class LoadoutHud {
    public static boolean visible() { return VisualConfig.LOADOUT_HUD.get(); }

    public static void toggle() {
        // Saving right away keeps the choice across restarts.
        VisualConfig.LOADOUT_HUD.set(!visible());
        VisualConfig.SPEC.save();
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Hidden while any screen is open, when the GUI is hidden, for spectators, and for players
        // who are not mutants.
        if (!visible() || client.player == null || client.level == null || client.screen != null
                || client.options.hideGui || client.player.isSpectator()) return;
        MutationData data = MutationClient.data();
        if (!data.mutant()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        float scale = RetroHud.scale();
        graphics.pose().pushPose(); graphics.pose().scale(scale, scale, 1);
        // Widths are divided by the scale because everything inside the push/pop is drawn in
        // scaled units.
        int scaledWidth = (int) (client.getWindow().getGuiScaledWidth() / scale);
        // Capped at 200 wide, with a 6-pixel margin on each side on narrow screens.
        int width = Math.min(200, scaledWidth - 12);
        int hudX = scaledWidth - width - 6, hudY = 6, height = 110;
        RetroHud.window(graphics, hudX, hudY, width, height,
                "Loadout " + (MutationLoadouts.active(data) + 1) + " / 3");
        long now = client.level.getGameTime();
        for (int slot = 0; slot < 8; slot++) {
            MutationLoadouts.Binding binding = MutationLoadouts.slot(data, slot);
            String key = MutationClient.SLOTS[slot].getTranslatedKeyMessage().getString();
            String name = binding == null ? "-" :
                    Component.translatableWithFallback(MutationScreen.abilityKey(binding.ability()) + ".name",
                            binding.ability().title).getString();
            String status = ""; int colour = RetroHud.TEXT;
            if (binding != null) {
                Ability ability = binding.ability();
                // Charge is only a default; locked, on and cooldown states below replace it.
                if (ability == Ability.SPEED_DISCHARGE) status = (int) SpeedPowers.charge(data) + "/100";
                if (!binding.unlocked(data)) { status = "[locked]"; colour = 0xFFFFAAAA; }
                else if (data.holding(ability) || data.sustained(ability)
                        || ability.toggle() && data.formActive(binding.gene())) { status = "[on]"; colour = 0xFFBAFFCE; }
                else if (now < data.readyAt(ability)) { status = (data.readyAt(ability) - now + 19) / 20 + "s"; colour = 0xFFD6D6D6; }
            }
            int rowX = hudX + 7, rowY = hudY + 22 + slot * 10;
            // Key labels get at most 45 pixels; the name takes what remains after the key, the
            // padding and any status.
            int keyWidth = Math.min(45, client.font.width(key));
            int reserved = status.isEmpty() ? 0 : client.font.width(status) + 5;
            graphics.drawString(client.font, RetroHud.fit(key, keyWidth), rowX, rowY, 0xFFDAE6FF);
            graphics.drawString(client.font, RetroHud.fit(name, width - 19 - keyWidth - reserved),
                    rowX + keyWidth + 6, rowY, colour);
            // Status is right-aligned 7 pixels in from the window edge, in the same colour as the
            // name.
            if (!status.isEmpty()) graphics.drawString(client.font, status,
                    hudX + width - 7 - client.font.width(status), rowY, colour);
        }
        graphics.pose().popPose();
    }
}
