// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.RecordBuilder. Collects the fields a map codec writes.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface RecordBuilder<T> {
	DynamicOps<T> ops();

	RecordBuilder<T> add(T key, T value);

	RecordBuilder<T> add(T key, DataResult<T> value);

	default RecordBuilder<T> add(String key, T value) {
		return add(ops().createString(key), value);
	}

	default RecordBuilder<T> add(String key, DataResult<T> value) {
		return add(ops().createString(key), value);
	}

	DataResult<T> build(T prefix);

	// Keeps the entries in order; the first failed field makes build fail with its message.
	final class MapBuilder<T> implements RecordBuilder<T> {
		private final DynamicOps<T> ops;
		private final Map<T, T> entries = new LinkedHashMap<>();
		/**
		 * Only the first failure is kept and later failed fields are dropped, whereas the
		 * library's builder joins the messages of every failed field into one error.
		 */
		private DataResult<T> failure;

		public MapBuilder(DynamicOps<T> ops) {
			this.ops = ops;
		}

		@Override
		public DynamicOps<T> ops() {
			return ops;
		}

		@Override
		public RecordBuilder<T> add(T key, T value) {
			entries.put(key, value);
			return this;
		}

		@Override
		public RecordBuilder<T> add(T key, DataResult<T> value) {
			if (value.result().isPresent())
				entries.put(key, value.result().get());
			else if (failure == null)
				failure = value;
			return this;
		}

		@Override
		public DataResult<T> build(T prefix) {
			if (failure != null)
				return failure;
			if (prefix == null || prefix.equals(ops.empty()))
				return DataResult.success(ops.createMap(entries));
			return ops.getMapValues(prefix).map(old -> ops.createMap(Stream.concat(old, entries.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())))));
		}
	}
}
