// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.MultiBufferSource. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
	static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
		return immediateWithBuffers(new LinkedHashMap<>(), sharedBuffer);
	}

	static BufferSource immediateWithBuffers(Map<RenderType, ByteBufferBuilder> fixedBuffers, ByteBufferBuilder sharedBuffer) {
		return new BufferSource(sharedBuffer, fixedBuffers);
	}

	VertexConsumer getBuffer(RenderType renderType);

	/** Collects vertices per render type and drops them when a batch ends (nothing is drawn). */
	class BufferSource implements MultiBufferSource {
		protected final ByteBufferBuilder sharedBuffer;
		protected final Map<RenderType, ByteBufferBuilder> fixedBuffers;
		private final Map<RenderType, CountingConsumer> startedBuilders = new LinkedHashMap<>();

		protected BufferSource(ByteBufferBuilder sharedBuffer, Map<RenderType, ByteBufferBuilder> fixedBuffers) {
			this.sharedBuffer = sharedBuffer;
			this.fixedBuffers = fixedBuffers;
		}

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return startedBuilders.computeIfAbsent(renderType, type -> new CountingConsumer());
		}

		/** Vertices written to the given type since its batch began. */
		public int vertexCount(RenderType renderType) {
			CountingConsumer consumer = startedBuilders.get(renderType);
			return consumer == null ? 0 : consumer.vertices;
		}

		public void endBatch() {
			startedBuilders.clear();
		}

		/** A consumer that takes vertices and keeps only their count. */
		private static final class CountingConsumer implements VertexConsumer {
			int vertices;

			@Override
			public VertexConsumer addVertex(float x, float y, float z) {
				vertices++;
				return this;
			}

			@Override
			public VertexConsumer setColor(int red, int green, int blue, int alpha) {
				return this;
			}

			@Override
			public VertexConsumer setUv(float u, float v) {
				return this;
			}

			@Override
			public VertexConsumer setUv1(int u, int v) {
				return this;
			}

			@Override
			public VertexConsumer setUv2(int u, int v) {
				return this;
			}

			@Override
			public VertexConsumer setNormal(float x, float y, float z) {
				return this;
			}
		}
	}
}
