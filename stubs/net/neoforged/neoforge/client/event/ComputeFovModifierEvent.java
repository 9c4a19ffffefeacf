// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.ComputeFovModifierEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Fired while the client computes the field-of-view modifier (sprinting, bows, speed effects). */
public class ComputeFovModifierEvent extends Event {
	private float newFovModifier;

	public ComputeFovModifierEvent(Player player, float fovModifier) {
		this.newFovModifier = fovModifier;
	}

	public float getNewFovModifier() {
		return newFovModifier;
	}

	public void setNewFovModifier(float newFovModifier) {
		this.newFovModifier = newFovModifier;
	}
}
