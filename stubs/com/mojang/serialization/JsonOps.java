// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.JsonOps. Codecs over gson's JsonElement (data files).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createNumeric(Number i) {
		return new JsonPrimitive(i);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isNumber())
				return DataResult.success(primitive.getAsNumber());
			if (primitive.isBoolean())
				return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
		}
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isBoolean())
				return DataResult.success(primitive.getAsBoolean());
			if (primitive.isNumber())
				return DataResult.success(primitive.getAsNumber().byteValue() != 0);
		}
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive && (primitive.isString() || primitive.isNumber()))
			return DataResult.success(primitive.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public JsonElement createList(Stream<JsonElement> input) {
		JsonArray array = new JsonArray();
		input.forEach(array::add);
		return array;
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) {
			Stream.Builder<JsonElement> elements = Stream.builder();
			// Array elements keep JsonNull here, unlike the library's JsonOps, which hands JSON
			// null elements back as Java null.
			array.forEach(elements::add);
			return DataResult.success(elements.build());
		}
		return DataResult.error(() -> "Not a json array: " + input);
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
		JsonObject object = new JsonObject();
		map.forEach(pair -> object.add(pair.getFirst().getAsString(), pair.getSecond()));
		return object;
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (input instanceof JsonObject object) {
			Stream.Builder<Pair<JsonElement, JsonElement>> entries = Stream.builder();
			// Entry values keep JsonNull here, whereas the library's JsonOps treats a JSON null
			// value as absent, so there a key set to null makes fieldOf report a missing key,
			// while here it reaches the field's own codec and fails there.
			for (Map.Entry<String, JsonElement> entry : object.entrySet())
				entries.add(Pair.of(new JsonPrimitive(entry.getKey()), entry.getValue()));
			return DataResult.success(entries.build());
		}
		return DataResult.error(() -> "Not a JSON object: " + input);
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
