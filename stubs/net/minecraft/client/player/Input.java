// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.Input. Holds only the members this mod calls.
package net.minecraft.client.player;

/** The movement the player is asking for this tick. */
public class Input {
	public float leftImpulse;
	public float forwardImpulse;
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean jumping;
	public boolean shiftKeyDown;
}
