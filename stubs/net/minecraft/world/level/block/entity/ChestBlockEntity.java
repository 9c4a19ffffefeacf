// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.ChestBlockEntity. Holds only the members the host calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/** A chest's 27 slots; a chest placed with a loot table (as structures place them) fills from it when a player first opens it. */
public class ChestBlockEntity extends BlockEntity implements MenuProvider {
	private final SimpleContainer items = new SimpleContainer(27);
	private ResourceKey<LootTable> lootTable;
	private long lootTableSeed;

	public ChestBlockEntity(BlockPos pos, BlockState blockState) {
		super(BlockEntityType.CHEST, pos, blockState);
	}

	public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
		this.lootTable = lootTable;
		this.lootTableSeed = seed;
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		// The game loads the Items list when no loot table is given; this stub ignores that list.
		if (tag.contains("LootTable", Tag.TAG_STRING)) setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable"))), tag.getLong("LootTableSeed"));
	}

	/** Rolls the loot table into the chest, once (the seed 0 means a random roll). */
	public void unpackLootTable(Player player) {
		// The game also applies the player's luck and triggers an advancement for a server player;
		// here the player argument is ignored.
		if (lootTable == null || !(level instanceof ServerLevel server)) return;
		LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
		lootTable = null;
		table.fill(items, new LootContext(server, lootTableSeed == 0L ? RandomSource.create() : RandomSource.create(lootTableSeed), null));
		setChanged();
	}

	@Override public Component getDisplayName() {return Component.translatable("container.chest");}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		unpackLootTable(player);
		return ChestMenu.threeRows(containerId, inventory, items);
	}
}
