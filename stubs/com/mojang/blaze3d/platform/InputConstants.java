// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.platform.InputConstants. Holds only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
	public static final int KEY_0 = GLFW.GLFW_KEY_0;
	public static final int KEY_A = GLFW.GLFW_KEY_A;
	public static final int KEY_C = GLFW.GLFW_KEY_C;
	public static final int KEY_K = GLFW.GLFW_KEY_K;
	public static final int KEY_Y = GLFW.GLFW_KEY_Y;
	public static final int KEY_Z = GLFW.GLFW_KEY_Z;
	public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
	public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
	public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
	public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
	public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
	public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

	/** Looks a key up by its saved name, e.g. "key.keyboard.j". */
	public static Key getKey(String name) {
		for (Type type : Type.values()) {
			for (Key key : type.keys.values()) {
				if (key.getName().equals(name)) return key;
			}
		}
		if (name.startsWith("key.keyboard.") && name.length() == "key.keyboard.".length() + 1) {
			char c = Character.toUpperCase(name.charAt(name.length() - 1));
			if (c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') return Type.KEYSYM.getOrCreate(c);
		}
		// The game knows every key name from the start and throws IllegalArgumentException for an
		// unknown one. This stub instead finds only keys already created plus single letters and
		// digits, and returns UNKNOWN for anything else, such as key.keyboard.f5 before that key
		// was made.
		return UNKNOWN;
	}

	public static enum Type {
		KEYSYM("key.keyboard"),
		SCANCODE("scancode"),
		MOUSE("key.mouse");

		private final Map<Integer, Key> keys = new HashMap<>();
		private final String defaultPrefix;

		Type(String defaultPrefix) {
			this.defaultPrefix = defaultPrefix;
		}

		public Key getOrCreate(int keyCode) {
			return keys.computeIfAbsent(keyCode, code -> new Key(name(this, code), this, code));
		}

		private static String name(Type type, int code) {
			if (type == MOUSE) {
				return switch (code) {
					case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "key.mouse.left";
					case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "key.mouse.right";
					case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "key.mouse.middle";
					default -> "key.mouse." + (code + 1);
				};
			}
			if (type == SCANCODE) return "scancode." + code;
			if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z || code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9)
				return "key.keyboard." + Character.toLowerCase((char) code);
			if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return "key.keyboard.f" + (code - GLFW.GLFW_KEY_F1 + 1);
			String name = switch (code) {
				case GLFW.GLFW_KEY_SPACE -> "space";
				case GLFW.GLFW_KEY_ESCAPE -> "escape";
				case GLFW.GLFW_KEY_ENTER -> "enter";
				case GLFW.GLFW_KEY_TAB -> "tab";
				case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
				case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift";
				case GLFW.GLFW_KEY_RIGHT_SHIFT -> "right.shift";
				case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
				case GLFW.GLFW_KEY_RIGHT_CONTROL -> "right.control";
				case GLFW.GLFW_KEY_LEFT_ALT -> "left.alt";
				case GLFW.GLFW_KEY_RIGHT_ALT -> "right.alt";
				case GLFW.GLFW_KEY_UP -> "up";
				case GLFW.GLFW_KEY_DOWN -> "down";
				case GLFW.GLFW_KEY_LEFT -> "left";
				case GLFW.GLFW_KEY_RIGHT -> "right";
				case GLFW.GLFW_KEY_MINUS -> "minus";
				case GLFW.GLFW_KEY_EQUAL -> "equal";
				case GLFW.GLFW_KEY_COMMA -> "comma";
				case GLFW.GLFW_KEY_PERIOD -> "period";
				case GLFW.GLFW_KEY_SLASH -> "slash";
				case GLFW.GLFW_KEY_SEMICOLON -> "semicolon";
				case GLFW.GLFW_KEY_APOSTROPHE -> "apostrophe";
				case GLFW.GLFW_KEY_LEFT_BRACKET -> "left.bracket";
				case GLFW.GLFW_KEY_RIGHT_BRACKET -> "right.bracket";
				case GLFW.GLFW_KEY_BACKSLASH -> "backslash";
				case GLFW.GLFW_KEY_GRAVE_ACCENT -> "grave.accent";
				default -> "unknown";
			};
			return type.defaultPrefix + "." + name;
		}
	}

	public static final class Key {
		private final String name;
		private final Type type;
		private final int value;

		Key(String name, Type type, int value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/** Printable keys show their character (as the game does through GLFW); others their translated name. */
		public Component getDisplayName() {
			if (type == Type.KEYSYM && (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z || value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9))
				return Component.literal(String.valueOf((char) value).toUpperCase(Locale.ROOT));
			return Component.translatable(name);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
