// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.ProjectileWeaponItem. Holds only the members this mod calls.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
	public ProjectileWeaponItem(Item.Properties properties) {
		super(properties);
	}
}
