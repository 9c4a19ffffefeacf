/*
 * Draws the reserves panel after each in-game HUD render from the client's copy of mutation and
 * character data, gated by a saved visibility mode. visible resolves that mode, and toggle flips
 * the effective result and stores it. render lays out one to three bars, drawing each through bar.
 * It then adds a caption taken from a held ability, or failing that from the first sustained one.
 * All drawing happens inside one scaled pose that render pushes at the start and pops at the end.
 */
package net.mcreator.xgene.mutation.client;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.EnergyPowers;
import net.mcreator.xgene.mutation.Mutation;
import net.mcreator.xgene.mutation.MutationData;
import net.mcreator.xgene.mutation.VisualConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Reserves panel: mutation energy, absorbed energy and stamina bars, with a status
 * caption above the panel for a held or sustained energy ability.
 *
 * <p>Clientside, consumes only what the server synced.
 */
@EventBusSubscriber(modid = "xgene", value = Dist.CLIENT)
public final class EnergyHud {
    /**
     * AUTO shows the panel only to mutants owning either energy mutation, while SHOWN and HIDDEN
     * ignore the data entirely.
     */
    private static boolean visible(MutationData data) {
        return switch (VisualConfig.RESERVES_HUD.get()) {
            case AUTO -> data.mutant()
                && (data.owns(Mutation.ENERGY_MANIPULATION) || data.owns(Mutation.ENERGY_ABSORPTION));
            case SHOWN -> true;
            case HIDDEN -> false;
        };
    }

    /** Flip the panel between shown and hidden and save the choice. Returns the new state. */
    static boolean toggle() {
        // The flip starts from the effective visibility, so from AUTO the first press stores the
        // opposite of what AUTO was showing; toggle only ever writes SHOWN or HIDDEN, never AUTO.
        var shown = !visible(MutationClient.data());
        VisualConfig.RESERVES_HUD.set(
            shown ? VisualConfig.ReservesVisibility.SHOWN : VisualConfig.ReservesVisibility.HIDDEN);
        VisualConfig.SPEC.save();
        return shown;
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        // Nothing is drawn without a player and level, while any screen is open, or while the HUD
        // is hidden.
        if (minecraft.player == null
            || minecraft.level == null
            || minecraft.screen != null
            || minecraft.options.hideGui) return;
        var data = MutationClient.data();
        var character = CharacterClient.data();
        // The panel waits until maxStamina has been synced, since the stamina bar is always drawn
        // and needs its maximum.
        if (!visible(data) || !character.contains("maxStamina")) return;

        var mutant = data.mutant();
        var absorbing = mutant && data.owns(Mutation.ENERGY_ABSORPTION);
        var gui = event.getGuiGraphics();
        var scale = RetroHud.scale();
        gui.pose().pushPose();
        gui.pose().scale(scale, scale, 1F);
        // For example, a mutant who owns absorption gets 3 rows, so height is 26 + 3 * 19 = 83.
        var rows = 1 + (mutant ? 1 : 0) + (absorbing ? 1 : 0);
        var width = 154;
        var height = 26 + rows * 19;
        var x = 6;
        // The panel's bottom sits 78 scaled units above the screen bottom, clamped to at least 8
        // from the top; for example, a scaled height of 240 at scale 1 with height 83 gives y =
        // 79.
        var y = Math.max(8, (int) (minecraft.getWindow().getGuiScaledHeight() / scale) - height - 78);
        RetroHud.window(gui, x, y, width, height, "Reserves");
        // Bars start 7 in from the window edge and 23 below its top, under the title.
        x += 7;
        y += 23;

        // Full alpha is ORed in so the synced RGB always draws opaque.
        var primary = 0xFF000000 | data.energyRgb();
        var rowY = y;
        if (mutant) {
            bar(gui, x, rowY, "Mutation energy", data.energy(), data.maxEnergy(), primary);
            rowY += 19;
        }
        if (absorbing) {
            bar(
                gui,
                x,
                rowY,
                "Absorbed energy",
                character.getDouble("absorbedEnergy"),
                character.getDouble("absorptionMax"),
                primary);
            rowY += 19;
        }
        bar(gui, x, rowY, "Stamina", character.getDouble("stamina"), character.getDouble("maxStamina"), 0xFFD4AD62);

        Ability held = null;
        // The first held ability in enum order wins.
        for (var ability : Ability.values()) if (data.holding(ability)) {
            held = ability;
            break;
        }
        // The charge percent is clamped to 0–100; for example, 20 ticks of holding gives 20 * 100
        // / 40 = 50%, and a game time before heldSince gives 0%.
        String status = "";
        // 40 ticks of holding is a full charge.
        if (held == Ability.ENERGY_EXPLOSION) status = "Charging explosion: "
            + (int) Math.min(100L, Math.max(0L, (minecraft.level.getGameTime() - data.heldSince()) * 100L / 40L)) + "%";
        else if (held != null && EnergyPowers.handles(held)) status = held.title + " [holding]";
        // A sustained caption appears only when no hold caption was set, and the first active
        // ability in this list order wins.
        if (status.isEmpty()) {
            for (var sustained : new Ability[] {
                Ability.ENERGY_BLADE, Ability.ENERGY_BARRIER, Ability.ENERGY_FLIGHT, Ability.ENERGY_EMPOWERMENT, Ability.ENERGY_OVERLOAD
            }) if (data.sustained(sustained)) {
                status = sustained.title + " [active]";
                break;
            }
        }
        // The caption sits 13 above the window's top edge (y is the top plus 23) and is trimmed to
        // the panel width minus 4.
        if (!status.isEmpty()) gui.drawString(
            minecraft.font, RetroHud.fit(status, width - 4), x - 3, y - 36, 0xFFEEEEEE);
        gui.pose().popPose();
    }

    /**
     * The label sits on the left, trimmed to leave a 5-pixel gap before the right-aligned amount,
     * and a 3-pixel track runs 12 below the text; the colour's alpha is replaced with 0xD9,
     * because & binds tighter than |.
     */
    private static void bar(GuiGraphics gui, int x, int y, String label, double value, double max, int color) {
        var font = Minecraft.getInstance().font;
        var trackWidth = 138;
        // Both numbers are truncated to whole values for display only.
        var amount = (int) value + "/" + (int) max;
        gui.drawString(font, RetroHud.fit(label, trackWidth - font.width(amount) - 5), x, y, RetroHud.TEXT);
        gui.drawString(font, amount, x + trackWidth - font.width(amount), y, RetroHud.TEXT);
        gui.fill(x, y + 12, x + trackWidth, y + 15, 0x40101420);
        // The fill fraction is clamped to 0–1 and a non-positive max gives an empty bar; for
        // example, 50 of 200 gives round(138 * 0.25) = round(34.5) = 35 pixels.
        var filled = max <= 0 ? 0 : (int) Math.round(trackWidth * Math.max(0, Math.min(1, value / max)));
        gui.fill(x, y + 12, x + filled, y + 15, 0xD9000000 | color & 0xFFFFFF);
    }
}
