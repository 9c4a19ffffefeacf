// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.armortrim.ArmorTrim. Holds only the members this mod calls.
package net.minecraft.world.item.armortrim;

import java.util.Objects;

import net.minecraft.core.Holder;

public class ArmorTrim {
	private final Holder<TrimMaterial> material;
	private final Holder<TrimPattern> pattern;

	public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) {
		this.material = material;
		this.pattern = pattern;
	}

	public Holder<TrimMaterial> material() { return material; }

	public Holder<TrimPattern> pattern() { return pattern; }

	@Override
	public boolean equals(Object other) {
		// Compares only material and pattern, because this stub has no tooltip flag; the game's
		// trim also stores a show-in-tooltip flag and checks it in equals.
		return other instanceof ArmorTrim trim && material.equals(trim.material) && pattern.equals(trim.pattern);
	}

	@Override
	public int hashCode() { return Objects.hash(material, pattern); }
}
