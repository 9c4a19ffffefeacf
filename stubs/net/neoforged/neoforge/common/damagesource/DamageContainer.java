// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.damagesource.DamageContainer. Holds only the members this mod calls.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** The damage of one hurt call as it passes through the damage events. */
public class DamageContainer {
	private final DamageSource source;
	private float newDamage;

	public DamageContainer(DamageSource source, float originalDamage) {
		this.source = source;
		this.newDamage = originalDamage;
	}

	public DamageSource getSource() {
		return source;
	}

	public float getNewDamage() {
		return newDamage;
	}

	public void setNewDamage(float damage) {
		this.newDamage = damage;
	}
}
