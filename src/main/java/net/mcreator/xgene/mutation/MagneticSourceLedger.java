/*
 * Keeps, per level, the game time until which each drained metal-source block position stays
 * unusable, stored with the level's saved data under one key. Callers obtain it through of, read
 * it with until and available, and record or clear drains with mark; room prunes expired entries
 * and enforces a cap.
 */
package net.mcreator.xgene.mutation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class MagneticSourceLedger extends SavedData {
	private final Map<Long, Long> exhausted = new HashMap<>();

	static MagneticSourceLedger of(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(MagneticSourceLedger::new, (tag, provider) -> load(tag), null),
				"xgene_magnetic_sources");
	}

	private static MagneticSourceLedger load(CompoundTag tag) {
		var ledger = new MagneticSourceLedger();
		var entries = tag.getList("sources", Tag.TAG_COMPOUND);
		// Loading stops after 32768 entries, so a larger saved list is cut short.
		for (int i = 0; i < Math.min(32768, entries.size()); i++) {
			var entry = entries.getCompound(i);
			ledger.exhausted.put(entry.getLong("pos"), entry.getLong("until"));
		}
		return ledger;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
		var entries = new ListTag();
		for (var entry : exhausted.entrySet()) {
			var value = new CompoundTag();
			value.putLong("pos", entry.getKey());
			value.putLong("until", entry.getValue());
			entries.add(value);
		}
		tag.put("sources", entries);
		return tag;
	}

	long until(BlockPos pos) {
		return exhausted.getOrDefault(pos.asLong(), 0L);
	}

	boolean available(BlockPos pos, long time) {
		return until(pos) <= time;
	}

	boolean room(long time, int blocks) {
		// Expired entries are pruned first, so the cap counts only active drains: with 10 active,
		// 4 requested and a limit of 12, room returns false.
		if (exhausted.values().removeIf(end -> end <= time))
			setDirty();
		return exhausted.size() + blocks <= MagneticMaterialSettings.integer("maxExhaustedSources");
	}

	void mark(BlockPos pos, long until) {
		// Zero erases the entry, matching until's default of 0 for absent positions.
		if (until == 0)
			exhausted.remove(pos.asLong());
		else
			exhausted.put(pos.asLong(), until);
		setDirty();
	}
}
