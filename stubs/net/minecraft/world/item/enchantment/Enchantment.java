// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.Enchantment. Holds only what the stand-in reads of an
// enchantment's data file: its description and the kinds of effect it carries.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public record Enchantment(Component description, Set<DataComponentType<?>> effectTypes) {
	/** Whether the enchantment carries an effect of this kind (the game's effects().has(type)). */
	public boolean hasEffect(DataComponentType<?> type) { return effectTypes.contains(type); }
}
