// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.TieredItem. Holds only the members this mod calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
	public TieredItem(Tier tier, Item.Properties properties) {
		super(properties.durability(tier.getUses()));
	}
}
