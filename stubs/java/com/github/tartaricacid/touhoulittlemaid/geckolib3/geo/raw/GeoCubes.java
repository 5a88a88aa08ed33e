// Stand-in for TLM's gecko cube block: cubeCount boxes, each an origin and three edge vectors in blocks (model space).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw;

import org.joml.Vector3f;

public final class GeoCubes {
    public final int cubeCount;
    private final float[] data;

    /** Host: each row is {x, y, z, width, height, depth} in pixels, axis aligned. */
    public GeoCubes(float[]... boxes) {
        cubeCount = boxes.length;
        data = new float[cubeCount * 12];
        for (int i = 0; i < cubeCount; i++) {
            float[] b = boxes[i];
            float[] row = {b[0], b[1], b[2], b[3], 0, 0, 0, b[4], 0, 0, 0, b[5]};
            for (int k = 0; k < 12; k++) data[i * 12 + k] = row[k] / 16f;
        }
    }

    private Vector3f at(int index, int slot) {
        int o = index * 12 + slot * 3;
        return new Vector3f(data[o], data[o + 1], data[o + 2]);
    }

    public Vector3f position(int index) {
        return at(index, 0);
    }

    public Vector3f dx(int index) {
        return at(index, 1);
    }

    public Vector3f dy(int index) {
        return at(index, 2);
    }

    public Vector3f dz(int index) {
        return at(index, 3);
    }
}
