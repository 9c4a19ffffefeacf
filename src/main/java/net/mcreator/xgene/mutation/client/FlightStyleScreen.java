/*
 * Screen for choosing a flight style, with a looping animated preview of the player. Style buttons
 * only change the local `draft` and restart the preview clock; the motion button cycles through
 * canned `Motion` inputs; Save sends the draft to the server and Cancel discards it. Each frame,
 * `drawPreview` feeds the draft and the current motion into `FlightPose.flight`, shapes intensity
 * and height per motion over a 44-tick cycle, and renders a copy of the player inside a clipped
 * panel.
 */
package net.mcreator.xgene.mutation.client;

import java.util.Locale;

import net.mcreator.xgene.mutation.FlightStyle;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class FlightStyleScreen extends XGeneScreen {
    private enum Motion {
        /**
         * Each constant supplies the forward, side, up and boost inputs passed to
         * `FlightPose.flight`, in constructor order.
         */
        TAKEOFF(1, 0, .32F, 0), CRUISE(1, 0, 0, 0), BOOST(1, 0, 0, 1),
        RISE(.2F, 0, 1, 0), LEFT(.25F, -1, 0, 0), RIGHT(.25F, 1, 0, 0),
        BACK(-1, 0, 0, 0), DIVE(.65F, 0, -1, 0), EXIT(.85F, 0, 0, 0),
        LAND(.55F, 0, -.5F, 0);

        final float forward, side, up, burst;

        Motion(float forward, float side, float up, float burst) {
            this.forward = forward;
            this.side = side;
            this.up = up;
            this.burst = burst;
        }

        /**
         * Builds the translation key from the lowercased constant name, so new constants need
         * matching language entries.
         */
        String label() {
            return "flight_motion.xgene." + name().toLowerCase(Locale.ROOT);
        }
    }

    private static final int PANEL_HEIGHT = 184;
    private final Screen parent;
    /**
     * Indexed by style ordinal so that `refreshChoices` can match buttons against the draft.
     */
    private final RetroGui.Control[] choices = new RetroGui.Control[FlightStyle.values().length];
    /**
     * Starts from the style currently in the player's data, so opening and saving without a change
     * resends the same style.
     */
    private FlightStyle draft = MutationClient.data().flightStyle();
    private Motion motion = Motion.CRUISE;
    /**
     * Zero point of the preview clock; reset whenever the style or motion changes so the animation
     * starts from the beginning.
     */
    private long sceneStart = Util.getMillis();
    private RemotePlayer preview;
    private int left, top, panelWidth;

    FlightStyleScreen(Screen parent) {
        super(Component.translatable("screen.xgene.flight_style"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is capped at 336 wide and keeps a 6-pixel margin on narrow windows; buttons
        // are laid out from the same values `render` recomputes.
        panelWidth = Math.min(336, width - 12);
        left = (width - panelWidth) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        int buttonWidth = Math.min(130, panelWidth / 2 - 14);
        for (FlightStyle style : FlightStyle.values()) {
            int index = style.ordinal();
            choices[index] = addRenderableWidget(new RetroGui.Control(left + 10, top + 34 + index * 24,
                    buttonWidth, 20, "", button -> {
                this.draft = style;
                refreshChoices();
                // Only the local draft changes here; nothing is sent until Save.
                sceneStart = Util.getMillis();
            }));
            choices[index].setMessage(Component.translatable(style.translationKey()));
        }
        refreshChoices();

        int rightX = left + buttonWidth + 18;
        RetroGui.Control motionButton = addRenderableWidget(new RetroGui.Control(rightX, top + 127,
                left + panelWidth - rightX - 10, 19, "", button -> {
            Motion[] motions = Motion.values();
            // Wraps from the last motion back to the first.
            motion = motions[(motion.ordinal() + 1) % motions.length];
            sceneStart = Util.getMillis();
            button.setMessage(Component.translatable("flight_motion.xgene.preview",
                    Component.translatable(motion.label())));
        }));
        motionButton.setMessage(Component.translatable("flight_motion.xgene.preview",
                Component.translatable(motion.label())));
        addRenderableWidget(new RetroGui.Control(left + 10, top + 155, 86, 19, "Cancel", b -> onClose()));
        addRenderableWidget(new RetroGui.Control(left + panelWidth - 96, top + 155, 86, 19, "Save", b -> {
            // The 0 argument is sent as it stands; the style travels as its `id`.
            MutationNetwork.send(MutationNetwork.Action.FLIGHT_STYLE, 0, draft.id);
            onClose();
        }));
        // Without a player or level no preview is built, and `render` then skips the preview
        // because it is still null.
        if (minecraft.player == null || minecraft.level == null) return;
        LocalPlayer source = minecraft.player;
        // A separate entity built from the player's profile, so the preview shows the player's own
        // look without touching the real player.
        preview = new RemotePlayer(minecraft.level, source.getGameProfile());
        preview.setYRot(234);
        preview.setYHeadRot(234);
        // Current and previous rotation are set to the same value so interpolation has no swing to
        // animate.
        preview.yHeadRotO = 234;
        preview.setYBodyRot(234);
        preview.yBodyRotO = 234;
        for (EquipmentSlot slot : EquipmentSlot.values())
            preview.setItemSlot(slot, source.getItemBySlot(slot).copy());
    }

    private void refreshChoices() {
        for (int index = 0; index < choices.length; index++)
            choices[index].selected = index == draft.ordinal();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        RetroGui.frame(graphics, RetroGui.BASE, left, top, panelWidth, PANEL_HEIGHT, 15, 3);
        graphics.fill(left + 3, top + 3, left + panelWidth - 3, top + 20, RetroGui.BLUE);
        graphics.drawString(font, title, left + 8, top + 7, RetroGui.WHITE, false);

        // Recomputed with the same formula as `init`, so the preview inset lines up with the
        // motion button beneath it.
        int buttonWidth = Math.min(130, panelWidth / 2 - 14);
        int panelLeft = left + buttonWidth + 18;
        int panelRight = left + panelWidth - 10;
        RetroGui.frame(graphics, RetroGui.INSET, panelLeft, top + 29, panelRight - panelLeft, 94, 16, 2);
        if (preview != null) drawPreview(graphics, panelLeft, panelRight);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPreview(GuiGraphics graphics, int panelLeft, int panelRight) {
        // Milliseconds since the scene started, converted to 20-per-second ticks; `lifecycle`
        // repeats every 44 ticks.
        float tick = (Util.getMillis() - sceneStart) / 50F;
        float lifecycle = tick % 44F;
        boolean leftArm = minecraft.player != null && minecraft.player.getMainArm() == HumanoidArm.LEFT;
        FlightPose pose = FlightPose.flight(draft, leftArm, motion.forward, motion.side, motion.up, motion.burst, tick);
        float intensity = 1;
        double yOffset = 0;
        switch (motion) {
            case TAKEOFF -> {
                // Takeoff stays grounded until tick 5, then eases to full pose and 12 pixels of
                // lift by tick 17.
                float phase = FlightPose.smooth((lifecycle - 5) / 12);
                intensity = phase; yOffset = phase * 12;
            }
            // The pose eases out from tick 9 to tick 21 and stays neutral for the rest of the
            // cycle.
            case EXIT -> intensity = 1 - FlightPose.smooth((lifecycle - 9) / 12);
            case LAND -> {
                // Contact rises from tick 10 to 14 and fades from tick 15 to 27. At tick 12 it is
                // smooth(0.5) = 0.5, while intensity is max(0.5, 1 - smooth(0.375)), about 0.68.
                float contact = FlightPose.smooth((lifecycle - 10) / 4)
                        * (1 - FlightPose.smooth((lifecycle - 15) / 12));
                pose = pose.towards(FlightPose.LANDING, contact);
                intensity = Math.max(contact, 1 - FlightPose.smooth((lifecycle - 9) / 8));
                // The descent ends between ticks 3 and 13, before contact begins.
                yOffset = 12 * (1 - FlightPose.smooth((lifecycle - 3) / 10));
            }
            // Every other motion bobs up and down by up to 2.2 pixels.
            default -> yOffset = Math.sin(tick * .1) * 2.2;
        }
        int centerX = (panelLeft + panelRight) / 2;
        // Positive offsets raise the figure, because the y axis grows downward.
        int centerY = top + 106 - (int) yOffset;
        // Clipped to the inset's interior, 3 pixels in from its frame, so raised or stretched
        // limbs cannot spill over the panel.
        graphics.enableScissor(panelLeft + 3, top + 32, panelRight - 3, top + 120);
        try {
            // The pose and intensity go to `FlightAnimation.preview`, together with the entity
            // draw passed as a callback; the draw uses a half turn about Z and a slight tilt about
            // X.
            FlightAnimation.preview(preview, pose, intensity, () -> InventoryScreen.renderEntityInInventory(
                    graphics, centerX, centerY, 35, new Vector3f(),
                    new Quaternionf().rotateZ((float) Math.PI).rotateX(.12F), null, preview));
        } finally {
            // In `finally`, so the scissor is cleared even if rendering throws.
            graphics.disableScissor();
        }
    }

    /**
     * Returns to the screen that opened this one instead of closing every screen.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
