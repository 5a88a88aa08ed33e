// Stand-in for Minecraft's Cat.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    public AgeableMob breedOffspring(ServerLevel level, AgeableMob partner) {
        // Minecraft's Cat returns a kitten whatever the partner.
        return partner instanceof Cat ? EntityType.CAT.create(level) : null;
    }
}
