// Stand-in for TLM's animated gecko bone: the baked bone plus its current position, rotation and scale.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoBone;
import java.util.ArrayList;
import java.util.List;

public class AnimatedGeoBone {
    private final GeoBone geoBone;
    public final AnimatedGeoBone parent;
    public final List<AnimatedGeoBone> children = new ArrayList<>();
    public boolean isHidden;
    public boolean areCubesHidden;
    private float positionX, positionY, positionZ;
    private float rotationX, rotationY, rotationZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public AnimatedGeoBone(GeoBone geoBone, AnimatedGeoBone parent) {
        this.geoBone = geoBone;
        this.parent = parent;
        reset();
    }

    public GeoBone geoBone() {
        return geoBone;
    }

    public String getName() {
        return geoBone.name();
    }

    /** Host: back to the rest pose. */
    public void reset() {
        positionX = positionY = positionZ = 0;
        rotationX = geoBone.rotation().x;
        rotationY = geoBone.rotation().y;
        rotationZ = geoBone.rotation().z;
        scaleX = scaleY = scaleZ = 1;
    }

    public float getPivotX() {
        return geoBone.pivot().x;
    }

    public float getPivotY() {
        return geoBone.pivot().y;
    }

    public float getPivotZ() {
        return geoBone.pivot().z;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionZ() {
        return positionZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    public void setRotation(float x, float y, float z) {
        rotationX = x;
        rotationY = y;
        rotationZ = z;
    }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }
}
