// Stand-in for NeoForge 21.1: net.neoforged.fml.config.ModConfig. Holds only the members this mod calls.
package net.neoforged.fml.config;

import java.util.Locale;

public class ModConfig {
	public enum Type {
		COMMON, CLIENT, SERVER, STARTUP;

		public String extension() { return name().toLowerCase(Locale.ROOT); }
	}
}
