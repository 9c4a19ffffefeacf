/*
 * Registers a single-stack item and gives it dispenser behaviour that fires a beam instead of
 * ejecting the item. register() must be called with the mod event bus so the item is registered
 * and the setup listener runs. The behaviour is installed during common setup through enqueueWork.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Concussive core item and the beam its dispenser behaviour fires. */
public final class ConcussiveCore {
    /**
     * Beam duration in ticks and beam level passed to OpticBeamCombat on every dispenser shot.
     */
    private static final int BEAM_TICKS = 100;
    private static final int BEAM_LEVEL = 5;
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");
    private static final DeferredHolder<Item, Item> ITEM = ITEMS.register("concussive_core",
            () -> new Item(new Item.Properties().stacksTo(1)));

    private ConcussiveCore() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener(ConcussiveCore::setup);
    }

    static boolean isCore(ItemStack stack) {
        return stack.is(ITEM.get());
    }

    private static void setup(FMLCommonSetupEvent event) {
        // The stack is always returned unchanged, so the core is never used up or dropped. When
        // MagneticDisruption reports the machine disabled, nothing fires and no sound plays.
        event.enqueueWork(() -> DispenserBlock.registerBehavior(ITEM.get(), (source, stack) -> {
            DispenserBlockEntity machine = source.blockEntity();
            ServerLevel level = source.level();
            if (MagneticDisruption.machineDisabled(level, source.pos())) return stack;
            OpticBeamCombat.fireDispenser(level, machine, BEAM_LEVEL, BEAM_TICKS);
            level.playSound(null, source.pos(), SoundEvents.GUARDIAN_ATTACK, SoundSource.BLOCKS, 0.65f, 1.22f);
            return stack;
        }));
    }
}
