/*
 * Runs after Entity.load, but only for players, and reads the Forge-era compounds from the same
 * saved tag that was just loaded. Missing compounds come back empty from getCompound, so a save
 * without them changes nothing.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies the mod's entries from the Forge-era player data ({@code ForgeData} and
 * {@code ForgeCaps}) into the current persistent data and player variables, without
 * overwriting values that already exist.
 */
@Mixin(Entity.class)
abstract class ForgePlayerDataMigrationMixin {

	@Inject(method = "load", at = @At("RETURN"))
	private void xgene$readForgePlayerData(CompoundTag tag, CallbackInfo callback) {
		if (!((Object) this instanceof Player player))
			return;
		CompoundTag forgeData = tag.getCompound("ForgeData");
		CompoundTag forgePersisted = forgeData.getCompound("PlayerPersisted");
		CompoundTag persistentData = player.getPersistentData();
		CompoundTag persisted = persistentData.getCompound("PlayerPersisted");
		for (String key : forgePersisted.getAllKeys()) {
			// Only the key "xgene" and keys starting with "xgene:" are taken. A key already in the
			// current data wins, and each copied tag is copied so the old tag isn't shared.
			if ((key.startsWith("xgene:") || key.equals("xgene")) && !persisted.contains(key))
				persisted.put(key, forgePersisted.get(key).copy());
		}
		// The compound may be a fresh empty one not yet in persistentData, so it is stored back
		// only when it holds something.
		if (!persisted.isEmpty())
			persistentData.put("PlayerPersisted", persisted);
		// The old flag is read only if it was saved as a byte, and only when no current value
		// exists.
		if (!persistentData.contains("xgene") && forgeData.contains("xgene", Tag.TAG_BYTE))
			persistentData.putBoolean("xgene", forgeData.getBoolean("xgene"));

		CompoundTag forgeCaps = tag.getCompound("ForgeCaps");
		if (forgeCaps.contains("xgene:player_variables", Tag.TAG_COMPOUND))
			XgeneModVariables.importForgeData(player, forgeCaps.getCompound("xgene:player_variables"));
	}
}
