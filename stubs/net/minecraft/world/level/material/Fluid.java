// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.Fluid. Holds only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
	private FluidState defaultState;

	public final FluidState defaultFluidState() {
		if (defaultState == null) defaultState = new FluidState(this, isSourceFluid());
		return defaultState;
	}
	protected abstract BlockState createLegacyBlock(FluidState state);
	// Stand-in: whether this fluid's default state is a source (real fluids split this into Source/Flowing subclasses).
	protected abstract boolean isSourceFluid();

	public boolean is(TagKey<Fluid> tag) {return builtInRegistryHolder().is(tag);}
	// The registry's holder for this fluid (a Holder.Reference once the fluid is registered).
	public Holder.Reference<Fluid> builtInRegistryHolder() {return (Holder.Reference<Fluid>) BuiltInRegistries.FLUID.wrapAsHolder(this);}
}
