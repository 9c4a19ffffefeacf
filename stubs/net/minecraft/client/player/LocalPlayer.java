// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.LocalPlayer. Holds only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	protected final Minecraft minecraft;
	public Input input = new Input();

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
}
