// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.CommonHooks. Holds only the members the host calls.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class CommonHooks {
	private static final LootModifierManager LOOT_MODIFIER_MANAGER = new LootModifierManager();

	public static LootModifierManager getLootModifierManager() {
		return LOOT_MODIFIER_MANAGER;
	}

	/** Runs every global loot modifier over what the table with this id generated. */
	public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		context.setQueriedLootTableId(lootTableId);
		for (IGlobalLootModifier modifier : LOOT_MODIFIER_MANAGER.getAllLootMods()) generatedLoot = modifier.apply(generatedLoot, context);
		return generatedLoot;
	}
}
