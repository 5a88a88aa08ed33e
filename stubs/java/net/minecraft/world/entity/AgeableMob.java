// Stand-in for Minecraft's AgeableMob: a mob that may have offspring.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** The child this mob has with a partner, or null when it cannot breed. */
    public AgeableMob breedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }
}
