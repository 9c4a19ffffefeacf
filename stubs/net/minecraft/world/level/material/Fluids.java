// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.Fluids. Holds only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
	public static final Fluid EMPTY = register("empty", new Fluid() {
		@Override protected BlockState createLegacyBlock(FluidState state) {return Blocks.AIR.defaultBlockState();}
		@Override protected boolean isSourceFluid() {return false;}
		@Override public String toString() {return "minecraft:empty";}
	});
	/**
	 * Water and lava, source and flowing, are all one class here told apart by a flag, whereas the
	 * game gives source and flowing water and lava their own subclasses.
	 */
	public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false, () -> Blocks.WATER, () -> Fluids.WATER));
	public static final FlowingFluid WATER = register("water", new FlowingFluid(true, () -> Blocks.WATER, () -> Fluids.WATER));
	public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false, () -> Blocks.LAVA, () -> Fluids.LAVA));
	public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true, () -> Blocks.LAVA, () -> Fluids.LAVA));

	private static <T extends Fluid> T register(String name, T fluid) {
		return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", name), fluid);
	}
}
