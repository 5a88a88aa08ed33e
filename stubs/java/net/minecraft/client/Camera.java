// Stand-in for Minecraft's Camera: a position and a look rotation set by the host's frame.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;

    public Vec3 m_90583_() {
        return position;
    }

    /** Host: places the camera (yaw and pitch in degrees, as entities hold them). */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    /** Host: the world-to-view rotation (pitch, then yaw turned half round), applied to the frame's pose. */
    public Quaternionf viewRotation() {
        return new Quaternionf().rotateX((float) Math.toRadians(xRot)).rotateY((float) Math.toRadians(yRot + 180f));
    }
}
