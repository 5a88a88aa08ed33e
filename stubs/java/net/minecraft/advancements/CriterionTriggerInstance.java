// Stand-in for Minecraft's CriterionTriggerInstance.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Minecraft's serializeToJson.
 */
public interface CriterionTriggerInstance {
    ResourceLocation getCriterion();
}
