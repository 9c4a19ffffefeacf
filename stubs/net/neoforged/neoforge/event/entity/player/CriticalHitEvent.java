// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.player.CriticalHitEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Fired when a player's attack is checked for a critical hit; listeners may force or deny it. */
public class CriticalHitEvent extends PlayerEvent {
	private final boolean isVanillaCritical;
	private float dmgMultiplier;
	private boolean isCriticalHit;
	private boolean disableSweep;

	public CriticalHitEvent(Player player, Entity target, float dmgMultiplier, boolean isCriticalHit) {
		super(player);
		this.dmgMultiplier = dmgMultiplier;
		this.isCriticalHit = this.isVanillaCritical = isCriticalHit;
	}

	public boolean isVanillaCritical() {
		return isVanillaCritical;
	}

	public boolean isCriticalHit() {
		return isCriticalHit;
	}

	public void setCriticalHit(boolean isCriticalHit) {
		this.isCriticalHit = isCriticalHit;
	}

	public float getDamageMultiplier() {
		return dmgMultiplier;
	}

	public void setDamageMultiplier(float dmgMultiplier) {
		this.dmgMultiplier = dmgMultiplier;
	}

	public void setDisableSweep(boolean disableSweep) {
		this.disableSweep = disableSweep;
	}
}
