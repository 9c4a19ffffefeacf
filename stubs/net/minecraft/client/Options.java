// Stand-in for Minecraft 1.21.1: net.minecraft.client.Options. Holds only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** The options the mod reads, saved as "name:value" lines to options.txt in the game directory. */
public class Options {
	public boolean hideGui;
	public KeyMapping[] keyMappings = new KeyMapping[0];
	/** The game's own keys the client handles: E opens the inventory, 1-9 pick the hotbar slot. */
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
	public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
	private CameraType cameraType = CameraType.FIRST_PERSON;
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL, value -> {
	});
	private final File optionsFile;

	public Options(Minecraft minecraft, File gameDirectory) {
		this.optionsFile = new File(gameDirectory, "options.txt");
		for (int slot = 0; slot < 9; slot++) keyHotbarSlots[slot] = new KeyMapping("key.hotbar." + (slot + 1), GLFW.GLFW_KEY_1 + slot, "key.categories.inventory");
		load();
	}

	public OptionInstance<ParticleStatus> particles() {
		return particles;
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	/** Reads the saved values back; key bindings apply to the mappings known at the time (load again after registering more). */
	public void load() {
		if (!optionsFile.isFile()) return;
		try {
			for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				String name = line.substring(0, colon);
				String value = line.substring(colon + 1);
				if (name.equals("particles")) particles.value = ParticleStatus.byId(parseInt(value));
				else if (name.equals("perspective")) cameraType = CameraType.values()[Math.floorMod(parseInt(value), CameraType.values().length)];
				else if (name.startsWith("key_")) {
					for (KeyMapping mapping : keyMappings) {
						if (name.equals("key_" + mapping.getName())) mapping.setKey(InputConstants.getKey(value));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		KeyMapping.resetMapping();
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void save() {
		List<String> lines = new ArrayList<>();
		lines.add("particles:" + particles.get().getId());
		lines.add("perspective:" + cameraType.ordinal());
		for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
		try {
			File parent = optionsFile.getAbsoluteFile().getParentFile();
			if (parent != null) parent.mkdirs();
			Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
