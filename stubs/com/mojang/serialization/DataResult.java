// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.DataResult. A value, or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
	static <R> DataResult<R> success(R result) {
		return new Success<>(result);
	}

	static <R> DataResult<R> error(Supplier<String> message) {
		return new Error<>(message);
	}

	Optional<R> result();

	Optional<Error<R>> error();

	<T> DataResult<T> map(Function<? super R, ? extends T> function);

	<R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

	DataResult<R> mapError(java.util.function.UnaryOperator<String> function);

	record Success<R>(R value) implements DataResult<R> {
		@Override public Optional<R> result() { return Optional.of(value); }
		@Override public Optional<Error<R>> error() { return Optional.empty(); }
		@Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return new Success<>(function.apply(value)); }
		@Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) { return function.apply(value); }
		@Override public DataResult<R> mapError(java.util.function.UnaryOperator<String> function) { return this; }
		@Override public String toString() { return "DataResult.Success[" + value + "]"; }
	}

	/**
	 * An error here carries only its message, with no partial result or lifecycle as in the
	 * library, so map and flatMap on an error just pass the message on.
	 */
	record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
		public String message() { return messageSupplier.get(); }
		@Override public Optional<R> result() { return Optional.empty(); }
		@Override public Optional<Error<R>> error() { return Optional.of(this); }
		@Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return new Error<>(messageSupplier); }
		@Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) { return new Error<>(messageSupplier); }
		@Override public DataResult<R> mapError(java.util.function.UnaryOperator<String> function) { return new Error<>(() -> function.apply(message())); }
		@Override public String toString() { return "DataResult.Error['" + message() + "']"; }
	}
}
