// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.ByteBufferBuilder. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** Nothing is drawn here, so the builder only remembers its requested capacity. */
public class ByteBufferBuilder implements AutoCloseable {
	private final int capacity;
	private boolean closed;

	public ByteBufferBuilder(int capacity) {
		this.capacity = capacity;
	}

	public int capacity() {
		return capacity;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}
}
