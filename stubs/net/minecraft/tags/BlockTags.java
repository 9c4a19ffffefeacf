// Stand-in for Minecraft 1.21.1: net.minecraft.tags.BlockTags. Holds only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Block tag keys, each built from a minecraft-namespace path.
 */
public final class BlockTags {
	public static final TagKey<Block> FLOWERS = create("flowers");
	public static final TagKey<Block> ICE = create("ice");
	public static final TagKey<Block> LEAVES = create("leaves");
	public static final TagKey<Block> LOGS = create("logs");
	public static final TagKey<Block> SAPLINGS = create("saplings");

	private static TagKey<Block> create(String name) {
		return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
	}
}
