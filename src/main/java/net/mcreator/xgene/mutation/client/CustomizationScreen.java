/*
 * Edits the weather-eye glow style on a working copy, draft, which is passed to
 * WeatherEyeClient.save only when Save is pressed; Cancel and closing the screen return to the
 * parent without saving. Preset buttons replace the whole draft. Four sliders each map one style
 * field linearly onto their 0-1 position and write a new style on every move. After any change the
 * preset buttons are re-highlighted by comparing the draft with each preset, and the left panel
 * previews the draft as two rectangles over the player's face.
 */
package net.mcreator.xgene.mutation.client;

import java.util.Locale;

import net.mcreator.xgene.mutation.WeatherEyeSettings;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerModelPart;

final class CustomizationScreen extends XGeneScreen {
    private static final int PANEL_HEIGHT = 200;
    private static final int FACE_SIZE = 56;

    /**
     * Each setting carries its label and slider range. read and write are the only places that tie
     * a setting to a Style field, so a new setting needs a case in both switches.
     */
    private enum Setting {
        VERTICAL("Vertical offset", -4.0F, 4.0F),
        WIDTH("Eye width", 0.25F, 4.0F),
        HEIGHT("Eye height", 0.25F, 4.0F),
        SPACING("Eye spacing", 0.0F, 6.0F);

        final String label;
        final float min;
        final float max;

        Setting(String label, float min, float max) {
            this.label = label;
            this.min = min;
            this.max = max;
        }

        float read(WeatherEyeSettings.Style style) {
            return switch (this) {
                case VERTICAL -> style.verticalOffset();
                case WIDTH -> style.width();
                case HEIGHT -> style.height();
                case SPACING -> style.spacing();
            };
        }

        /**
         * Builds a new Style that copies three fields from the old one and replaces only the
         * edited field.
         */
        WeatherEyeSettings.Style write(WeatherEyeSettings.Style style, float value) {
            return switch (this) {
                case VERTICAL -> new WeatherEyeSettings.Style(value, style.width(), style.height(), style.spacing());
                case WIDTH -> new WeatherEyeSettings.Style(style.verticalOffset(), value, style.height(), style.spacing());
                case HEIGHT -> new WeatherEyeSettings.Style(style.verticalOffset(), style.width(), value, style.spacing());
                case SPACING -> new WeatherEyeSettings.Style(style.verticalOffset(), style.width(), style.height(), value);
            };
        }
    }

    private record Preset(String name, WeatherEyeSettings.Style style) {}

    /**
     * The array order sets the left-to-right order of the preset buttons.
     */
    private static final Preset[] PRESETS = {
            new Preset("Default", WeatherEyeSettings.DEFAULT),
            new Preset("2x2", new WeatherEyeSettings.Style(0.0F, 2.0F, 2.0F, 4.16F)),
            new Preset("High", new WeatherEyeSettings.Style(1.5F, 2.0F, 2.0F, 4.16F)),
            new Preset("Low", new WeatherEyeSettings.Style(-1.5F, 2.0F, 2.0F, 4.16F))
    };

    private final Screen parent;
    private final SettingSlider[] sliders = new SettingSlider[Setting.values().length];
    private final RetroGui.Control[] presets = new RetroGui.Control[PRESETS.length];
    /**
     * Kept across init calls, so rebuilding the widgets after a resize loses no edits; sliders
     * read it when they are created.
     */
    private WeatherEyeSettings.Style draft;
    /**
     * Also kept across rebuilds, so the glow button's label is recreated from it.
     */
    private boolean previewGlow = true;
    private int left;
    private int top;
    private int panelWidth;

    CustomizationScreen(Screen parent) {
        super(Component.translatable("screen.xgene.customization"));
        this.parent = parent;
        this.draft = WeatherEyeClient.configuredStyle();
    }

    @Override
    protected void init() {
        // Example: on a wide window the panel is 308 pixels wide, so each of the four preset
        // buttons gets (308 - 20 - 9) / 4 = 69 pixels.
        panelWidth = Math.min(308, width - 12);
        left = (width - panelWidth) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        int gap = 3;
        int buttonWidth = (panelWidth - 20 - gap * (presets.length - 1)) / presets.length;

        for (int index = 0; index < presets.length; index++) {
            Preset preset = PRESETS[index];
            presets[index] = addRenderableWidget(new RetroGui.Control(
                    left + 10 + index * (buttonWidth + gap),
                    top + 35,
                    buttonWidth,
                    19,
                    preset.name(),
                    button -> select(preset.style())
            ));
        }

        for (Setting setting : Setting.values()) {
            int index = setting.ordinal();
            // Rows start 62 pixels below the panel top and step 23 pixels per setting in ordinal
            // order, leaving the left column to the face preview.
            sliders[index] = addRenderableWidget(new SettingSlider(
                    left + 104,
                    top + 62 + index * 23,
                    panelWidth - 114,
                    setting
            ));
        }

        RetroGui.Control flight = addRenderableWidget(new RetroGui.Control(
                left + panelWidth - 103,
                top + 22,
                93,
                12,
                "",
                button -> minecraft.setScreen(new FlightStyleScreen(this))
        ));
        flight.setMessage(Component.translatable("screen.xgene.flight_style"));

        addRenderableWidget(new RetroGui.Control(
                left + 10,
                top + 151,
                88,
                19,
                previewGlow ? "Glow: On" : "Glow: Off",
                button -> {
                    previewGlow = !previewGlow;
                    button.setMessage(Component.literal(previewGlow ? "Glow: On" : "Glow: Off"));
                }
        ));

        addRenderableWidget(new RetroGui.Control(
                left + panelWidth - 97,
                top + 174,
                87,
                18,
                "Save",
                button -> {
                    WeatherEyeClient.save(draft);
                    onClose();
                }
        ));
        addRenderableWidget(new RetroGui.Control(
                left + 10,
                top + 174,
                87,
                18,
                "Cancel",
                button -> onClose()
        ));

        // Highlights whichever preset matches the draft when the screen opens.
        refreshPresetSelection();
    }

    private void select(WeatherEyeSettings.Style style) {
        draft = style;
        // Each slider's position is read from the draft only in refresh, so every slider must
        // refresh after the draft is replaced.
        for (SettingSlider slider : sliders) {
            slider.refresh();
        }
        refreshPresetSelection();
    }

    private void refreshPresetSelection() {
        for (int index = 0; index < presets.length; index++) {
            // A button lights only when the draft equals that preset's style; after a slider move
            // that matches no preset, none lights.
            presets[index].selected = draft.equals(PRESETS[index].style());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        RetroGui.frame(graphics, RetroGui.BASE, left, top, panelWidth, PANEL_HEIGHT, 15, 3);
        graphics.fill(left + 3, top + 3, left + panelWidth - 3, top + 20, RetroGui.BLUE);
        graphics.drawString(font, title, left + 8, top + 7, RetroGui.WHITE, false);
        graphics.drawString(font, Component.translatable("screen.xgene.storm_eyes.presets"), left + 10, top + 24, RetroGui.INK, false);

        int faceX = left + 26;
        int faceY = top + 76;
        RetroGui.frame(graphics, RetroGui.INSET, left + 10, top + 60, 88, 88, 16, 2);
        if (minecraft.player != null) {
            LocalPlayer player = minecraft.player;
            PlayerFaceRenderer.draw(graphics, player.getSkin().texture(), faceX, faceY, FACE_SIZE,
                    player.isModelPartShown(PlayerModelPart.HAT), false);
            if (previewGlow) {
                renderGlow(graphics, faceX, faceY);
            }
        }

        graphics.drawString(font, "Positive offset raises the glow", left + 104, top + 157, RetroGui.MUTED, false);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderGlow(GuiGraphics graphics, int x, int y) {
        // the face preview shows 8 skin pixels, 7 GUI pixels each
        float scale = 7.0F;
        // Skin pixels become GUI pixels at 7 each; the horizontal centre is skin column 4, the
        // middle of the face.
        float centerY = y + draft.centerYPixels() * scale;
        int top = Math.round(centerY - draft.height() * scale / 2.0F);
        int bottom = Math.round(centerY + draft.height() * scale / 2.0F);
        for (int side : new int[] {-1, 1}) {
            // Example with the 2x2 preset: spacing 4.16 places the eye centres at 4 ∓ 2.08 skin
            // pixels, that is 13.44 and 42.56 GUI pixels from the face edge, and each eye is 14
            // pixels wide and tall.
            float centerX = x + (4.0F + side * draft.spacing() / 2.0F) * scale;
            int left = Math.round(centerX - draft.width() * scale / 2.0F);
            int right = Math.round(centerX + draft.width() * scale / 2.0F);
            graphics.fill(left, top, right, bottom, -721665);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private final class SettingSlider extends AbstractSliderButton {
        private final Setting setting;

        SettingSlider(int x, int y, int width, Setting setting) {
            super(x, y, width, 19, Component.empty(), 0.0);
            this.setting = setting;
            refresh();
        }

        void refresh() {
            // Maps the draft value onto the slider's 0-1 position; for VERTICAL, a value of 0
            // gives (0 + 4) / 8 = 0.5. It also sets the label, since the base slider was built
            // with an empty message and position 0.
            value = (setting.read(draft) - setting.min) / (setting.max - setting.min);
            updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int width = getWidth();
            graphics.drawString(font, getMessage(), x, y, RetroGui.INK, false);
            RetroGui.frame(graphics, RetroGui.INSET, x, y + 11, width, 8, 16, 2);
            graphics.fill(x + 2, y + 13, x + width - 2, y + 17, -6580080);
            // The knob is 8 pixels wide, so it travels width - 8; on a slider 194 pixels wide, a
            // value of 0.5 puts it at 93.
            int knobX = x + (int) Math.round(value * (width - 8));
            RetroGui.frame(graphics, isHoveredOrFocused() ? RetroGui.FOCUS : RetroGui.BUTTON,
                    knobX, y + 10, 8, 10, 15, 2);
        }

        @Override
        protected void updateMessage() {
            // Locale.ROOT keeps a dot as the decimal mark, giving for example "Eye width 2.00 px".
            setMessage(Component.literal(String.format(Locale.ROOT, "%s %.2f px", setting.label, setting.read(draft))));
        }

        @Override
        protected void applyValue() {
            // The inverse of refresh: position 0.25 on Eye spacing writes 0 + 0.25 × 6 = 1.5. The
            // preset highlight is recomputed right away.
            draft = setting.write(draft, (float) (setting.min + value * (setting.max - setting.min)));
            refreshPresetSelection();
        }
    }
}
