// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.component.Unbreakable. Holds only the members this mod calls.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {}
