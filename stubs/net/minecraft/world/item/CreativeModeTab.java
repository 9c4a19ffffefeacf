// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.CreativeModeTab. Holds only the members this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final CreativeModeTab.DisplayItemsGenerator displayItemsGenerator;
	private List<ItemStack> displayItems = List.of();

	CreativeModeTab(CreativeModeTab.DisplayItemsGenerator displayItemsGenerator) {
		this.displayItemsGenerator = displayItemsGenerator;
	}

	public static CreativeModeTab.Builder builder() { return new CreativeModeTab.Builder(); }

	/** Runs the tab's generator and keeps what it lists. */
	public void buildContents(CreativeModeTab.ItemDisplayParameters parameters) {
		List<ItemStack> items = new ArrayList<>();
		displayItemsGenerator.accept(parameters, (stack, visibility) -> {
			// Unlike the game, which skips items whose features are disabled and rejects a
			// repeated stack, this stub keeps every stack not marked search-only.
			if (visibility != TabVisibility.SEARCH_TAB_ONLY) items.add(stack);
		});
		displayItems = items;
	}

	public Collection<ItemStack> getDisplayItems() { return Collections.unmodifiableList(displayItems); }

	public static class Builder {
		private CreativeModeTab.DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

		/**
		 * This stub drops the title and the icon below; the game's tab keeps both.
		 */
		public CreativeModeTab.Builder title(Component title) { return this; }

		public CreativeModeTab.Builder icon(Supplier<ItemStack> icon) { return this; }

		public CreativeModeTab.Builder displayItems(CreativeModeTab.DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

		public CreativeModeTab build() { return new CreativeModeTab(displayItemsGenerator); }
	}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void accept(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output);
	}

	public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {}

	public interface Output {
		void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility);

		default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
	}

	public enum TabVisibility {
		PARENT_AND_SEARCH_TABS,
		PARENT_TAB_ONLY,
		SEARCH_TAB_ONLY
	}
}
