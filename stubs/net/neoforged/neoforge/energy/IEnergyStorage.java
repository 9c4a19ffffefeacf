// Stand-in for NeoForge 21.1: net.neoforged.neoforge.energy.IEnergyStorage. Reached through Capabilities.EnergyStorage.ITEM; the mod only checks for its presence.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
}
