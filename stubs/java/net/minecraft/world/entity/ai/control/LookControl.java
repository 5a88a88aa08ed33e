// Stand-in for Minecraft's LookControl: remembers the point its mob wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    /** The point last asked for, or null. */
    public Vec3 wanted() {
        return wanted;
    }

    public Mob mob() {
        return mob;
    }
}
