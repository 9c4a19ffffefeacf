// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.LocalPlayer. Holds only the members this mod calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	protected final Minecraft minecraft;
	public Input input = new Input();
	/** Stand-in for the chat and the action bar: every message shown to this player, in order, for the host to print. */
	public final List<Message> shownMessages = new ArrayList<>();

	/** Stand-in constructor (the game's also takes the stats counter, recipe book and last key states). */
	public LocalPlayer(Minecraft minecraft, ClientLevel clientLevel, ClientPacketListener connection) {
		super(clientLevel, connection.getLocalGameProfile());
		this.minecraft = minecraft;
		this.connection = connection;
	}

	@Override
	public boolean isLocalPlayer() {
		return true;
	}

	/** Shows the message in the chat, or above the hotbar when actionBar is set. */
	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		shownMessages.add(new Message(message, actionBar));
	}

	public record Message(Component text, boolean actionBar) {}
}
