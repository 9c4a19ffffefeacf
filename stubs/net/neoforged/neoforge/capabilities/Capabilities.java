// Stand-in for NeoForge 21.1: net.neoforged.neoforge.capabilities.Capabilities. Holds only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
	private Capabilities() {
	}

	public static final class EnergyStorage {
		public static final ItemCapability<IEnergyStorage, Void> ITEM = ItemCapability.createVoid(ResourceLocation.fromNamespaceAndPath("neoforge", "energy"), IEnergyStorage.class);

		private EnergyStorage() {
		}
	}

	public static final class ItemHandler {
		/**
		 * Only ENTITY exists in this stub; NeoForge also declares BLOCK, ENTITY_AUTOMATION and
		 * ITEM here.
		 */
		public static final EntityCapability<IItemHandler, Void> ENTITY = EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

		private ItemHandler() {
		}
	}
}
