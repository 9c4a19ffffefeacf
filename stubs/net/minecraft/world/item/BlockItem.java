// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BlockItem. Holds only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		// The real game links block and item when the item registers; the stand-in does it here.
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() { return block; }

	// A block's item is named as its block.
	@Override public String getDescriptionId() {
		net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
		return "block." + key.getNamespace() + "." + key.getPath();
	}
}
