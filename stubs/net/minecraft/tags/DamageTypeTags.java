// Stand-in for Minecraft 1.21.1: net.minecraft.tags.DamageTypeTags. Holds only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage type tag keys, each built from a minecraft-namespace path.
 */
public interface DamageTypeTags {
	TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
	TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
	TagKey<DamageType> IS_FIRE = create("is_fire");
	TagKey<DamageType> IS_PROJECTILE = create("is_projectile");

	private static TagKey<DamageType> create(String name) {
		return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
	}
}
