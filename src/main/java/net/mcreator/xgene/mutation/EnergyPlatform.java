/*
 * Registers an energy_platform block that is lit, drops nothing and breaks quickly, and routes
 * raise to EnergyMobility's rush instead of placing it. register must be called with the mod event
 * bus for BLOCK to resolve.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EnergyPlatform extends Block {
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "xgene");
	public static final DeferredHolder<Block, Block> BLOCK = BLOCKS.register("energy_platform", EnergyPlatform::new);
	private EnergyPlatform() {super(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.AMETHYST).lightLevel($ -> 10).noLootTable().noOcclusion());}
	public static void register(IEventBus bus) {BLOCKS.register(bus);}
	/** Starts an energy rush for the player instead of placing a block. */
	static boolean raise(ServerPlayer player) {return EnergyMobility.start(player);}
	/**
	 * A scheduled tick removes the block only if this block is still at that position, so it never
	 * removes something that has replaced it.
	 */
	@Override
	public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {if (level.getBlockState(pos).is(this)) level.removeBlock(pos, false);}
}
