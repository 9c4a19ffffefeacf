// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.gameevent.GameEvent. Holds only the members this mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record GameEvent(int notificationRadius) {
	public static final Holder.Reference<GameEvent> STEP = register("step");

	private static Holder.Reference<GameEvent> register(String name) {
		return Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.fromNamespaceAndPath("minecraft", name), new GameEvent(16));
	}
}
