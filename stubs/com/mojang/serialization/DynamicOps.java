// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.DynamicOps. How a codec reads and
// writes one data format (JSON, NBT). Only the operations the stand-in codecs use; booleans and maps have defaults.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number i);

	T createString(String value);

	DataResult<Number> getNumberValue(T input);

	DataResult<String> getStringValue(T input);

	T createList(Stream<T> input);

	DataResult<Stream<T>> getStream(T input);

	T createMap(Stream<Pair<T, T>> map);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	default T createBoolean(boolean value) {
		return createNumeric(value ? 1 : 0);
	}

	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(number -> number.byteValue() != 0);
	}

	default T createMap(Map<T, T> map) {
		return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
	}

	default DataResult<MapLike<T>> getMap(T input) {
		return getMapValues(input).map(entries -> {
			Map<T, T> map = new LinkedHashMap<>();
			entries.forEach(pair -> map.put(pair.getFirst(), pair.getSecond()));
			return MapLike.forMap(map, this);
		});
	}

	default RecordBuilder<T> mapBuilder() {
		return new RecordBuilder.MapBuilder<>(this);
	}
}
