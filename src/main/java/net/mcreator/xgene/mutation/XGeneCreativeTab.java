/*
 * Registers the mod's logo item and its own creative tab. The tab shows the logo first, then every
 * other registered item in the xgene namespace, sorted by registry id. register must be given the
 * mod event bus so both deferred registers are attached.
 */
package net.mcreator.xgene.mutation;

import java.util.Comparator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class XGeneCreativeTab {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "xgene");
    public static final DeferredHolder<Item, Item> LOGO = ITEMS.register("xmen_logo", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("xgene", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.xgene"))
            .icon(() -> new ItemStack(LOGO.get()))
            .displayItems((parameters, output) -> { output.accept(LOGO.get()); BuiltInRegistries.ITEM.entrySet().stream()
                    .filter(entry -> entry.getKey().location().getNamespace().equals("xgene") && entry.getValue() != LOGO.get())
                    .sorted(Comparator.comparing(entry -> entry.getKey().location().toString()))
                    .forEach(entry -> output.accept(entry.getValue())); }).build());
    private XGeneCreativeTab() {}
    public static void register(IEventBus bus) { ITEMS.register(bus); TABS.register(bus); }
}
