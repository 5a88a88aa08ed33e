// Stand-in for Minecraft's Advancement: its criteria and which of them it requires.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public record Advancement(ResourceLocation id, ResourceLocation parent, JsonObject display,
                          Map<String, Criterion> criteria, List<List<String>> requirements) {

    public record Criterion(CriterionTrigger<?> trigger, CriterionTriggerInstance instance) {
    }
}
