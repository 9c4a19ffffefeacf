/*
 * Registers the adamantium staff item and adds it to the vanilla combat creative tab once register
 * has been given the mod event bus.
 */
package net.mcreator.xgene.mutation;

import net.mcreator.xgene.XgeneMod;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Adamantium weapon items, listed in the vanilla combat tab. */
public final class AdamantiumWeapons {
	private static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(Registries.ITEM, XgeneMod.MODID);

	/**
	 * The staff is a netherite-tier sword with an attack bonus of 3 and an attack speed modifier
	 * of -2.8. It is fire resistant and rare.
	 */
	public static final DeferredHolder<Item, Item> STAFF = ITEMS.register("adamantium_staff",
			() -> new SwordItem(Tiers.NETHERITE,
					new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3,
							-2.8F)).fireResistant().rarity(Rarity.RARE)));

	private AdamantiumWeapons() {}

	public static void register(IEventBus bus) {
		ITEMS.register(bus);
		// The listener runs for every creative tab but adds the staff only to the combat tab.
		bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
			if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) event.accept(STAFF.get());
		});
	}
}
