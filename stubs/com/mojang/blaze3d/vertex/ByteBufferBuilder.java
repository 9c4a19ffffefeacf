// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.ByteBufferBuilder. Holds only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** Nothing is drawn here, so the builder holds no memory. */
public class ByteBufferBuilder implements AutoCloseable {
	public ByteBufferBuilder(int capacity) {
	}

	@Override
	public void close() {
	}
}
