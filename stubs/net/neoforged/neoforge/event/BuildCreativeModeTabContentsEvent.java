// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus for each creative tab while its contents are built; listeners add items. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
	private final ResourceKey<CreativeModeTab> tabKey;
	private final List<ItemStack> entries = new ArrayList<>();

	public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
		this.tabKey = tabKey;
	}

	public ResourceKey<CreativeModeTab> getTabKey() {
		return tabKey;
	}

	@Override
	public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
		// The stand-in has no search tab, so every visibility lands in the tab itself except SEARCH_TAB_ONLY.
		if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) entries.add(stack);
	}

	/** Stand-in: the stacks added to the tab so far, in order. */
	public List<ItemStack> getEntries() {
		return Collections.unmodifiableList(entries);
	}
}
