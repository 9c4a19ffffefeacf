// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.codecs.RecordCodecBuilder. Holds only the members this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.function.Function;

// One field of a record codec: how to read the field's value from a map, and how to write a whole record O's part.
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
	private final Function<O, F> getter;
	private final FieldEncoder<O> encoder;
	private final FieldDecoder<F> decoder;

	private RecordCodecBuilder(Function<O, F> getter, FieldEncoder<O> encoder, FieldDecoder<F> decoder) {
		this.getter = getter;
		this.encoder = encoder;
		this.decoder = decoder;
	}

	public static final class Mu<O> implements K1 {
	}

	public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
		return (RecordCodecBuilder<O, F>) box;
	}

	public static <O> Instance<O> instance() {
		return new Instance<>();
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		FieldEncoder<O> encoder = new FieldEncoder<>() {
			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return codec.encode(getter.apply(input), ops, prefix);
			}
		};
		FieldDecoder<F> decoder = new FieldDecoder<>() {
			@Override
			public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) {
				return codec.decode(ops, input);
			}
		};
		return new RecordCodecBuilder<>(getter, encoder, decoder);
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
		RecordCodecBuilder<O, O> record = unbox(builder.apply(instance()));
		return new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
				return record.decoder.decode(ops, input);
			}

			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return record.encoder.encode(input, ops, prefix);
			}

			@Override
			public String toString() {
				return "RecordCodec[" + builder + "]";
			}
		};
	}

	public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
		public static final class Mu<O> implements Applicative.Mu {
		}

		/**
		 * Only a one-field group exists here, unlike the library's Instance, which groups up to
		 * sixteen fields and also offers point and ap.
		 */
		public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
			return new Products.P1<>(t1);
		}

		// Builds the record from the decoded field; encoding still writes the field from the record.
		@Override
		public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> func, App<RecordCodecBuilder.Mu<O>, T> ts) {
			RecordCodecBuilder<O, T> field = unbox(ts);
			FieldDecoder<R> decoder = new FieldDecoder<>() {
				@Override
				public <U> DataResult<R> decode(DynamicOps<U> ops, MapLike<U> input) {
					return field.decoder.decode(ops, input).map(func);
				}
			};
			return new RecordCodecBuilder<O, R>(o -> func.apply(field.getter.apply(o)), field.encoder, decoder);
		}
	}

	private interface FieldEncoder<O> {
		<T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix);
	}

	private interface FieldDecoder<F> {
		<T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input);
	}
}
