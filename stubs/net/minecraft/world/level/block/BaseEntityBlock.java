// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.BaseEntityBlock. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
	protected BaseEntityBlock(BlockBehaviour.Properties properties) {super(properties);}

	@Override protected abstract MapCodec<? extends BaseEntityBlock> codec();
}
