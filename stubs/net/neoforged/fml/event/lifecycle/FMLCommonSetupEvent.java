// Stand-in for NeoForge 21.1: net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent. Holds only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
	public FMLCommonSetupEvent() {
	}
}
