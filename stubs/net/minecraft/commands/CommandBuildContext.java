// Stand-in for Minecraft 1.21.1: net.minecraft.commands.CommandBuildContext. The registry view commands are built with.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
