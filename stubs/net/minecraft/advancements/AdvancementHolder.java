// Stand-in for Minecraft 1.21.1: net.minecraft.advancements.AdvancementHolder. Holds only the members this mod calls (reached through AdvancementEvent.getAdvancement()).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
