// Stand-in for Minecraft 1.21.1: net.minecraft.util.StringUtil. Holds only the members this mod calls.
package net.minecraft.util;

import net.minecraft.ChatFormatting;

/**
 * Strips the formatting prefix, control characters and DEL from chat text.
 */
public class StringUtil {
	public static boolean isAllowedChatCharacter(char c) { return c != ChatFormatting.PREFIX_CODE && c >= ' ' && c != 127; }

	public static String filterText(String text) { return filterText(text, false); }

	public static String filterText(String text, boolean allowLineBreaks) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (isAllowedChatCharacter(c)) builder.append(c);
			else if (allowLineBreaks && c == '\n') builder.append(c);
		}
		return builder.toString();
	}
}
