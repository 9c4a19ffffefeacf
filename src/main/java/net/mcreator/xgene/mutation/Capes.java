/*
 * Registers one item per CapeStyle and the cape menu type, and keeps a cached single-slot
 * CapeInventory for each server player. An inventory is loaded lazily from the player's persistent
 * data under KEY. Every later change writes the slot back and calls CapeNetwork.sync, which keeps
 * persisted data, clients and the cache in step. Using a cape item swaps it with the slot's
 * contents. copy and forget drop cache entries so the next inventory call reloads from persisted
 * data.
 */
package net.mcreator.xgene.mutation;

import com.mojang.serialization.Dynamic;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Four physical cloak items share one single-item equipment slot. */
public final class Capes {
    private static final String KEY = "xgene:cape_slot";
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "xgene");
    /**
     * Client-side menus get an empty one-slot container, whose contents arrive through normal menu
     * synchronisation.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CapeMenu>> MENU = MENUS.register("cape_slot", () -> new MenuType<>((IContainerFactory<CapeMenu>) (id, inventory, data) -> new CapeMenu(id, inventory, new SimpleContainer(1)), FeatureFlags.DEFAULT_FLAGS));
    /**
     * Keys are weak, so entries can go once a player object is unreferenced. forget and copy
     * remove them sooner.
     */
    private static final Map<ServerPlayer, CapeInventory> INVENTORIES = new WeakHashMap<>();

    static {
        // Each item is registered under its style's id, so the style id doubles as the item name.
        for (CapeStyle style : CapeStyle.values()) ITEMS.register(style.id, () -> new CapeItem(style));
    }

    private Capes() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        MENUS.register(bus);
        bus.addListener(Capes::creative);
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Every registered cape item is added to the combat tab.
        if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) ITEMS.getEntries().forEach(item -> event.accept(item.get()));
    }

    public static CapeStyle style(ItemStack stack) {
        return stack.getItem() instanceof CapeItem item ? item.style : null;
    }

    public static CapeInventory inventory(ServerPlayer player) {
        // The first call for a player constructs the inventory and loads it from persisted data.
        return INVENTORIES.computeIfAbsent(player, CapeInventory::new);
    }

    static void forget(ServerPlayer player) { INVENTORIES.remove(player); }

    static CompoundTag persisted(Player player) {
        // The slot is stored under KEY inside the PlayerPersisted child of the player's persistent
        // data.
        return MutationData.child(player.getPersistentData(), "PlayerPersisted");
    }

    static void copy(Player source, Player target) {
        // Either copies the saved slot or clears the target's slot, so the new entity never keeps
        // stale data. The target's cached inventory is then dropped so it reloads.
        if (persisted(source).contains(KEY, Tag.TAG_COMPOUND)) persisted(target).put(KEY, persisted(source).getCompound(KEY).copy());
        else persisted(target).remove(KEY);
        if (target instanceof ServerPlayer server) INVENTORIES.remove(server);
    }

    static void open(ServerPlayer player) {
        // Dead players and spectators cannot open the menu.
        if (!player.isAlive() || player.isSpectator()) return;
        player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new CapeMenu(id, inventory, inventory(player)),
                Component.translatable("container.xgene.cape")));
    }

    public static final class CapeInventory extends SimpleContainer {
        private final WeakReference<ServerPlayer> owner;
        /**
         * While true, setChanged skips persisting and syncing. The constructor's setItem would
         * otherwise save and sync while the cache entry is still being created.
         */
        private boolean loading = true;

        private CapeInventory(ServerPlayer player) {
            super(1);
            this.owner = new WeakReference<>(player);
            CompoundTag saved = persisted(player).getCompound(KEY);
            // Older saves carry "Count" and are upgraded through the item stack data fixer
            if (saved.contains("Count")) saved = (CompoundTag) DataFixers.getDataFixer().update(References.ITEM_STACK,
                    new Dynamic<Tag>(NbtOps.INSTANCE, saved), 3465, SharedConstants.getCurrentVersion().getDataVersion().getVersion()).getValue();
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), saved);
            // A missing compound parses to an empty stack, and that case, like any non-cape item,
            // leaves the slot empty.
            if (style(stack) != null) {
                // Forced to 1 to match the slot's limit of one item.
                stack.setCount(1);
                setItem(0, stack);
            }
            loading = false;
        }

        @Override public int getMaxStackSize() { return 1; }
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return style(stack) != null; }

        @Override
        public void setChanged() {
            super.setChanged();
            if (loading || owner == null || owner.get() == null) return;
            ServerPlayer player = owner.get();
            ItemStack stack = getItem(0);
            // An empty slot removes KEY entirely rather than saving an empty stack.
            if (stack.isEmpty()) persisted(player).remove(KEY);
            else persisted(player).put(KEY, stack.save(player.registryAccess()));
            CapeNetwork.sync(player);
        }
    }

    private static final class CapeItem extends Item {
        private final CapeStyle style;

        private CapeItem(CapeStyle style) {
            super(new Item.Properties().stacksTo(1).fireResistant());
            this.style = style;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            if (player instanceof ServerPlayer server && !player.isSpectator()) {
                CapeInventory slot = inventory(server);
                // The current item is copied before setItem replaces it, so it can be handed back.
                ItemStack current = slot.getItem(0).copy();
                // setItem triggers CapeInventory.setChanged, which persists the slot and syncs the
                // new style.
                slot.setItem(0, player.getItemInHand(hand).copy());
                player.setItemInHand(hand, current);
                player.getInventory().setChanged();
            }
            // Returns what is now in the hand, which is the previously worn cape or an empty
            // stack.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.literal("Right-click to equip in your cape slot").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("Flows with movement, turns, and flight").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
