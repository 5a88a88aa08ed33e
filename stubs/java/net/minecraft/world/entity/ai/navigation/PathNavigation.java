// Stand-in for Minecraft's PathNavigation: records where its mob was asked to go; it does not move her.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
        speed = 0;
    }

    /** The target of the current move, or null when stopped. */
    public Vec3 target() {
        return target;
    }

    public double speed() {
        return speed;
    }

}
