// Stand-in for NeoForge 21.1: net.neoforged.fml.config.IConfigSpec. Holds only the members this mod calls.
package net.neoforged.fml.config;

/** Marker for config specs that a ModContainer can register. */
public interface IConfigSpec {
}
