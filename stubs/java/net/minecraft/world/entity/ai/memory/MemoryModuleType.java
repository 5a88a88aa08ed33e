// Stand-in for Minecraft's MemoryModuleType: a typed brain memory key.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<PositionTracker> f_26371_ = new MemoryModuleType<>("look_target");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Bare name; Minecraft's toString gives the namespaced registry key.
        return name;
    }
}
