/*
 * Shows a dialog for sending a short telepathic message to one of a fixed list of minds, and for
 * switching incoming messages on or off. The recipient button cycles through the choices. Send
 * passes the chosen id and text to PsychicNetwork.send and closes the screen. The receiving button
 * reports each new state to PsychicNetwork.receiving right away.
 */
package net.mcreator.xgene.mutation.client;

import java.util.List;

import net.mcreator.xgene.mutation.PsychicNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

final class MentalChatScreen extends XGeneScreen {
    /**
     * The choices list is fixed at construction, and selected indexes it. selected stays 0 when
     * the list is empty.
     */
    private final List<PsychicNetwork.Choice> choices;
    private boolean receiving;
    private int selected;
    private EditBox message;
    private Button recipient;

    /**
     * listening only sets the starting state of the receiving toggle.
     */
    MentalChatScreen(List<PsychicNetwork.Choice> choices, boolean listening) {
        super(Component.literal("Telepathic Communication"));
        this.choices = choices;
        receiving = listening;
    }

    @Override protected void init() {
        // Every widget sits in a 280-pixel column centred on the screen.
        int left = width / 2 - 140, top = height / 2 - 65;
        recipient = addRenderableWidget(Button.builder(recipientLabel(), value -> {
            // The index wraps around, so with three choices, 2 goes back to 0. The empty check
            // avoids a modulo by zero.
            if (!choices.isEmpty()) selected = (selected + 1) % choices.size();
            recipient.setMessage(recipientLabel());
        }).bounds(left, top + 24, 280, 20).build());
        message = addRenderableWidget(new EditBox(font, left, top + 53, 280, 20,
            Component.literal("Mind message")));
        message.setMaxLength(256);
        addRenderableWidget(Button.builder(Component.literal("Send"), value -> {
            // With no recipient or whitespace-only text, nothing is sent and the screen stays
            // open.
            if (choices.isEmpty() || message.getValue().isBlank()) return;
            PsychicNetwork.send(choices.get(selected).id(), message.getValue());
            onClose();
        }).bounds(left, top + 83, 85, 20).build());
        addRenderableWidget(Button.builder(receivingLabel(), value -> {
            receiving = !receiving;
            // The new state is sent on every click, not when the screen closes.
            PsychicNetwork.receiving(receiving);
            value.setMessage(receivingLabel());
        }).bounds(left + 95, top + 83, 185, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), value -> onClose())
            .bounds(left, top + 113, 280, 20).build());
        // Typing goes straight into the message box.
        setInitialFocus(message);
    }

    private Component recipientLabel() {
        return Component.literal(choices.isEmpty() ? "No available minds within 64 blocks" :
            "To " + choices.get(selected).name() + "  \u2022  click to change");
    }

    private Component receivingLabel() {
        return Component.literal("Receiving " + (receiving ? "on" : "off"));
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 65, 0xefaaff);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The game keeps running while this dialog is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
