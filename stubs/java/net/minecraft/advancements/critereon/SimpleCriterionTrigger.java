// Stand-in for Minecraft's SimpleCriterionTrigger: per-player listeners, fired by m_66234_ for matching instances.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

    @Override
    public final void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.computeIfAbsent(advancements, k -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        Set<Listener<T>> set = players.get(advancements);
        if (set != null && set.remove(listener) && set.isEmpty()) {
            players.remove(advancements);
        }
    }

    @Override
    public final T createInstance(JsonObject json, DeserializationContext context) {
        // Ignores the JSON's player field and always passes ANY, unlike Minecraft, which reads
        // that field into the player condition.
        return m_7214_(json, ContextAwarePredicate.ANY, context);
    }

    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context);

    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.m_8960_();
        Set<Listener<T>> set = players.get(advancements);
        if (set == null) {
            return;
        }
        List<Listener<T>> hits = new ArrayList<>();
        for (Listener<T> listener : set) {
            if (listener.instance().getPlayerPredicate().matches(player) && test.test(listener.instance())) {
                hits.add(listener);
            }
        }
        hits.forEach(listener -> listener.run(advancements));
    }
}
