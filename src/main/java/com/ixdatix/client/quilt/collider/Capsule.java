/*
 * Holds one fitted collider capsule: the segment from a to b, its radius, whether it is hard or
 * soft, and the bone name it was fitted from.
 */
package com.ixdatix.client.quilt.collider;

import org.joml.Vector3f;

public final class Capsule {
    public final Vector3f a;
    public final Vector3f b;
    public final float radius;
    public final boolean hard;
    public final String name;

    public Capsule(Vector3f a, Vector3f b, float radius, boolean hard, String name) {
        this.a = a;
        this.b = b;
        this.radius = radius;
        this.hard = hard;
        this.name = name;
    }

    public float length() {
        return a.distance(b);
    }
}
