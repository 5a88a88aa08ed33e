// Stand-in for Minecraft's Sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    public AgeableMob breedOffspring(ServerLevel level, AgeableMob partner) {
        // Minecraft's Sheep also colours the lamb from its parents.
        return partner instanceof Sheep ? EntityType.SHEEP.create(level) : null;
    }
}
