// Stand-in for Minecraft's MultiBufferSource: one recording buffer per render type, batches kept when ended.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** Host: the vertices of one ended batch. */
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {
        }

        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder(256));
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null && !builder.vertices().isEmpty()) drawn.add(new Batch(type, builder.drain()));
        }

        public void m_109911_() {
            for (RenderType type : new ArrayList<>(pending.keySet())) m_109912_(type);
        }

        /** Host: batches drawn (ended) since the last clearDrawn, in order. */
        public List<Batch> drawn() {
            return Collections.unmodifiableList(drawn);
        }

        /** Host: all drawn vertices of one render type. */
        public List<BufferBuilder.Vertex> drawn(RenderType type) {
            List<BufferBuilder.Vertex> out = new ArrayList<>();
            for (Batch b : drawn) if (b.type() == type) out.addAll(b.vertices());
            return out;
        }

        public void clearDrawn() {
            drawn.clear();
        }
    }
}
