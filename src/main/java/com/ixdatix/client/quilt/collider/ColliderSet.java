/*
 * Bundles what was captured for one maid: the source boxes, their bounds, capture stamps, flags
 * describing which frame the boxes live in, and a capsule list that starts empty and is replaced
 * by assignment once capsules are fitted.
 */
package com.ixdatix.client.quilt.collider;

import java.util.List;

import org.joml.Matrix4f;

/**
 * The shapes captured for one maid: the source boxes plus a fitted
 * {@link #capsules capsule} list.
 */
public final class ColliderSet {
    public final List<QuiltBox> boxes;
    public final float[] bounds;
    public final long stamp;
    public final int tick;
    public final boolean direct;
    /**
     * Starts as an empty immutable list, so readers never see null.
     */
    public List<Capsule> capsules = List.of();

    public ColliderSet(List<QuiltBox> boxes, float[] bounds, long stamp, int tick, boolean direct) {
        this.boxes = boxes;
        this.bounds = bounds;
        this.stamp = stamp;
        this.tick = tick;
        this.direct = direct;
    }

    public boolean fromLayer;
    public boolean layerSource;
    public boolean viewSpace;
    public Matrix4f viewToWorld;

    public boolean pendingWorldMatrix;
    public long captureFrame;

    /**
     * Counts hard boxes, not capsules.
     */
    public int hardCount() {
        int count = 0;
        for (QuiltBox box : boxes) {
            if (box.hard) {
                count++;
            }
        }
        return count;
    }
}
