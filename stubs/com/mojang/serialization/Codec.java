// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.Codec. Holds only the members this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
	PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
		@Override
		public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}

		@Override
		public <T> T write(DynamicOps<T> ops, Boolean value) {
			return ops.createBoolean(value);
		}

		@Override
		public String toString() {
			return "Bool";
		}
	};

	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	// A map codec that reads and writes this value under the key name.
	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(name);
				if (value == null)
					return DataResult.error(() -> "No key " + name + " in " + input);
				return self.parse(ops, value);
			}

			@Override
			public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return prefix.add(name, self.encodeStart(ops, input));
			}

			@Override
			public String toString() {
				return "Field[" + name + ": " + self + "]";
			}
		};
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					List<A> result = new ArrayList<>();
					for (T element : (Iterable<T>) stream::iterator) {
						DataResult<A> parsed = self.parse(ops, element);
						// Decoding stops at the first element that fails and returns no partial
						// list, whereas the library's list codec goes on with the other elements
						// and keeps the ones it decoded as a partial result next to the error.
						if (parsed.result().isEmpty())
							return DataResult.error(() -> parsed.error().get().message());
						result.add(parsed.result().get());
					}
					return DataResult.success(Pair.of(result, input));
				});
			}

			@Override
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> elements = new ArrayList<>();
				for (A element : input) {
					DataResult<T> encoded = self.encodeStart(ops, element);
					if (encoded.result().isEmpty())
						return encoded;
					elements.add(encoded.result().get());
				}
				// The prefix is ignored here and a fresh list is returned, unlike the library,
				// whose list encoder builds the elements onto the given prefix.
				return DataResult.success(ops.createList(elements.stream()));
			}

			@Override
			public String toString() {
				return "ListCodec[" + self + "]";
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).map(pair -> Pair.of(to.apply(pair.getFirst()), pair.getSecond()));
			}

			@Override
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
				return self.encode(from.apply(input), ops, prefix);
			}

			@Override
			public String toString() {
				return self + "[xmapped]";
			}
		};
	}
}
