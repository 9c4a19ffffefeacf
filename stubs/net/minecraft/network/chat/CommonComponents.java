// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.CommonComponents. Shared component constants.
package net.minecraft.network.chat;

public class CommonComponents {
	public static final Component EMPTY = Component.empty();
}
