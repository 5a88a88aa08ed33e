// Stand-in for Minecraft's CriterionTrigger: builds instances from JSON and keeps per-player listeners.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;

/**
 * Lacks Minecraft's removePlayerListeners, which drops all of one player's listeners at once.
 */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    ResourceLocation m_7295_();

    void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    T createInstance(JsonObject json, DeserializationContext context);

    record Listener<T extends CriterionTriggerInstance>(T instance, Advancement advancement, String criterion) {
        public void run(PlayerAdvancements advancements) {
            advancements.award(advancement, criterion);
        }
    }
}
