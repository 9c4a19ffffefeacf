/*
 * Registers chestplate, leggings and boots for every SuitStyle as fire-resistant netherite armor.
 * These pieces are added to the vanilla Combat tab. Other code uses the static helpers to tell
 * whether a stack is a suit piece and which style it has. On the client each piece hides the
 * default armor model.
 */
package net.mcreator.xgene.mutation;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class XMenSuit {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");

    static { for (SuitStyle style : SuitStyle.values()) { ITEMS.register(style.id + "_chestplate", () -> new SuitArmor(ArmorItem.Type.CHESTPLATE, style)); ITEMS.register(style.id + "_leggings", () -> new SuitArmor(ArmorItem.Type.LEGGINGS, style)); ITEMS.register(style.id + "_boots", () -> new SuitArmor(ArmorItem.Type.BOOTS, style)); } }

    private XMenSuit() {}
    /**
     * ArmorMigration receives ITEMS before the register is attached to the bus.
     */
    public static void register(IEventBus bus) { ArmorMigration.register(ITEMS); ITEMS.register(bus); bus.addListener(XMenSuit::creativeTab); }
    public static boolean isSuitPiece(ItemStack stack) { return stack.getItem() instanceof SuitArmor; }
    /**
     * True only for pieces of SuitStyle.TWO.
     */
    public static boolean isBlack(ItemStack stack) { return stack.getItem() instanceof SuitArmor armor && armor.style == SuitStyle.TWO; }
    /**
     * Stacks that are not suit pieces fall back to SuitStyle.ONE.
     */
    public static SuitStyle style(ItemStack stack) { return stack.getItem() instanceof SuitArmor armor ? armor.style : SuitStyle.ONE; }

    /**
     * Adds every item in this register, all suit pieces, to the Combat tab.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) { if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) ITEMS.getEntries().forEach(holder -> event.accept(holder.get())); }

    private static final class SuitArmor extends ArmorItem {
        private final SuitStyle style;
        private SuitArmor(Type type, SuitStyle style) { super(ArmorMaterials.NETHERITE, type, new Properties().fireResistant()); this.style = style; }
        /**
         * Every part of the base model is made invisible, so the default armor layer draws nothing
         * for these pieces.
         */
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) { consumer.accept(new IClientItemExtensions() { @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> base) { base.setAllVisible(false); return base; } }); }
    }
}
