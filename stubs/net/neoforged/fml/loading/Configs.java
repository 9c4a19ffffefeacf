// Stand-in host (not a game class): the config files. Each config a mod registered is a TOML file in the run
// folder (config/ for CLIENT and COMMON, serverconfig/ for SERVER): read into the spec when present (a missing or
// invalid value takes its default and the file is corrected), written with the defaults and comments when absent,
// and written again whenever the mod saves the spec.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.moandjiezana.toml.Toml;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

final class Configs {
	private Configs() {
	}

	static File file(File runDir, ModContainer.ConfigRegistration config) {
		// SERVER configs go to serverconfig in the run folder here, unlike NeoForge, which keeps
		// them in each world's own serverconfig folder.
		return new File(new File(runDir, config.type() == ModConfig.Type.SERVER ? "serverconfig" : "config"), config.fileName());
	}

	/**
	 * Every registered config, SERVER ones included, is loaded in this one pass; NeoForge loads
	 * server configs only when a world's server starts.
	 */
	static void load(ModContainer container, File runDir) {
		for (ModContainer.ConfigRegistration config : container.getConfigs()) {
			ModConfigSpec spec = (ModConfigSpec) config.spec();
			File file = file(runDir, config);
			spec.resetToDefaults();
			spec.setSaveHandler(() -> write(spec, file));
			if (!file.isFile()) {
				write(spec, file);
				continue;
			}
			Map<String, Object> values;
			try {
				values = new Toml().read(file).toMap();
			} catch (RuntimeException e) {
				throw new IllegalStateException("Config file " + file + " is not valid TOML: " + e.getMessage(), e);
			}
			boolean corrected = false;
			for (ModConfigSpec.ConfigValue<?> value : spec.entries().values())
				if (!value.load(lookup(values, value.getPath()))) corrected = true;
			if (corrected) write(spec, file);
		}
	}

	static void save(ModContainer container) {
		for (ModContainer.ConfigRegistration config : container.getConfigs()) ((ModConfigSpec) config.spec()).save();
	}

	private static Object lookup(Map<String, Object> table, List<String> path) {
		Object node = table;
		for (String part : path) {
			if (!(node instanceof Map<?, ?> map)) return null;
			node = map.get(part);
		}
		return node;
	}

	/** Root values first, then one table per section in the order the spec defines them; comments as "#" lines. */
	private static void write(ModConfigSpec spec, File file) {
		Map<List<String>, List<ModConfigSpec.ConfigValue<?>>> sections = new LinkedHashMap<>();
		sections.put(List.of(), new ArrayList<>());
		for (ModConfigSpec.ConfigValue<?> value : spec.entries().values()) {
			List<String> path = value.getPath();
			List<String> section = path.subList(0, path.size() - 1);
			for (int depth = 1; depth < section.size(); depth++) sections.computeIfAbsent(List.copyOf(section.subList(0, depth)), k -> new ArrayList<>());
			sections.computeIfAbsent(List.copyOf(section), k -> new ArrayList<>()).add(value);
		}
		StringBuilder out = new StringBuilder();
		sections.forEach((section, values) -> {
			String indent = section.isEmpty() ? "" : "\t";
			if (!section.isEmpty()) {
				if (values.isEmpty() && !spec.levelComments().containsKey(section)) return;
				if (out.length() > 0) out.append('\n');
				comment(out, "", spec.levelComments().get(section));
				out.append('[').append(String.join(".", section.stream().map(Configs::key).toList())).append("]\n");
			}
			for (ModConfigSpec.ConfigValue<?> value : values) {
				comment(out, indent, value.getComment());
				comment(out, indent, value.getRangeComment());
				out.append(indent).append(key(value.getPath().get(value.getPath().size() - 1))).append(" = ").append(toml(value.get())).append('\n');
			}
		});
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void comment(StringBuilder out, String indent, String comment) {
		if (comment == null || comment.isEmpty()) return;
		for (String line : comment.split("\n")) out.append(indent).append('#').append(line).append('\n');
	}

	private static String key(String key) {
		return key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
	}

	private static String toml(Object value) {
		if (value instanceof Boolean || value instanceof Integer || value instanceof Long) return value.toString();
		if (value instanceof Double || value instanceof Float) return Double.toString(((Number) value).doubleValue());
		if (value instanceof Enum<?> constant) return quote(constant.name());
		if (value instanceof List<?> list) return "[" + String.join(", ", list.stream().map(Configs::toml).toList()) + "]";
		return quote(String.valueOf(value));
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
