// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.OwnableEntity. Holds only the members this mod calls.
package net.minecraft.world.entity;

public interface OwnableEntity {}
