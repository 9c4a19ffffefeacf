/*
 * Defines a fire-resistant helmet item, built on the netherite armor material, that is registered
 * under the xgene namespace and added to the Combat creative tab. Other code can call equipped to
 * check whether an entity wears it in the head slot. Its tooltip describes blocking psychic
 * powers, and on the client it renders nothing on the wearer.
 */
package net.mcreator.xgene.mutation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DenseHelmet extends ArmorItem {
    /**
     * Holds the deferred registration for this item; the ITEM holder can only be resolved after
     * register has attached this register to the mod bus.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM,
            "xgene");
    public static final DeferredHolder<Item, Item> ITEM = ITEMS.register("dense_helmet", DenseHelmet::new);

    private DenseHelmet() {
        super(ArmorMaterials.NETHERITE, Type.HELMET, new Properties().fireResistant());
    }

    /**
     * Must be called with the mod event bus. It attaches the deferred register and a tab listener
     * that adds the helmet only when the Combat tab is being filled.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey().equals(CreativeModeTabs.COMBAT)) e.accept(ITEM.get());
        });
    }

    /**
     * Matches by class rather than by the registered holder, so any DenseHelmet instance in the
     * head slot counts; an empty slot yields an item that fails the check.
     */
    public static boolean equipped(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof DenseHelmet;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Blocks incoming psychic powers."));
        tooltip.add(Component.literal("Suppresses the wearer's Telepathy and Telekinesis."));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // The helmet is not rendered on the wearer.
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                // Hides every part of the model it is given, then returns that same model, so no
                // helmet geometry is drawn.
                original.setAllVisible(false);
                return original;
            }
        });
    }
}
