// Stand-in for Minecraft's Brain: memories and a schedule.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Schedule;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private Schedule schedule = Schedule.f_38012_;

    /**
     * Any memory type is stored here, while Minecraft's Brain ignores types it was not created
     * with.
     */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) {
            memories.remove(type);
        } else {
            memories.put(type, value);
        }
    }

    public <U> void m_21936_(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public Schedule m_21932_() {
        return schedule;
    }

    public void m_21912_(Schedule schedule) {
        this.schedule = schedule;
    }

}
