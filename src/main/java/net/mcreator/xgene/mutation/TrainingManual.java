/*
 * Registers a combat training book item, its crafting recipe serializer and a global loot
 * modifier; register must be called with the mod event bus for all three. Using the book opens a
 * 60-second study window stored in CharacterData, together with the slot holding the book. study,
 * called with a discipline, then spends one book from that slot to raise that skill by one below
 * its cap. The loot modifier adds books to selected vanilla chests at configured chances, and
 * every path is gated on books.enableCombatTrainingBooks.
 */
package net.mcreator.xgene.mutation;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class TrainingManual extends Item {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "xgene");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPES =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "xgene");
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ManualRecipe>> RECIPE =
            RECIPES.register("combat_manual", () ->
                    new SimpleCraftingRecipeSerializer<>(ManualRecipe::new));
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "xgene");
    public static final DeferredHolder<Item, Item> ITEM =
            ITEMS.register("combat_training_manual", TrainingManual::new);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<ManualLoot>> CODEC =
            LOOT.register("training_manual", () -> ManualLoot.SERIALIZER);

    private TrainingManual() {
        super(new Properties().stacksTo(16).rarity(Rarity.RARE));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        LOOT.register(bus);
        RECIPES.register(bus);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer
                && CharacterConfig.b("books.enableCombatTrainingBooks")) {
            CharacterData data = CharacterData.of(serverPlayer);
            // The window ends 1200 ticks after now; the book is not consumed here, only when study
            // succeeds.
            data.tag.putLong("studyUntil", MutationManager.now(serverPlayer) + 60 * 20);
            // Stores 40 for the off hand, the offhand index in the player inventory, and otherwise
            // the selected hotbar index.
            data.tag.putInt("studySlot", hand == InteractionHand.OFF_HAND ? Inventory.SLOT_OFFHAND : serverPlayer.getInventory().selected);
            CharacterNetwork.sync(serverPlayer, 2);
        }
        // Reports success on both sides even when the feature is disabled.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public static void study(ServerPlayer player, CharacterData.Discipline discipline) {
        CharacterData data = CharacterData.of(player);
        // Does nothing outside an open window, and a missing window key is rejected explicitly.
        if (!CharacterConfig.b("books.enableCombatTrainingBooks")
                || MutationManager.now(player) > data.tag.getLong("studyUntil")
                || !data.tag.contains("studyUntil")) {
            return;
        }
        int slot = data.tag.getInt("studySlot");
        if (slot < 0 || slot > Inventory.SLOT_OFFHAND) {
            return;
        }
        ItemStack book = player.getInventory().getItem(slot);
        // The book must still be in the recorded slot. A moved or used-up book, or a skill already
        // at its cap, leaves everything unchanged, including the book.
        if (!book.is(ITEM.get()) || book.isEmpty() || data.skill(discipline) >= discipline.cap()) {
            return;
        }
        data.skill(discipline, data.skill(discipline) + 1);
        book.shrink(1);
        // Closing the window means one use of the book grants at most one skill point.
        data.tag.remove("studyUntil");
        player.getInventory().setChanged();
        CharacterProgression.apply(player);
        CharacterNetwork.sync(player, 3);
    }

    public static final class ManualLoot extends LootModifier {
        static final MapCodec<ManualLoot> SERIALIZER = RecordCodecBuilder.mapCodec(instance ->
                codecStart(instance).apply(instance, ManualLoot::new));

        ManualLoot(LootItemCondition[] conditions) {
            super(conditions);
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> result, LootContext context) {
            if (!CharacterConfig.b("books.enableCombatTrainingBooks")) {
                return result;
            }
            String id = context.getQueriedLootTableId().toString();
            // Only vanilla chest tables qualify. The part after the prefix both picks the allowed
            // chest and names its config chance: minecraft:chests/ancient_city reads
            // books.ancient_city and adds one book when the roll falls below that chance.
            if (id.startsWith("minecraft:chests/")) {
                String name = id.substring("minecraft:chests/".length());
                if (List.of("simple_dungeon", "stronghold_library", "desert_pyramid", "woodland_mansion",
                        "ancient_city", "end_city_treasure", "pillager_outpost").contains(name)
                        && context.getRandom().nextDouble() < CharacterConfig.d("books." + name)) {
                    result.add(new ItemStack(ITEM.get()));
                }
            }
            return result;
        }

        @Override
        public MapCodec<? extends IGlobalLootModifier> codec() {
            return CODEC.get();
        }
    }
}
