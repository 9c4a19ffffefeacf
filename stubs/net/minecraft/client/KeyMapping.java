// Stand-in for Minecraft 1.21.1: net.minecraft.client.KeyMapping (with the NeoForge 21.1 additions). Holds only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
	private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
	private final String name;
	private final String category;
	private InputConstants.Key key;
	boolean isDown;
	private int clickCount;

	/** Presses a key once: every mapping bound to it gets one more click to consume. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
	}

	/** Holds a key down or lets it go. */
	public static void set(InputConstants.Key key, boolean held) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(held);
	}

	public static void releaseAll() {
		for (KeyMapping mapping : ALL.values()) mapping.release();
	}

	/** Rebuilds the key to mappings lookup after bindings change. */
	public static void resetMapping() {
		MAP.clear();
		for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
	}

	public KeyMapping(String name, int keyCode, String category) {
		this(name, InputConstants.Type.KEYSYM, keyCode, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this(name, null, type.getOrCreate(keyCode), category);
	}

	public KeyMapping(String description, IKeyConflictContext keyConflictContext, InputConstants.Type inputType, int keyCode, String category) {
		this(description, keyConflictContext, inputType.getOrCreate(keyCode), category);
	}

	/**
	 * The conflict context argument is ignored, and isDown reports the raw held state, whereas
	 * NeoForge counts a mapping as down only while its conflict context and key modifier are
	 * active.
	 */
	public KeyMapping(String description, IKeyConflictContext keyConflictContext, InputConstants.Key keyCode, String category) {
		this.name = description;
		this.key = keyCode;
		this.category = category;
		ALL.put(description, this);
		MAP.computeIfAbsent(keyCode, k -> new ArrayList<>()).add(this);
	}

	public boolean isDown() {
		return isDown;
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	private void release() {
		clickCount = 0;
		setDown(false);
	}

	public String getName() {
		return name;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	@Override
	public int compareTo(KeyMapping other) {
		// Compares the raw category and name strings, whereas the game ranks its own categories in
		// a fixed order and compares translated names.
		return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
	}

	public boolean matches(int keyCode, int scanCode) {
		return keyCode == InputConstants.UNKNOWN.getValue()
				? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
				: key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
	}

	public Component getTranslatedKeyMessage() {
		return key.getDisplayName();
	}

	public String saveString() {
		return key.getName();
	}

	public void setDown(boolean value) {
		isDown = value;
	}
}
