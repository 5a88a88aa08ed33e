// Stand-in for Blaze3D's BufferBuilder: keeps every finished vertex (position, colour, uv, overlay, light, normal).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** Host: one recorded vertex; colour is packed ARGB, overlay and light are the packed ints. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
        public int alpha() {
            return color >>> 24;
        }

        public int red() {
            return color >> 16 & 0xFF;
        }

        public int green() {
            return color >> 8 & 0xFF;
        }

        public int blue() {
            return color & 0xFF;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int color = 0xFFFFFFFF, overlay, light;

    public BufferBuilder(int capacity) {
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        if (building) throw new IllegalStateException("Not filled all elements of the vertex");
        building = true;
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        // Elements left unset keep these defaults, while Blaze3D's endVertex throws when the
        // format's elements are not all filled.
        color = 0xFFFFFFFF;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // Each channel is clamped to 0..255 here, while Blaze3D stores only the low byte, so 256
        // wraps to 0 there.
        color = (clamp(alpha) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
        return this;
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("endVertex without a vertex position");
        building = false;
        vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
    }

    /** Host: vertices finished so far. */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    /** Host: hands the finished vertices over and starts empty. */
    public List<Vertex> drain() {
        List<Vertex> out = List.copyOf(vertices);
        vertices.clear();
        building = false;
        return out;
    }
}
