/*
 * Stores one collider box as eight corners packed into a flat array, with a name, a hard flag and
 * a radius. The accessors index corner c at offsets 3c to 3c+2. The edge helpers measure edges
 * from corner 0, whose neighbours are corners 1, 2 and 4.
 */
package com.ixdatix.client.quilt.collider;

/**
 * One rotated collider box, stored as its eight corners.
 * <p>
 * Stored as a flat {@code float[24]} (x, y, z per corner) rather than 8 Vector3f objects.
 */
public final class QuiltBox {

    public final float[] corners = new float[24];
    public final String name;
    /** Rigid backing; soft trim (hair/ribbons) otherwise. */
    public boolean hard;
    public float radius;

    public QuiltBox(String name) {
        this.name = name;
    }

    /**
     * Valid indices are 0 to 7; index 8 would start at offset 24 and overrun the array.
     */
    public void setCorner(int index, float x, float y, float z) {
        int base = index * 3;
        corners[base] = x;
        corners[base + 1] = y;
        corners[base + 2] = z;
    }

    public float x(int index) {
        return corners[index * 3];
    }

    public float y(int index) {
        return corners[index * 3 + 1];
    }

    public float z(int index) {
        return corners[index * 3 + 2];
    }

    /**
     * Checks the three edges leaving corner 0, plus edge 1 to 3, which parallels edge 0 to 2.
     */
    public float longestEdge() {
        float best = 0.0F;
        best = Math.max(best, distance(0, 1));
        best = Math.max(best, distance(0, 2));
        best = Math.max(best, distance(0, 4));
        best = Math.max(best, distance(1, 3));
        return best;
    }

    /**
     * Uses only the three edges leaving corner 0, and reports 0 for degenerate boxes.
     */
    public float shortestEdge() {
        float best = Math.min(Math.min(distance(0, 1), distance(0, 2)), distance(0, 4));
        return best <= 0.0F ? 0.0F : best;
    }

    private float distance(int a, int b) {
        float dx = x(a) - x(b);
        float dy = y(a) - y(b);
        float dz = z(a) - z(b);
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static final float MIN_RADIUS = 0.035F;
}
