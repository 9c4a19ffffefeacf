// Stand-in for Minecraft 1.21.1: net.minecraft.util.datafix.DataFixTypes. The kinds of saved data a data fixer upgrades.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;

public enum DataFixTypes {
	LEVEL("level"), PLAYER("player"), CHUNK("chunk"), HOTBAR("hotbar"), OPTIONS("options"), STRUCTURE("structure"), STATS("stats"),
	SAVED_DATA_COMMAND_STORAGE("saved_data/command_storage"), SAVED_DATA_FORCED_CHUNKS("saved_data/chunks"), SAVED_DATA_MAP_DATA("saved_data/map_data"),
	SAVED_DATA_MAP_INDEX("saved_data/idcounts"), SAVED_DATA_RAIDS("saved_data/raids"), SAVED_DATA_RANDOM_SEQUENCES("saved_data/random_sequences"),
	SAVED_DATA_SCOREBOARD("saved_data/scoreboard"), SAVED_DATA_STRUCTURE_FEATURE_INDICES("saved_data/structure_feature_indices"),
	ADVANCEMENTS("advancements"), POI_CHUNK("poi_chunk"), WORLD_GEN_SETTINGS("world_gen_settings"), ENTITY_CHUNK("entity_chunk");

	private final DSL.TypeReference type;

	DataFixTypes(String name) {
		this.type = new DSL.TypeReference() {
			@Override public String typeName() { return name; }
			@Override public String toString() { return "@" + name; }
		};
	}

	public DSL.TypeReference type() { return type; }
}
