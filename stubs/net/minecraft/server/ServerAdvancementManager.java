// Stand-in for Minecraft 1.21.1: net.minecraft.server.ServerAdvancementManager. Holds only the members the host calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements, from data/<namespace>/advancement/<path>.json: each with its criteria and requirements. */
public class ServerAdvancementManager {
	private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();
	/** Per advancement: the requirement groups (one criterion of each group must be done); by default each criterion is a group of its own. */
	private final Map<ResourceLocation, List<List<String>>> requirements = new HashMap<>();

	/** The data load: replaces the advancements with those of the files (id -> JSON). */
	public void apply(Map<ResourceLocation, JsonElement> files) {
		advancements.clear();
		requirements.clear();
		files.forEach((id, json) -> {
			JsonObject object = json.getAsJsonObject();
			List<List<String>> groups = new ArrayList<>();
			if (object.has("requirements")) {
				for (JsonElement group : object.getAsJsonArray("requirements")) {
					List<String> names = new ArrayList<>();
					for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
					groups.add(names);
				}
			} else for (String name : object.getAsJsonObject("criteria").keySet()) groups.add(List.of(name));
			advancements.put(id, new AdvancementHolder(id));
			requirements.put(id, groups);
		});
	}

	public AdvancementHolder get(ResourceLocation id) {
		return advancements.get(id);
	}

	public Collection<AdvancementHolder> getAllAdvancements() {
		return advancements.values();
	}

	/** The requirement groups of the advancement (empty for an unknown one). */
	public List<List<String>> requirements(AdvancementHolder advancement) {
		return requirements.getOrDefault(advancement.id(), List.of());
	}
}
