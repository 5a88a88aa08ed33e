// Stand-in for Minecraft's AbstractCriterionTriggerInstance: a trigger id and a player condition.
package net.minecraft.advancements.critereon;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Minecraft's serializeToJson, which writes the player condition back into JSON.
 */
public abstract class AbstractCriterionTriggerInstance implements CriterionTriggerInstance {
    private final ResourceLocation criterion;
    private final ContextAwarePredicate player;

    public AbstractCriterionTriggerInstance(ResourceLocation criterion, ContextAwarePredicate player) {
        this.criterion = criterion;
        this.player = player;
    }

    @Override
    public ResourceLocation getCriterion() {
        return criterion;
    }

    public ContextAwarePredicate getPlayerPredicate() {
        return player;
    }
}
