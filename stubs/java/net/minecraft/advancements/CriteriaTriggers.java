// Stand-in for Minecraft's CriteriaTriggers: the registry of criterion triggers by id.
package net.minecraft.advancements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class CriteriaTriggers {
    /**
     * Starts empty, while Minecraft's registry already holds the vanilla triggers.
     */
    private static final Map<ResourceLocation, CriterionTrigger<?>> TRIGGERS = new ConcurrentHashMap<>();

    private CriteriaTriggers() {
    }

    public static <T extends CriterionTrigger<?>> T m_10595_(T trigger) {
        if (TRIGGERS.putIfAbsent(trigger.m_7295_(), trigger) != null) {
            throw new IllegalArgumentException("Duplicate criterion id " + trigger.m_7295_());
        }
        return trigger;
    }

    public static CriterionTrigger<?> get(ResourceLocation id) {
        return TRIGGERS.get(id);
    }
}
