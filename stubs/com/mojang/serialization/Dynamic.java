// Stand-in for Mojang's DataFixerUpper serialization library: com.mojang.serialization.Dynamic. Holds only the members this mod calls.
package com.mojang.serialization;

public class Dynamic<T> {
	private final DynamicOps<T> ops;
	private final T value;

	public Dynamic(DynamicOps<T> ops) {
		this(ops, ops.empty());
	}

	public Dynamic(DynamicOps<T> ops, T value) {
		this.ops = ops;
		this.value = value == null ? ops.empty() : value;
	}

	public DynamicOps<T> getOps() {
		return ops;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
