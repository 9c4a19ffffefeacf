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

	/** Turns the held direction keys into impulses (sneaking slows them by the given factor). */
	public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
		forwardImpulse = up == down ? 0.0F : up ? 1.0F : -1.0F;
		leftImpulse = left == right ? 0.0F : left ? 1.0F : -1.0F;
		if (isSneaking) {
			forwardImpulse *= sneakingSpeedMultiplier;
			leftImpulse *= sneakingSpeedMultiplier;
		}
	}

	public boolean hasForwardImpulse() {
		return forwardImpulse > 1.0E-5F;
	}
}
