/*
 * Registers three single-stack visor items, yellow, black and silver, that equip to the head slot
 * without being armor. It adds them to the combat creative tab and lets dispensers equip them like
 * armor. isEquipped checks whether a wearer has any of them on.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Equippable head-slot visor items that are not armor items. */
public final class OpticVisors {
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");

	static {
		for (String color : new String[] {"yellow", "black", "silver"}) {
			ITEMS.register(color + "_visor",
					() -> new VisorItem(new Item.Properties().stacksTo(1)));
		}
	}

	private OpticVisors() {
	}

	/**
	 * Binds the deferred register and both listeners to the given bus, so it must receive the mod
	 * event bus before registration runs.
	 */
	public static void register(IEventBus bus) {
		ITEMS.register(bus);
		bus.addListener(OpticVisors::creativeTab);
		bus.addListener(OpticVisors::setup);
	}

	private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.COMBAT))
			ITEMS.getEntries().forEach(item -> event.accept(item.get()));
	}

	private static void setup(FMLCommonSetupEvent event) {
		// Dispenser behaviour is registered inside enqueueWork so it runs on the main thread
		// rather than during parallel setup.
		event.enqueueWork(() -> ITEMS.getEntries().forEach(item -> DispenserBlock.registerBehavior(
				item.get(), ArmorItem.DISPENSE_ITEM_BEHAVIOR)));
	}

	public static boolean isEquipped(LivingEntity wearer) {
		// Only the head slot is inspected; a visor held in a hand does not count.
		return wearer.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof VisorItem;
	}

	/**
	 * Equipable provides head-slot equipping and the equip sound without armor values.
	 */
	private static final class VisorItem extends Item implements Equipable {
		private VisorItem(Properties properties) {
			super(properties);
		}

		@Override
		public EquipmentSlot getEquipmentSlot() {
			return EquipmentSlot.HEAD;
		}

		@Override
		public EquipmentSlot getEquipmentSlot(ItemStack stack) {
			return getEquipmentSlot();
		}

		@Override
		public Holder<SoundEvent> getEquipSound() {
			return SoundEvents.ARMOR_EQUIP_IRON;
		}

		@Override
		public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
			// Right-click swaps the held visor with whatever is in the head slot.
			return swapWithEquipmentSlot(this, level, player, hand);
		}
	}
}
