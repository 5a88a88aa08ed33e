// Stand-in for Minecraft's PlayerAdvancements: what one player earned, and the listeners for the rest.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks one player's earned criteria per advancement in memory, and registers trigger listeners
 * for unfinished criteria when a player is first set.
 */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();
    private ServerPlayer player;
    private boolean listening;

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
        if (!listening) {
            listening = true;
            manager.all().forEach(this::listen);
        }
    }

    private void listen(Advancement advancement) {
        if (isDone(advancement)) {
            return;
        }
        advancement.criteria().forEach((name, criterion) -> {
            if (!criteriaDone(advancement.id()).contains(name)) {
                register(criterion.trigger(), criterion.instance(), advancement, name, true);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends CriterionTriggerInstance> void register(CriterionTrigger<T> trigger, CriterionTriggerInstance instance,
                                                               Advancement advancement, String name, boolean add) {
        CriterionTrigger.Listener<T> listener = new CriterionTrigger.Listener<>((T) instance, advancement, name);
        if (add) {
            trigger.addPlayerListener(this, listener);
        } else {
            trigger.removePlayerListener(this, listener);
        }
    }

    /** Grants one criterion; when that completes the advancement, its listeners are dropped. */
    public boolean award(Advancement advancement, String criterion) {
        // Any criterion name counts here, even one the advancement lacks, unlike Minecraft, which
        // grants only known criteria; completion gives no rewards or chat message.
        if (isDone(advancement) || !progress.computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion)) {
            return false;
        }
        if (isDone(advancement)) {
            advancement.criteria().forEach((name, c) -> register(c.trigger(), c.instance(), advancement, name, false));
        }
        return true;
    }

    public Set<String> criteriaDone(ResourceLocation advancement) {
        return progress.getOrDefault(advancement, Set.of());
    }

    public boolean isDone(ResourceLocation id) {
        Advancement advancement = manager.get(id);
        return advancement != null && isDone(advancement);
    }

    public boolean isDone(Advancement advancement) {
        Set<String> done = criteriaDone(advancement.id());
        return advancement.requirements().stream().allMatch(any -> any.stream().anyMatch(done::contains));
    }

    /** Every advancement this player has completed. */
    public List<ResourceLocation> earned() {
        List<ResourceLocation> out = new ArrayList<>();
        for (Advancement a : manager.all()) {
            if (isDone(a)) {
                out.add(a.id());
            }
        }
        return out;
    }
}
