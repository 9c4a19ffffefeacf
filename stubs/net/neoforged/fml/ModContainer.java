// Stand-in for NeoForge 21.1: net.neoforged.fml.ModContainer. Holds only the members this mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
	/** One {@code registerConfig} call; the loader reads and writes the TOML file named here. */
	public record ConfigRegistration(ModConfig.Type type, IConfigSpec spec, String fileName) {}

	private final String modId;
	private final List<ConfigRegistration> configs = new ArrayList<>();

	public ModContainer(String modId) {
		this.modId = modId;
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
		// Default file name as the real loader names it: <modid>-<type>.toml
		registerConfig(type, configSpec, modId + "-" + type.extension() + ".toml");
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
		configs.add(new ConfigRegistration(type, configSpec, fileName));
	}

	/** Stand-in accessor: the configs registered so far, in registration order. */
	public List<ConfigRegistration> getConfigs() {
		return Collections.unmodifiableList(configs);
	}
}
