// Stand-in host (not a game class): the server's data load, reduced to what the mod reads. It reads every
// data/<namespace>/ folder on the classpath (the mod's resources and the stand-in's vanilla files in stubs/resources):
// damage_type/*.json into the damage-type registry, enchantment/*.json into the enchantment registry, then tags/<registry>/*.json bound onto their registries.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.network.chat.Component;

public final class DataLoader {
	// Each warning once per process, as tests boot the host many times.
	private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

	/** The data files read by the last load. */
	private static Map<String, List<String>> files = Map.of();

	private DataLoader() {
	}

	/** The data of one kind read by the last load ("recipe", "advancement", ...): data/<namespace>/<folder>/<path>.json by id <namespace>:<path>, the last root's copy. */
	public static Map<ResourceLocation, JsonElement> json(String folder) {
		Map<ResourceLocation, JsonElement> found = new TreeMap<>();
		files.forEach((file, contents) -> {
			int slash = file.indexOf('/');
			if (slash <= 0 || !file.startsWith(folder + "/", slash + 1)) return;
			String path = file.substring(slash + folder.length() + 2, file.length() - 5);
			found.put(ResourceLocation.fromNamespaceAndPath(file.substring(0, slash), path), JsonParser.parseString(contents.get(contents.size() - 1)));
		});
		return found;
	}

	/** Call after every registry is filled; running it again keeps registered damage types and rebinds the tags. */
	public static void load() {
		files = dataFiles();
		loadDamageTypes(files);
		loadEnchantments();
		loadTags(files);
	}

	/** Every data file, by its path under data/ ("xgene/damage_type/energy.json"), with its contents in classpath order. */
	private static Map<String, List<String>> dataFiles() {
		Map<String, List<String>> files = new TreeMap<>();
		try {
			Set<String> seen = new HashSet<>();
			for (URL url : Collections.list(DataLoader.class.getClassLoader().getResources("data"))) {
				if (!seen.add(url.toString())) continue;
				URI uri = url.toURI();
				Path root;
				if ("jar".equals(uri.getScheme())) {
					FileSystem fs;
					try { fs = FileSystems.getFileSystem(uri); } catch (FileSystemNotFoundException e) { fs = FileSystems.newFileSystem(uri, Map.of()); }
					root = fs.getPath("/data");
				} else root = Path.of(uri);
				try (Stream<Path> walk = Files.walk(root)) {
					for (Path file : walk.filter(p -> p.toString().endsWith(".json") && Files.isRegularFile(p)).sorted().toList()) {
						String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
						files.computeIfAbsent(relative, k -> new ArrayList<>()).add(Files.readString(file));
					}
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException("Reading data/ from the classpath failed", e);
		}
		return files;
	}

	private static void loadDamageTypes(Map<String, List<String>> files) {
		MappedRegistry<DamageType> registry = RegistryAccess.HostRegistryAccess.INSTANCE.getOrCreate(Registries.DAMAGE_TYPE);
		String dir = "/" + Registries.elementsDirPath(Registries.DAMAGE_TYPE) + "/";
		files.forEach((file, contents) -> {
			int at = file.indexOf(dir);
			if (at <= 0 || file.indexOf('/') != at) return;
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.substring(0, at), file.substring(at + dir.length(), file.length() - 5));
			ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id);
			if (registry.containsKey(key)) return;
			try {
				// The last root wins, as a later pack overrides an element.
				JsonObject json = JsonParser.parseString(contents.get(contents.size() - 1)).getAsJsonObject();
				registry.register(key, new DamageType(json.get("message_id").getAsString(),
						named(DamageScaling.values(), json.get("scaling").getAsString(), DamageScaling::getSerializedName),
						json.get("exhaustion").getAsFloat(),
						json.has("effects") ? named(DamageEffects.values(), json.get("effects").getAsString(), DamageEffects::getSerializedName) : DamageEffects.HURT,
						json.has("death_message_type") ? named(DeathMessageType.values(), json.get("death_message_type").getAsString(), DeathMessageType::getSerializedName) : DeathMessageType.DEFAULT));
			} catch (RuntimeException e) {
				throw new IllegalStateException("Bad damage type data/" + file + ": " + e.getMessage(), e);
			}
		});
	}

	/** enchantment/*.json into the enchantment registry: each one's description and the kinds of effect it carries. */
	private static void loadEnchantments() {
		MappedRegistry<Enchantment> registry = RegistryAccess.HostRegistryAccess.INSTANCE.getOrCreate(Registries.ENCHANTMENT);
		json("enchantment").forEach((id, element) -> {
			ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, id);
			if (registry.containsKey(key)) return;
			JsonObject json = element.getAsJsonObject();
			Set<DataComponentType<?>> effects = new HashSet<>();
			if (json.has("effects")) for (String effect : json.getAsJsonObject("effects").keySet()) {
				DataComponentType<?> type = BuiltInRegistries.ENCHANTMENT_EFFECT_COMPONENT_TYPE.get(ResourceLocation.parse(effect));
				// An effect id with no registered component type is skipped with a warning here,
				// while the game refuses an enchantment that names an unknown effect.
				if (type != null) effects.add(type);
				else warn("unknown enchantment effect " + effect + " in " + id);
			}
			// Only the description's translation key and the kinds of effect are read. The game's
			// enchantment also accepts any text component as its description and reads the
			// definition, costs, exclusive set and each effect's data.
			registry.register(key, new Enchantment(Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()), Set.copyOf(effects)));
		});
	}

	private static <E> E named(E[] values, String name, java.util.function.Function<E, String> serialized) {
		for (E value : values) if (serialized.apply(value).equals(name)) return value;
		throw new IllegalArgumentException("unknown value '" + name + "'");
	}

	private static void loadTags(Map<String, List<String>> files) {
		// Tag folder ("tags/item") -> registry, for every registry the host has.
		Map<String, Registry<?>> registries = new HashMap<>();
		RegistryAccess.HostRegistryAccess.INSTANCE.registries().forEach(entry -> registries.put(Registries.tagsDirPath(entry.key()) + "/", entry.value()));
		Map<Registry<?>, Map<ResourceLocation, List<JsonElement>>> raw = new LinkedHashMap<>();
		files.forEach((file, contents) -> {
			int slash = file.indexOf('/');
			if (slash <= 0 || !file.startsWith("tags/", slash + 1)) return;
			String rest = file.substring(slash + 1);
			String dir = registries.keySet().stream().filter(rest::startsWith).max((a, b) -> a.length() - b.length()).orElse(null);
			if (dir == null) { warn("no registry for tag file data/" + file); return; }
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.substring(0, slash), rest.substring(dir.length(), rest.length() - 5));
			Map<ResourceLocation, List<JsonElement>> tags = raw.computeIfAbsent(registries.get(dir), r -> new TreeMap<>());
			for (String content : contents) {
				// Files of one tag from several roots are merged; "replace" drops what earlier roots gave.
				try {
					JsonObject json = JsonParser.parseString(content).getAsJsonObject();
					List<JsonElement> values = tags.computeIfAbsent(id, k -> new ArrayList<>());
					if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
					json.getAsJsonArray("values").forEach(values::add);
				} catch (RuntimeException e) {
					throw new IllegalStateException("Bad tag file data/" + file + ": " + e.getMessage(), e);
				}
			}
		});
		raw.forEach(DataLoader::bind);
	}

	@SuppressWarnings("unchecked")
	private static <T> void bind(Registry<?> untyped, Map<ResourceLocation, List<JsonElement>> raw) {
		Registry<T> registry = (Registry<T>) untyped;
		Map<ResourceLocation, List<Holder<T>>> resolved = new HashMap<>();
		Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
		for (ResourceLocation id : raw.keySet()) tags.put(TagKey.create(registry.key(), id), resolve(registry, raw, id, resolved, new HashSet<>()));
		registry.bindTags(tags);
	}

	private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> raw, ResourceLocation id,
			Map<ResourceLocation, List<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
		List<Holder<T>> done = resolved.get(id);
		if (done != null) return done;
		String name = registry.key().location().getPath() + " tag #" + id;
		if (!visiting.add(id)) { warn(name + " includes itself"); return List.of(); }
		Set<Holder<T>> members = new LinkedHashSet<>();
		List<String> missing = new ArrayList<>();
		for (JsonElement entry : raw.get(id)) {
			boolean required = true;
			String ref;
			if (entry.isJsonObject()) {
				JsonObject object = entry.getAsJsonObject();
				ref = object.get("id").getAsString();
				required = !object.has("required") || object.get("required").getAsBoolean();
			} else ref = entry.getAsString();
			if (ref.startsWith("#")) {
				ResourceLocation tag = ResourceLocation.parse(ref.substring(1));
				if (raw.containsKey(tag)) members.addAll(resolve(registry, raw, tag, resolved, visiting));
				else if (required) missing.add(ref);
			} else {
				Optional<Holder.Reference<T>> holder = registry.getHolder(ResourceLocation.parse(ref));
				if (holder.isPresent()) members.add(holder.get());
				else if (required && !ref.startsWith("minecraft:")) missing.add(ref);
			}
		}
		// The game refuses a tag naming an unknown entry; the stand-in registers few vanilla entries, so it skips
		// them quietly and warns only about the mod's own ids.
		if (!missing.isEmpty()) warn(name + " skips what is not registered: " + String.join(", ", missing));
		visiting.remove(id);
		List<Holder<T>> list = List.copyOf(members);
		resolved.put(id, list);
		return list;
	}

	private static void warn(String message) {
		if (WARNED.add(message)) System.err.println("[DataLoader] " + message);
	}
}
