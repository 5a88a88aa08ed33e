// Stand-in for Minecraft's RandomSource: a java.util.Random with the member the mod calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    public RandomSource() {
    }

    public RandomSource(long seed) {
        super(seed);
    }

    public int m_188503_(int bound) {
        return nextInt(bound);
    }
}
