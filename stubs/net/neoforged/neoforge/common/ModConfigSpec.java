// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.ModConfigSpec. Holds only the members this mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config layout: an ordered tree of values keyed by dotted paths, with comments. The host's loader
 * walks {@link #entries()} to write/read the TOML file; each {@link ConfigValue} keeps its current value.
 */
public class ModConfigSpec implements IConfigSpec {
	private final Map<List<String>, ConfigValue<?>> values;
	private final Map<List<String>, String> levelComments;
	private Runnable saveHandler = () -> {};

	private ModConfigSpec(Map<List<String>, ConfigValue<?>> values, Map<List<String>, String> levelComments) {
		this.values = Collections.unmodifiableMap(values);
		this.levelComments = Collections.unmodifiableMap(levelComments);
	}

	/** Writes the current values back to the config file (through the loader's save handler). */
	public void save() {
		saveHandler.run();
	}

	// ---- stand-in members for the host's config loader ----

	/** Every value, by path, in definition order. */
	public Map<List<String>, ConfigValue<?>> entries() {
		return values;
	}

	/** Comments given to pushed sections, by section path. */
	public Map<List<String>, String> levelComments() {
		return levelComments;
	}

	public void setSaveHandler(Runnable handler) {
		this.saveHandler = Objects.requireNonNull(handler);
	}

	/** Clears every current value, so reads return the defaults again. */
	public void resetToDefaults() {
		values.values().forEach(ConfigValue::clearCache);
	}

	private static List<String> split(String path) {
		return Arrays.asList(path.split("\\."));
	}

	public static class Builder {
		private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
		private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
		private final List<String> currentPath = new ArrayList<>();
		private String comment;

		public Builder() {
		}

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		/** Pushes a (dotted) section; a pending comment becomes the section's comment. */
		public Builder push(String path) {
			currentPath.addAll(split(path));
			if (comment != null) {
				levelComments.put(List.copyOf(currentPath), comment);
				comment = null;
			}
			return this;
		}

		/** Leaves the section pushed last. */
		public Builder pop() {
			if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop an element when we had none");
			currentPath.remove(currentPath.size() - 1);
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			return add(new BooleanValue(fullPath(path), defaultValue));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			return add(new IntValue(fullPath(path), defaultValue, min, max));
		}

		public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
			return add(new DoubleValue(fullPath(path), defaultValue, min, max));
		}

		public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
			return add(new EnumValue<>(fullPath(path), defaultValue));
		}

		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
			Function<Object, List<? extends T>> convert = raw -> {
				if (!(raw instanceof List<?> list)) return null;
				for (Object element : list) if (!elementValidator.test(element)) return null;
				@SuppressWarnings("unchecked")
				List<? extends T> typed = (List<? extends T>) List.copyOf(list);
				return typed;
			};
			return add(new ConfigValue<>(fullPath(path), List.copyOf(defaultValue), convert, "Allowed values: a list"));
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(levelComments));
		}

		private List<String> fullPath(String path) {
			List<String> full = new ArrayList<>(currentPath);
			full.addAll(split(path));
			return List.copyOf(full);
		}

		private <V extends ConfigValue<?>> V add(V value) {
			if (values.containsKey(value.path)) throw new IllegalArgumentException("Duplicate config value " + String.join(".", value.path));
			value.comment = comment;
			comment = null;
			values.put(value.path, value);
			return value;
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {
		final List<String> path;
		private final T defaultValue;
		private final Function<Object, ? extends T> converter;
		private final String rangeComment;
		String comment;
		private T cachedValue;

		ConfigValue(List<String> path, T defaultValue, Function<Object, ? extends T> converter, String rangeComment) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.converter = converter;
			this.rangeComment = rangeComment;
		}

		public List<String> getPath() {
			return path;
		}

		/** The current value; the default until the config is loaded or the value is set. */
		@Override
		public T get() {
			return cachedValue != null ? cachedValue : defaultValue;
		}

		public T getDefault() {
			return defaultValue;
		}

		public void set(T value) {
			this.cachedValue = Objects.requireNonNull(value);
		}

		public void clearCache() {
			this.cachedValue = null;
		}

		// ---- stand-in members for the host's config loader ----

		public String getComment() {
			return comment;
		}

		/** A line such as "Range: 0 ~ 10" or "Allowed Values: A, B", or null. */
		public String getRangeComment() {
			return rangeComment;
		}

		/** The value converted from a raw file value (e.g. a TOML Long for an int), or null when it is not valid. */
		public T convert(Object raw) {
			return raw == null ? null : converter.apply(raw);
		}

		/** Sets the value from a raw file value; returns false (and keeps the default) when it is not valid. */
		public boolean load(Object raw) {
			T value = convert(raw);
			this.cachedValue = value;
			return value != null;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, boolean defaultValue) {
			super(path, defaultValue, raw -> raw instanceof Boolean b ? b
					: raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) ? Boolean.valueOf(s) : null, null);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(List<String> path, int defaultValue, int min, int max) {
			super(path, defaultValue, raw -> {
				if (!(raw instanceof Number n) || n.doubleValue() != Math.rint(n.doubleValue())) return null;
				long v = n.longValue();
				return v < min || v > max ? null : (int) v;
			}, "Range: " + min + " ~ " + max);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(List<String> path, double defaultValue, double min, double max) {
			super(path, defaultValue, raw -> {
				if (!(raw instanceof Number n)) return null;
				double v = n.doubleValue();
				return v < min || v > max || Double.isNaN(v) ? null : v;
			}, "Range: " + min + " ~ " + max);
		}
	}

	public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
		EnumValue(List<String> path, T defaultValue) {
			super(path, defaultValue, raw -> parse(defaultValue.getDeclaringClass(), raw), "Allowed Values: " + allowed(defaultValue.getDeclaringClass()));
		}

		private static <T extends Enum<T>> T parse(Class<T> type, Object raw) {
			if (type.isInstance(raw)) return type.cast(raw);
			if (raw instanceof String s) {
				for (T constant : type.getEnumConstants()) if (constant.name().equalsIgnoreCase(s)) return constant;
			} else if (raw instanceof Number n) {
				int ordinal = n.intValue();
				T[] constants = type.getEnumConstants();
				if (ordinal >= 0 && ordinal < constants.length) return constants[ordinal];
			}
			return null;
		}

		private static String allowed(Class<? extends Enum<?>> type) {
			List<String> names = new ArrayList<>();
			for (Enum<?> constant : type.getEnumConstants()) names.add(constant.name().toUpperCase(Locale.ROOT));
			return String.join(", ", names);
		}
	}
}
